/*
 * Shows the merchant home screen: a pull-to-refresh list of service orders under a header that
 * holds a promotion banner, running totals and an empty-state label. onCreateView builds the views
 * through initView. onActivityCreated fetches promotions and starts a one-shot location request.
 * onResume refetches orders and restarts banner auto-play, and onPause stops it. mDatas is
 * replaced wholesale by the index request callback and read by position in OrderAdapter and
 * showOrderDetail. A successful location fix is saved through JtangSharedPreHelper and triggers
 * another promotion fetch; pull-to-refresh and the top-right button refetch both promotions and
 * orders.
 */
package com.lorlenor.android.owner.ui.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.XMDDApplication;
import com.lorlenor.android.owner.entity.PromotionEntity;
import com.lorlenor.android.owner.entity.ServiceOrderEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httprsp.IndexGetRsp;
import com.lorlenor.android.owner.httprsp.PromotionGetRsp;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseFragment;
import com.lorlenor.android.owner.ui.common.Const;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.ui.common.UIHelper;
import com.lorlenor.android.owner.ui.widget.decentbanner.BaseSliderView;
import com.lorlenor.android.owner.ui.widget.decentbanner.DecentBanner;
import com.lorlenor.android.owner.ui.widget.decentbanner.DefaultSliderView;
import com.lorlenor.android.owner.utils.JtangLog.Log;
import com.lorlenor.android.owner.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

import tonpeUtils.JtangSharedPreHelper;

import tonpeWidget.RefreshLayout;

