/*
 * Shows a rotating banner of slider views inside an aspect-ratio container. Each start overload
 * hands a list to buildBanner. A single item is shown directly; otherwise buildBanner inflates a
 * ViewPager and CircleIndicator, gives the pager a very large page count and starts it at a middle
 * page. It also swaps in a FixedSpeedScroller by reflection, so every page change takes
 * animationDuration. MyHandler then advances one page per MESSAGE_SCROLL and reschedules itself,
 * while touch handling pauses the timer on press and restarts it on release.
 */
package com.lorlenor.android.owner.ui.widget.decentbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.ui.widget.AspectRatioView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DecentBanner extends AspectRatioView {
    /**
     * Value of Message.what that MyHandler reacts to; startAutoPlay and stopAutoPlay queue and
     * remove only messages with this code.
     */
    private static final int MESSAGE_SCROLL = 123;

    private CircleIndicator indicator;
    private ViewPager viewPager;

    private Handler handler;

    /**
     * Seconds between automatic page changes; startAutoPlay multiplies it by 1000, so the default
     * of 3 waits 3000 ms.
     */
    private int homeColumnScrollInterval = 3;

    /**
     * Duration handed to FixedSpeedScroller for every page scroll, replacing whatever duration
     * ViewPager asks for.
     */
    private int animationDuration = 1000;

    /**
     * Count of real banners, not of adapter pages; the indicator is bound with this count.
     */
    private int bannerNum = 0;

    //最大数值
    private static final int ITEM_MAX_NUM = 200000;

    public DecentBanner(Context context) {
        super(context);
        handler = new MyHandler(this);
    }

    public DecentBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new MyHandler(this);
    }

    public DecentBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new MyHandler(this);
    }

    /**
     * 开始自动轮播
     */
    public void startAutoPlay() {
        // Clearing first keeps at most one scroll message pending, so repeated calls restart the
        // countdown instead of stacking extra page advances.
        stopAutoPlay();
        handler.sendEmptyMessageDelayed(MESSAGE_SCROLL, homeColumnScrollInterval * 1000);
    }

    /**
     * 停止自动轮播
     */
    public void stopAutoPlay() {
        handler.removeMessages(MESSAGE_SCROLL);
    }


    /**
     * 构建banner
     *
     * @param defaultBanner 默认的banner
     */
    public void start(BaseSliderView defaultBanner) {
        // A single banner takes the one-item path in buildBanner: its view is added directly and
        // auto-play is never started.
        List<BaseSliderView> banners = new ArrayList<>();
        banners.add(defaultBanner);
        buildBanner(banners, homeColumnScrollInterval, animationDuration);
    }

    /**
     * 构建banner
     *
     * @param banners 需要展示的Banner (List<BaseSliderView>)
     */
    public void start(List<BaseSliderView> banners) {
        buildBanner(banners, homeColumnScrollInterval, animationDuration);
    }

    /**
     * 构建banner
     *
     * @param banners                需要展示的Banner (List<BaseSliderView>)
     * @param homeColumnScrollInterval Banner滚动的间隔(s)
     */
    public void start(List<BaseSliderView> banners, int homeColumnScrollInterval) {
        buildBanner(banners, homeColumnScrollInterval, animationDuration);
    }

    /**
     * 构建banner
     *
     * @param banners                  需要展示的Banner (List<BaseSliderView>)
     * @param homeColumnScrollInterval Banner滚动的间隔(s)
     * @param animationDuration        Banner滚动时间
     */
    public void start(List<BaseSliderView> banners, int homeColumnScrollInterval, int animationDuration) {
        buildBanner(banners, homeColumnScrollInterval, animationDuration);
    }

    /**
     * 构建适配器和视图
     */

    private void buildBanner(List<BaseSliderView> banners, int homeColumnScrollInterval, int animationDuration) {
        if (banners == null || banners.size() == 0)//为空则不处理
            return;
        stopAutoPlay();//先停止自动轮播


        if (banners.size() == 1) {//如果帖子数量是1,就只显示这一个

            // This path returns before the interval and duration arguments are stored and before
            // startAutoPlay, so a lone banner never scrolls.
            removeAllViews();
            this.addView(banners.get(0).getView());
            return;
        }

        // Clearing first lets start be called again with a new list, dropping the previous pager
        // and indicator before the layout is inflated anew.
        removeAllViews();
        inflate(getContext(), R.layout.decent_banner_layout, this);

//        初始化几个控件
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.viewpager);


        this.homeColumnScrollInterval = homeColumnScrollInterval;
        this.animationDuration = animationDuration;

        bannerNum = banners.size();

        int viewNum = bannerNum;
        // With two banners the loop below fills b0, b1, b0, b1 through i % bannerNum, giving the
        // pager four pages while bannerNum stays 2.
        if (viewNum == 2) {//如果传过来的只有两个item,让它变成4个
            viewNum = 4;
        }

        ArrayList<View> views = new ArrayList<>(viewNum);

        for (int i = 0; i < viewNum; i++) {
            BaseSliderView banner = banners.get(i % bannerNum);
            views.add(banner.getView());
        }

        viewPager.setAdapter(new DecentBannerAdapter(ITEM_MAX_NUM, views));

        // Starts near the middle of the 200000 pages on a multiple of viewNum, leaving room to
        // move either way with startPos % viewNum equal to 0: for viewNum 3, 100000 % 3 is 1,
        // giving page 99999.
        int startPos = (ITEM_MAX_NUM / 2) - ((ITEM_MAX_NUM / 2) % viewNum);
        viewPager.setCurrentItem(startPos);

        // ViewPager has no public setter for its scroller, so the private mScroller field is
        // replaced; if that fails the stack trace is printed and the pager keeps its default
        // scroll speed.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Scroller scroller = new FixedSpeedScroller(viewPager.getContext(), null, animationDuration);
            mScroller.set(viewPager, scroller);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        startAutoPlay();

        // A drag inside the pager restarts the countdown on release; returning false leaves the
        // event to ViewPager's own paging.
        viewPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        stopAutoPlay();
                        startAutoPlay();
                        break;
                }
                return false;
            }
        });

        // The listener removes itself before binding, so the indicator is attached to the pager
        // once, after the first layout pass.
        indicator.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                indicator.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                indicator.setViewPager(viewPager, bannerNum);
            }
        });
    }

    /**
     * 触摸时暂停自动轮播，抬起或取消后恢复
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Pauses on ACTION_DOWN and restarts on release; returning false means the banner never
        // intercepts, so the pager and its pages still receive every gesture.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopAutoPlay();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                startAutoPlay();
                break;
        }
        return false;
    }

    /**
     * Help class
     */
    private class FixedSpeedScroller extends Scroller {

        int duration;

        FixedSpeedScroller(Context context, int duration) {
            super(context);
            this.duration = duration;
        }

        FixedSpeedScroller(Context context, Interpolator interpolator, int duration) {
            super(context, interpolator);
            this.duration = duration;
        }

        FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel, int duration) {
            super(context, interpolator, flywheel);
            this.duration = duration;
        }


        /**
         * Both startScroll overloads pass the stored duration, so timed and user-driven page
         * settles take the same time.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }

    /**
     * 自动轮播的handler
     */
    private static class MyHandler extends Handler {
        /**
         * Weak reference so queued messages do not keep a detached banner alive; messages arriving
         * after it is collected are ignored.
         */
        private final WeakReference<DecentBanner> bannerWR;

        MyHandler(DecentBanner banner) {
            bannerWR = new WeakReference<>(banner);
        }

        @Override
        public void handleMessage(Message msg) {
            if (bannerWR.get() != null) {
                if (msg.what == MESSAGE_SCROLL) {
                    DecentBanner banner = bannerWR.get();
                    if (banner.viewPager != null) {
                        // Advances one page and calls startAutoPlay again, which is what makes the
                        // timer repeat; nothing happens while viewPager is still null.
                        banner.viewPager.setCurrentItem(banner.viewPager.getCurrentItem() + 1);
                        banner.startAutoPlay();
                    }
                }
            }
        }

    }

    /**
     * Converts dp to pixels using the display density, adding 0.5 to round to nearest: 10 dp at
     * density 2.75 gives 27.5 + 0.5 = 28.
     */
    public int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


}
