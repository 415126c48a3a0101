/*
 * Shows a shop's income as a header of five totals from one request above a list of service trades
 * loaded in pages from a second request. onCreate builds the views, then sends the totals request
 * and the first detail request with the HUD. Swipe-to-refresh repeats both requests, and load-more
 * asks for the trades after the last trade time. The detail reply replaces or extends mDatas,
 * which the inner adapter reads directly, then stops both indicators and notifies the adapter.
 * mPageNo, mLastTradeTime and mHasMoreData are shared between the two listeners and the reply
 * handler.
 */
package com.lorlenor.android.owner.ui.shop;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.entity.TotalinComeEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httprsp.ShopIncomeDetailGetRsp;
import com.lorlenor.android.owner.httprsp.ShopTotalincomGetRsp;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseActivity;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.utils.StringUtils;

import java.util.ArrayList;

import org.apache.http.Header;

import tonpeWidget.RefreshLayout;

public class ShopIncomeActivity extends BaseActivity {

    /**
     * Stays null until the first successful detail reply. On page 0 it is replaced by the reply's
     * list, and on later pages the reply's rows are added to it. The adapter and the empty view
     * both treat null as empty.
     */
    private ArrayList<TotalinComeEntity> mDatas = null;
    private ServiceAdapter mAdapter;
    private RelativeLayout mShopIncomeRl;
    private RefreshLayout mRefreshLayout;
    private ListView mListView;
    private TextView mTotalService, mTotalAllowance, mWeekAllowance, mAllowance, mUsedAllowance;
    private TextView mEmptyTv;
    /**
     * Starts at 0, rises by one for each load-more and is set back to 0 by a refresh.
     */
    private int mPageNo = 0;
    /**
     * This is the paging cursor sent with each later-page request; the first page and a refresh
     * (mPageNo 0) send 0. It is taken from each successful reply only, so a failed refresh leaves
     * the cursor of the rows still shown.
     */
    private long mLastTradeTime = 0;
    /**
     * Stays false until a successful detail reply sets it, so a load-more before that only hides
     * the footer.
     */
    private boolean mHasMoreData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_new);

        // initView has to run before either request, because both reply handlers write to views
        // and the adapter that it creates.
        initView();
        getIncomeData();
        getIncomeDetailDatas(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The adapter is created only once, so a second call sets the same instance on the list again.
     */
    private void initListView() {
        if (mAdapter == null) {
            mAdapter = new ServiceAdapter();
        }
        mListView.setAdapter(mAdapter);
    }

    private void initView() {
        ((TextView) findViewById(R.id.top_title)).setText("累计收入");
        findViewById(R.id.top_right_iv).setVisibility(View.INVISIBLE);
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The header is inflated without a parent and handed to the RefreshLayout, and its five
        // TextViews receive the totals from getIncomeData.
        View listHeaderView = LayoutInflater.from(this).inflate(R.layout.header_income, null);
        mTotalService = (TextView) listHeaderView.findViewById(R.id.shop_service_income);
        mTotalAllowance = (TextView) listHeaderView.findViewById(R.id.shop_subsidy_sum_tv);
        mWeekAllowance = (TextView) listHeaderView.findViewById(R.id.shop_subsidy_limit_tv);
        mAllowance = (TextView) listHeaderView.findViewById(R.id.shop_user_income_standard_tv);
        mUsedAllowance = (TextView) listHeaderView.findViewById(R.id.shop_subsidy_comsume_tv);

        mShopIncomeRl = (RelativeLayout) findViewById(R.id.shop_income_rl);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.income_re_ll);
        mListView = (ListView) findViewById(R.id.list);
        mEmptyTv = (TextView) findViewById(R.id.empty_tv);

        // The RefreshLayout gets the list, footer layout and header before the adapter is attached
        // in initListView.
        mRefreshLayout.setFooterView(this, mListView, R.layout.listview_footer);
        mRefreshLayout.setHeaderView(listHeaderView);
        initListView();

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The page flag is reset before the request, so the reply replaces the old rows
                // and is asked from the first trade; the cursor changes only with that reply.
                mPageNo = 0;
                getIncomeDetailDatas(false);
                getIncomeData();
            }
        });
        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Once the server has reported no more data, load-more only removes the loading
                // footer. mPageNo is raised only so the reply is appended rather than replacing the list.
                if (mHasMoreData) {
                    mPageNo++;
                    getIncomeDetailDatas(false);
                } else {
                    stopLoadMoreRefresh();
                }
            }
        });
    }

    /**
     * Runs after every detail reply that arrives, whether it succeeded or not, but not after a
     * network failure. So on a failure the empty text keeps its last state.
     */
    private void updateEmptyView() {
        if (mDatas == null || mDatas.size() == 0) {
            mEmptyTv.setVisibility(View.VISIBLE);
        } else {
            mEmptyTv.setVisibility(View.GONE);
        }
    }

    /**
     * Each of the five amounts from the reply goes through StringUtils.doubleTwoStr into its
     * header TextView.
     */
    private void updateIncomeUI(ShopTotalincomGetRsp rsp) {
        mTotalAllowance.setText(StringUtils.doubleTwoStr(rsp.getTotalallowance()));
        mTotalService.setText(StringUtils.doubleTwoStr(rsp.getTotalservice()));
        mWeekAllowance.setText(StringUtils.doubleTwoStr(rsp.getWeekallowance()));
        mAllowance.setText(StringUtils.doubleTwoStr(rsp.getAllowance()));
        mUsedAllowance.setText(StringUtils.doubleTwoStr(rsp.getUsedallowance()));
    }

    /**
     * The null check lets this run safely even if mRefreshLayout has not been assigned.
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
     * A reply with an error shows its message in a toast. On a network failure only the base
     * handler runs, so the header keeps its previous totals.
     */
    private void getIncomeData() {
        HTTPServer.ShopTotalincomGet(this, new JsonSignRspHandler() {
            @Override
            public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
                super.onSignSuccess(statusCode, headers, response);
                ShopTotalincomGetRsp rsp = (ShopTotalincomGetRsp) response;
                if (rsp.isSuccess()) {
                    updateIncomeUI(rsp);
                } else {
                    ToastHelper.showShort(rsp.getError());
                }
            }

            @Override
            public void onSignFailure(int statusCode, Header[] headers, Throwable throwable) {
                super.onSignFailure(statusCode, headers, throwable);
            }
        });
    }

    /**
     * isShowHud is true only for the initial load in onCreate. Refresh and load-more rely on their
     * own indicators instead of the HUD.
     */
    private void getIncomeDetailDatas(boolean isShowHud) {
        if (isShowHud) {
            showHUD();
        }
        // The cursor is chosen from mPageNo. For example, the first load or a refresh sends 0; if
        // that reply reports last trade time T, the next load-more sends T.
        HTTPServer.ShopInComeDetailGet(this, mPageNo == 0 ? 0 : mLastTradeTime, new JsonSignRspHandler() {
            @Override
            public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
                super.onSignSuccess(statusCode, headers, response);
                ShopIncomeDetailGetRsp rsp = (ShopIncomeDetailGetRsp) response;
                if (rsp.isSuccess()) {
                    // mPageNo only tells the first page from later ones: on 0 the list is replaced
                    // by this response, otherwise the new rows are appended. A later page is asked
                    // by mLastTradeTime, not by page number.
                    if (mPageNo == 0) {
                        // The reply's own list becomes mDatas, so later pages are added to that
                        // same list object.
                        mDatas = rsp.getServices();
                    } else {
                        for (TotalinComeEntity entity : rsp.getServices()) {
                            mDatas.add(entity);
                        }
                    }
                    // This stores the cursor for the next load-more request.
                    mLastTradeTime = rsp.getmLastTradeTime();
                    mHasMoreData = rsp.ismHasMoreData();
                } else {
                    ToastHelper.showShort(rsp.getError());
                }
                // These steps run for both success and error replies, so the spinner, footer and
                // HUD always end and the list is redrawn.
                updateEmptyView();
                stopRefreshRefresh();
                stopLoadMoreRefresh();
                // The adapter reads mDatas directly, so it is notified only after mDatas and the
                // empty view are up to date.
                mAdapter.notifyDataSetChanged();
                dismissHUD();
            }

            @Override
            public void onSignFailure(int statusCode, Header[] headers, Throwable throwable) {
                // On a network failure mDatas, the cursor and mHasMoreData stay unchanged, and
                // only the indicators and the HUD are cleared.
                super.onSignFailure(statusCode, headers, throwable);
                stopRefreshRefresh();
                stopLoadMoreRefresh();
                dismissHUD();
            }
        });

    }


    /**
     * Builds one row per entry of the activity's mDatas and reads that field directly, so a
     * reassignment of mDatas shows after the next notifyDataSetChanged.
     */
    class ServiceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when none is recycled. Its holder is stored as the
            // view's tag, so reused rows skip the findViewById lookups.
            ViewHolder vh = null;
            if (convertView == null) {
                vh = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.item_shop_service, null);

                vh.mType = (TextView) convertView.findViewById(R.id.shop_service_type);
                vh.mPrice = (TextView) convertView.findViewById(R.id.shop_service_price);
                convertView.setTag(vh);
                vh.mDate = (TextView) convertView.findViewById(R.id.shop_service_date);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.mType.setText(mDatas.get(position).getServicename());
            // An allowance above zero is shown after the amount, joined by a plus sign. An
            // allowance of zero or less shows only the amount.
            if (mDatas.get(position).getShopallowance() > 0) {
                vh.mPrice.setText(StringUtils.doubleTwoStr(mDatas.get(position).getPaa_amount()) + "+" + StringUtils.doubleTwoStr(mDatas.get(position).getShopallowance()));
            } else {
                vh.mPrice.setText(StringUtils.doubleTwoStr(mDatas.get(position).getPaa_amount()));
            }
            // The trade time is converted by StringUtils.unixTimestampToYYYYMMDDHHMM into its date
            // text.
            vh.mDate.setText(StringUtils.unixTimestampToYYYYMMDDHHMM(mDatas.get(position).getTradetime()));
            return convertView;
        }
    }

    /**
     * Holds the type, price and date TextViews of one inflated row, so getView can refill them
     * without looking them up again.
     */
    public static class ViewHolder {
        public TextView mType;
        public TextView mPrice;
        public TextView mDate;
    }
}