@SuppressLint("NewApi")
public class HomeFragment extends BaseFragment implements BaseSliderView.OnSliderClickListener, AMapLocationListener {
    private RefreshLayout mRefreshLayout;
    private ListView mListView;
    private OrderAdapter mAdapter = null;
    private DecentBanner mSliderLayout;
    /**
     * Null until the first successful index response, then replaced by reference on each success
     * rather than appended to; the adapter and the empty view both treat null as zero orders.
     */
    private ArrayList<ServiceOrderEntity> mDatas = null;
    private TextView mEmptyTv;
    private TextView mTotalAmount;
    private TextView mTodayOrder;
    private TextView mTodayAmount;
    /**
     * Stays null until initLocation runs from onActivityCreated, which is why requestLocation
     * checks it.
     */
    private AMapLocationClient mLocationClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the root's layout_ attributes are not resolved against
        // container; the fragment manager attaches the returned view itself.
        FrameLayout layout = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);
        initView(layout);
        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Promotions and location are requested once per activity creation here, while orders are
        // fetched in onResume so they reload every time the screen comes back.
        getHomeAdData();
        initLocation();
    }

    @Override
    public void onResume() {
        super.onResume();

        // No HUD on resume, so returning from the order detail screen reloads the list quietly.
        getData(false);
        if (mSliderLayout != null) {
            mSliderLayout.startAutoPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSliderLayout != null)
            mSliderLayout.stopAutoPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView(View view) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ((TextView) view.findViewById(R.id.top_title)).setText("小马达达商户");
        view.findViewById(R.id.top_back).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.top_sp_view).setVisibility(View.INVISIBLE);
        // Manual refresh: logs an analytics event, then refetches promotions and orders with the
        // HUD shown.
        view.findViewById(R.id.top_right_iv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "rp101_4");
                getHomeAdData();
                getData(true);
            }
        });

        // The header is inflated on its own and handed to RefreshLayout below, so its views must
        // be found in header.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_home, null);

        mSliderLayout = (DecentBanner) header.findViewById(R.id.home_slider);
        mTotalAmount = (TextView) header.findViewById(R.id.header_total_amount);
        mTodayOrder = (TextView) header.findViewById(R.id.header_taday_order_tv);
        mTodayAmount = (TextView) header.findViewById(R.id.header_today_amount_tv);
        mEmptyTv = (TextView) header.findViewById(R.id.home_empty_tv);

        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.home_re_ll);
        mListView = (ListView) view.findViewById(R.id.list);
        mRefreshLayout.setFooterView(getActivity(), mListView, R.layout.listview_footer);
        // The header holds the banner, the totals and the empty view. That is why those views are
        // looked up in header, not in view.
        mRefreshLayout.setHeaderView(header);
        initListView();
        // Swipe refresh refetches both without a HUD, since the swipe spinner already shows
        // progress; getData's callbacks stop that spinner on success and failure.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getHomeAdData();
                getData(false);
            }
        });

        // Clears any footer loading state before the first load.
        mRefreshLayout.setLoading(false);

        // banner height follows the screen width
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(dm.widthPixels, (int) (dm.widthPixels * 0.2859));
        mSliderLayout.setLayoutParams(rp);
    }

    private void initListView() {
        // The adapter is created once and reused, so a recreated view gets the same instance,
        // which keeps reading the current mDatas.
        if (mAdapter == null) {
            mAdapter = new OrderAdapter();
        }
        mListView.setAdapter(mAdapter);
    }

    private void initLocation() {
        // 初始化定位
        mLocationClient = new AMapLocationClient(XMDDApplication.getInstance());
        // One-shot, battery-saving mode; the option is fully set and attached to the client before
        // requestLocation starts it.
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        // 只定位一次
        locationOption.setOnceLocation(true);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // 设置定位回调监听
        mLocationClient.setLocationListener(this);
        locationOption.setInterval(Const.LOC_REFRESH_TIME);
        // 设置定位参数
        mLocationClient.setLocationOption(locationOption);
        requestLocation();
    }

    private void requestLocation() {
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
    }

    /**
     * Hides the swipe spinner; both callbacks in getData call it on success and on failure, and
     * the null check covers calls made before initView.
     */
    private void stopRefreshRefresh() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    private void stopLoadMoreRefresh() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setLoading(false);
        }
    }

    /**
     * Reads mDatas directly with no copy of its own, so getData must call notifyDataSetChanged
     * after replacing the list.
     */
    class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero rows, so getView is never asked for a row before the
            // first response arrives.
            return mDatas != null ? mDatas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Both getItem and getItemId return the position itself; callers fetch the order from
            // mDatas by that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // Rows are recycled, so the click listener is attached only when a row is first
            // inflated and finds its order through the tag set below.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_order, null);
                vh.mOutLL = (LinearLayout) convertView.findViewById(R.id.item_common_order_out_ll);
                vh.mCarNumber = (TextView) convertView.findViewById(R.id.order_car_number);
                vh.mCarModel = (TextView) convertView.findViewById(R.id.order_car_model);
                vh.mFee = (TextView) convertView.findViewById(R.id.order_item_fee);
                vh.mServerName = (TextView) convertView.findViewById(R.id.order_item_server);
                vh.mPhone = (TextView) convertView.findViewById(R.id.order_item_phone);
                vh.mDate = (TextView) convertView.findViewById(R.id.order_item_date);

                vh.mOutLL.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showOrderDetail(v);
                    }
                });

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Refreshed on every bind because a recycled row moves between positions; a row first
            // bound at 0 and reused at 12 now carries 12, which showOrderDetail reads.
            vh.mOutLL.setTag(position);

            vh.mCarNumber.setText(mDatas.get(position).getLicencenumber());
            vh.mCarModel.setText(mDatas.get(position).getCarbrand());
            vh.mServerName.setText(mDatas.get(position).getServicname());
            // The phone, timestamp and price are formatted by StringUtils helpers; the fee gets a
            // leading plus sign.
            vh.mPhone.setText(StringUtils.hidePhoneMidFourNumber(mDatas.get(position).getPhone()));
            vh.mDate.setText(StringUtils.unixTimestampToYYYYMMDDHHMM(mDatas.get(position).getTxtime()));
            vh.mFee.setText("+" + StringUtils.doubleTwoStr(mDatas.get(position).getServiceprice()));

            return convertView;
        }

    }

    /**
     * Caches a row's child views in the row's tag so findViewById runs only when the row is
     * inflated.
     */
    public static class ViewHolder {
        public LinearLayout mOutLL;
        public TextView mCarNumber;
        public TextView mCarModel;
        public TextView mFee;
        public TextView mServerName;
        public TextView mPhone;
        public TextView mDate;
    }

    private void showOrderDetail(View clickView) {

        int index = (Integer) clickView.getTag();
        // The bounds check covers a tag from a row bound before mDatas was replaced by a shorter
        // list.
        if (mDatas != null && mDatas.size() > index) {
            UIHelper.showOrderDetailInfoActivity(getActivity(), mDatas.get(index));
        }

    }

    private void updateEmptyView() {
        // Called after every index response that arrives, even an error status, so an error before
        // any data leaves the empty label showing.
        if (mDatas == null || mDatas.size() == 0) {
            mEmptyTv.setVisibility(View.VISIBLE);
        } else {
            mEmptyTv.setVisibility(View.GONE);
        }
    }

    private void updateImageSlider(PromotionGetRsp rsp) {
        // The banner is hidden unless the response succeeded with at least one promotion.
        if (rsp != null && rsp.isSuccess() && rsp.getPromotions() != null && rsp.getPromotions().size() > 0) {

            // highest weight first
            Collections.sort(rsp.getPromotions(), new Comparator<PromotionEntity>() {
                @Override
                public int compare(PromotionEntity lhs, PromotionEntity rhs) {
                    return rhs.getWeight() - lhs.getWeight();
                }
            });

            mSliderLayout.setVisibility(View.VISIBLE);
            List<BaseSliderView> list = new ArrayList<BaseSliderView>();
            BaseSliderView sv;
            for (int i = 0; i < rsp.getPromotions().size(); i++) {

                sv = new DefaultSliderView(getActivity());
                final PromotionEntity pe = rsp.getPromotions().get(i);
                // The link travels as the slide description and is read back in onSliderClick; a
                // missing picture falls back to a drawable id as text, and the ad index is the
                // position after sorting.
                sv.description(pe.getLink())
                        .image(TextUtils.isEmpty(pe.getPic()) ? String.valueOf(R.drawable.ic_shop_img_default) : pe.getPic())
                        .setScaleType(BaseSliderView.ScaleType.FitCenterCrop).setOnSliderClickListener(this).setAdIndex(i);
                list.add(sv);
            }
            // Hands the full new slide list to the banner on every successful fetch.
            mSliderLayout.start(list);
        } else {
            mSliderLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFragmentOnSelect(int position) {
        Log.d("home", "onFragmentOnSelect");
    }

    private void getData(boolean isShowHUD) {
        // Only the top-right button asks for the HUD; resume and swipe refresh pass false.
        if (isShowHUD)
            showHUD();

        HTTPServer.IndexGet(getActivity(), new JsonSignRspHandler() {
            @Override
            public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
                super.onSignSuccess(statusCode, headers, response);
                IndexGetRsp rsp = (IndexGetRsp) response;

                // On an error status, mDatas and the totals keep their old values and only a toast
                // is shown.
                if (rsp.isSuccess()) {
                    mDatas = rsp.getOrders();
                    mTotalAmount.setText(StringUtils.doubleTwoStr(rsp.getAmount()));
                    mTodayAmount.setText(StringUtils.doubleTwoStr(rsp.getTodayAmout()));
                    mTodayOrder.setText("" + rsp.getTodayOrder());

                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastHelper.showShort(rsp.getError());
                }

                updateEmptyView();

                // Each way out of the request clears the HUD, the swipe spinner and the footer
                // loading state.
                dismissHUD();
                stopRefreshRefresh();
                stopLoadMoreRefresh();
            }

            @Override
            public void onSignFailure(int statusCode, Header[] headers, Throwable throwable) {
                super.onSignFailure(statusCode, headers, throwable);
                dismissHUD();
                stopRefreshRefresh();
                stopLoadMoreRefresh();
            }
        });
    }

    private void getHomeAdData() {
        HTTPServer.PromotionGet(getActivity(), 5, new JsonSignRspHandler() {
            @Override
            public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
                super.onSignSuccess(statusCode, headers, response);
                PromotionGetRsp rsp = (PromotionGetRsp) response;
                // updateImageSlider handles a null or failed response by hiding the banner.
                updateImageSlider(rsp);
            }

            @Override
            public void onSignFailure(int statusCode, Header[] headers, Throwable throwable) {
                // A failed request leaves the banner as it was.
                super.onSignFailure(statusCode, headers, throwable);
            }
        });
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // The event name is suffixed with the slide's sorted index, and the description set in
        // updateImageSlider is the link opened in the web view.
        MobclickAgent.onEvent(getActivity(), "rp101-10." + slider.getAdIndex());
        UIHelper.showWebViewActivity(getActivity(), slider.getDescription());
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        if (aMapLocation != null) {
            // An error code of 0 marks a successful fix in the AMap location API; the
            // administrative names and coordinates are saved for other screens to read.
            if (aMapLocation.getErrorCode() == 0) {
                JtangSharedPreHelper.getInstance().setValue_apply("home_loc_time", (new Date()).getTime());
                JtangSharedPreHelper.getInstance().setValue_apply("home_loc_p", aMapLocation.getProvince());
                // Region ids are written as -1 here, not taken from the fix.
                JtangSharedPreHelper.getInstance().setValue_apply("home_loc_p_id", -1);

                JtangSharedPreHelper.getInstance().setValue_apply("home_loc_c", aMapLocation.getCity());
                JtangSharedPreHelper.getInstance().setValue_apply("home_loc_c_id", -1);

                JtangSharedPreHelper.getInstance().setValue_apply("home_loc_a", aMapLocation.getDistrict());
                JtangSharedPreHelper.getInstance().setValue_apply("home_loc_a_id", -1);

                // The float copies lose precision, so the _str keys also keep the full double as
                // text.
                JtangSharedPreHelper.getInstance().setValue_apply("home_loc_latidue", (float) aMapLocation.getLatitude());
                JtangSharedPreHelper.getInstance().setValue_apply("home_loc_longitude", (float) aMapLocation.getLongitude());
                JtangSharedPreHelper.getInstance().setValue_apply("home_loc_latidue_str", Double.toString(aMapLocation.getLatitude()));
                JtangSharedPreHelper.getInstance().setValue_apply("home_loc_longitude_str", Double.toString(aMapLocation.getLongitude()));

                getHomeAdData();

            } else {
                ToastHelper.showLong("请检查“小马达达商户”定位权限是否已经开启！");
                // Both branches refetch promotions, so the banner loads whether or not a location
                // was found.
                getHomeAdData();
            }
        }
        // 隐藏刷新进度条
        mRefreshLayout.setRefreshing(false);
    }

}
