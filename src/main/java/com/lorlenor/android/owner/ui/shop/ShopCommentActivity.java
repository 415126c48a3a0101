/*
 * Shows a shop's user reviews as swipeable tabs, one per service type code given in the
 * EXTRA_TITLE string array. onCreate reads that array, from saved state or the intent, into tab
 * entities, and finishes with a toast when there are no extras at all; the layout is built only if
 * the activity is not finishing. Each tab page is a ShopCommentFragment created for the tab's
 * type, and each tab header is a custom view showing the title and an optional rating.
 * updateTabRate stores new ratings in the kept tab entities and then redraws every header.
 */
package com.lorlenor.android.owner.ui.shop;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.entity.ShopCommentTabEntity;
import com.lorlenor.android.owner.ui.base.BaseActivity;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopCommentActivity  extends BaseActivity {
    public static final String TAG = ShopCommentActivity.class.getSimpleName();

    /**
     * Key of the String[] of service type codes that decides which tabs appear and in what order.
     */
    public static final String EXTRA_TITLE = "title";

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private String[] mTitles;
    /**
     * Tabs in the order of mTitles; the pager adapter and the tab headers both index into it by
     * position.
     */
    private List<ShopCommentTabEntity> mTabs;
    /**
     * Kept alongside mTabs so updateTabRate can set a rating by type; when a type code repeats,
     * the field holds the last tab built for it.
     */
    private ShopCommentTabEntity mWashTab;
    private ShopCommentTabEntity mUpKeepTab;
    private ShopCommentTabEntity mBeautyTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initExtra(savedInstanceState);
        // initExtra may already have called finish(); skipping the layout then avoids building
        // views for a closing activity.
        if (!isFinishing()) {
            setContentView(R.layout.activity_shop_comment);
            initTitle();
            initView();
        }
    }

    private void initExtra(Bundle data) {
        // A saved state bundle takes precedence over the intent when it holds the EXTRA_TITLE
        // array; otherwise, as after a rotation, the tabs are built from the intent's array.
        Bundle bundle = data == null || !data.containsKey(EXTRA_TITLE) ? getIntent().getExtras() : data;
        if (bundle != null) {
            mTitles = bundle.getStringArray(EXTRA_TITLE);
            if (mTitles != null) {
                mTabs = new ArrayList<>();
                for (String type : mTitles) {
                    // Each code maps to a tab type: "4" gives 4, "3" gives 3, and any other code
                    // gives the wash tab with type 1. For {"1","4"} the tabs are wash then beauty,
                    // each starting with an empty rating.
                    switch (type) {
                        case "4":
                            mBeautyTab = new ShopCommentTabEntity(4, getString(R.string.shop_comment_title_beauty), "");
                            mTabs.add(mBeautyTab);
                            break;
                        case "3":
                            mUpKeepTab = new ShopCommentTabEntity(3, getString(R.string.shop_comment_title_upkeep), "");
                            mTabs.add(mUpKeepTab);
                            break;
                        default:
                            mWashTab = new ShopCommentTabEntity(1, getString(R.string.shop_comment_title_wash), "");
                            mTabs.add(mWashTab);
                            break;
                    }
                }
            }
        } else {
            // Only a missing bundle ends here; a bundle without the array leaves mTabs null and
            // the pager empty.
            ToastHelper.showShort("数据出现异常");
            finish();
        }
    }

    private void initTitle() {
        ((TextView) findViewById(R.id.top_title)).setText("用户评价");
        findViewById(R.id.top_right_iv).setVisibility(View.INVISIBLE);
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mTabLayout = (TabLayout) findViewById(R.id.rate_comment_tab);
        mViewPager = (ViewPager) findViewById(R.id.rate_comment_viewpager);

        // Keeps every other tab's page alive beside the current one, so three tabs give a limit of
        // 2.
        mViewPager.setOffscreenPageLimit(mTitles == null ? 1 : mTitles.length - 1);
        mViewPager.setAdapter(new CommentPagerAdapter(getSupportFragmentManager()));

        // Creates one tab per adapter page, titled by getPageTitle; the listener below moves the
        // pager to whichever tab is picked.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Custom headers are fitted only when mTabs covers every tab created; with a single tab
        // the selection indicator is hidden by setting its height to 0.
        if (mTabs != null && mTabs.size() >= mTabLayout.getTabCount()) {
            if (mTabs.size() == 1) {
                mTabLayout.setSelectedTabIndicatorHeight(0);
            }
            for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = mTabLayout.getTabAt(i);
                View view = getLayoutInflater().inflate(R.layout.shop_comment_tab, null);
                setTabView(view, mTabs.get(i));
                tab.setCustomView(view);
            }
        }
    }

    private class CommentPagerAdapter extends FragmentPagerAdapter {
        CommentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment is created from the tab's type code, for example 3 for the upkeep tab.
            return ShopCommentFragment.newInstance(mTabs.get(position).getType());
        }

        @Override
        public int getCount() {
            return mTabs == null ? 0 : mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).getTitle();
        }
    }

    private void setTabView(View view, ShopCommentTabEntity tab) {
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        TextView ratePoint = (TextView) view.findViewById(R.id.shop_comment_point);
        textView.setText(tab.getTitle());
        // An empty rating leaves the rating label as it was, so a header redrawn without a rating
        // keeps its earlier text.
        if (!StringUtils.isEmpty(tab.getRate())) {
            ratePoint.setText("(" + tab.getRate() + "分)");
        }
    }

    /**
     * Empty arguments, or a type with no tab, leave that rating unchanged. The entities updated
     * here are the same objects held in mTabs, so the loop redraws each header from the new
     * values; it relies on initView having fitted a custom view to every tab.
     */
    public void updateTabRate(String washPoint, String upKeepPoint, String beautyPoint) {
        if (!StringUtils.isEmpty(washPoint) && mWashTab != null) {
            mWashTab.setRate(washPoint);
        }
        if (!StringUtils.isEmpty(upKeepPoint) && mUpKeepTab != null) {
            mUpKeepTab.setRate(upKeepPoint);
        }
        if (!StringUtils.isEmpty(beautyPoint) && mBeautyTab != null) {
            mBeautyTab.setRate(beautyPoint);
        }
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            setTabView(mTabLayout.getTabAt(i).getCustomView(), mTabs.get(i));
        }
    }
}
