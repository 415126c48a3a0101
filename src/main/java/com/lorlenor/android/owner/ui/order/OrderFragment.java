/*
 * Shows the owner's orders as a list with pull-to-refresh and load-more. Every request goes
 * through getData, which sends the trade-time cursor mLastTradeTime. A response for page 1
 * replaces mData, any later page is appended, and the cursor and mHasMoreData are updated from
 * each successful response. The toolbar button and pull-to-refresh reset the cursor and the page
 * to restart from the top, and load-more advances the page while the server reports more data.
 * onResume reloads on first display, when a shared-preferences flag asks for it, or while the list
 * is empty. OrderAdapter renders mData, and tapping a row opens the detail screen for that order.
 */
package com.lorlenor.android.owner.ui.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.entity.ServiceOrderEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httprsp.OrderGetBytradetimeRsp;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseFragment;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.ui.common.UIHelper;
import com.lorlenor.android.owner.utils.JtangLog.Log;
import com.lorlenor.android.owner.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;

import tonpeUtils.JtangSharedPreHelper;

import tonpeWidget.RefreshLayout;

public class OrderFragment extends BaseFragment {

    /**
     * Caches a row's text views; it is stored as the row view's tag so recycled rows skip the
     * findViewById calls.
     */
    public static class ViewHolder {
        TextView mCarNumber;
        TextView mCarModel;
        TextView mFee;
        TextView mServerName;
        TextView mPhone;
        TextView mDate;
    }

    private ListView mListView;
    private RefreshLayout mRefreshLayout;
    private OrderAdapter mAdapter = null;
    /**
     * Not sent to the server. It only tells getData's callback whether to replace mData (page 1)
     * or append to it, since the request itself is keyed by mLastTradeTime.
     */
    private int mPageNo = 1;
    /**
     * Paging cursor taken from each successful response and sent with the next request; 0 starts
     * the list over.
     */
    private long mLastTradeTime = 0;
    private boolean mHasMoreData = true;
    private ArrayList<ServiceOrderEntity> mData = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.top_title)).setText("订单");
        view.findViewById(R.id.top_back).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.top_right_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //刷新
                MobclickAgent.onEvent(getActivity(), "rp201_1");
                // Both the page and the cursor are reset before the request, so its response
                // replaces the list rather than extending it.
                mPageNo = 1;
                mLastTradeTime = 0;
                if (mData != null && mData.size() > 0) {
                    // Jumps back to the first row so the reloaded list is seen from its start; the
                    // button path is the only one that shows the HUD.
                    mListView.setSelection(0);
                }
                mListView.setSelectionAfterHeaderView();
                getData(mPageNo, true);
            }
        });

        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.order_re_ll);
        mListView = (ListView) view.findViewById(R.id.list);
        initListView();
        mRefreshLayout.setFooterView(getActivity(), mListView, R.layout.listview_footer);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same reset as the toolbar button, but the swipe spinner serves as the progress
                // indicator instead of the HUD.
                mLastTradeTime = 0;
                mPageNo = 1;
                getData(mPageNo, false);
            }
        });

        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Once the server reports no more data, further load events only remove the
                // loading footer until a reset.
                if (mHasMoreData) {
                    mPageNo++;
                    getData(mPageNo, false);
                } else {
                    stopLoadMoreRefresh();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isNeedRefresh()) {
            // mPageNo is 1 here: after a first launch, a flagged reset, a failed request or an
            // empty first page.
            getData(mPageNo, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void updateEmptyView() {
        if (mData != null && mData.size() != 0) {
            dismissEmpty();
        } else {
            showEmptyDelayed("暂无订单");
        }
    }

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

    @Override
    public void onFragmentOnSelect(int position) {
        Log.d("order", "onFragmentOnSelect");
    }

    private boolean mIsFirst = true;

    /**
     * Has side effects: the first call clears mIsFirst, and a raised preference flag is consumed
     * and wipes the paging state, so call it once per resume.
     */
    private boolean isNeedRefresh() {
        boolean needRefresh = false;
        if (mIsFirst) {
            mIsFirst = false;
            needRefresh = true;
        } else {
            //需要刷新
            boolean refreshFlagged = JtangSharedPreHelper.getInstance().getBooleanValue("");
            if (refreshFlagged) {
                // Cleared at once so the flag triggers only one reload.
                JtangSharedPreHelper.getInstance().setValue_apply("", false);
                needRefresh = true;
                // Until the reload's response sets mHasMoreData again, load-more events only close
                // the footer.
                mHasMoreData = false;

                mPageNo = 1;
                mLastTradeTime = 0;
                mData = null;
                // Notifies right away so the emptied list is drawn before the new data arrives.
                mAdapter.notifyDataSetChanged();
            } else {
                if (mData == null || mData.size() == 0) {
                    needRefresh = true;
                }
            }
        }
        return needRefresh;
    }

    private void initListView() {
        if (mAdapter == null) {
            mAdapter = new OrderAdapter();
        }
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checks the size because a tap can arrive after mData was cleared or replaced.
                if (mData != null && mData.size() > position) {
                    MobclickAgent.onEvent(getActivity(), "rp201_2");

                    UIHelper.showOrderDetailInfoActivity(getActivity(), mData.get(position));
                }
            }
        });
    }

    /**
     * pagerNo is captured at call time, so a response is merged according to the page that was
     * requested even if mPageNo changed meanwhile.
     */
    private void getData(final int pagerNo, boolean isShowHUD) {
        if (isShowHUD) {
            showHUD();
        }
        HTTPServer.OrderGetByTradetime(getActivity(), mLastTradeTime, 2, new JsonSignRspHandler() {
            @Override
            public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
                super.onSignSuccess(statusCode, headers, response);
                OrderGetBytradetimeRsp rsp = (OrderGetBytradetimeRsp) response;
                if (rsp.isSuccess()) {
                    mLastTradeTime = rsp.getmLastTradeTime();
                    mHasMoreData = rsp.ismHasMoreData();
                    // For example, a pull-to-refresh (page 1) replaces the list with the
                    // response's orders, while the load-more after it (page 2) appends them.
                    if (pagerNo == 1) {
                        mData = rsp.getOrders();
                    } else {
                        if (mData == null) {
                            mData = new ArrayList<ServiceOrderEntity>();
                        }
                        for (ServiceOrderEntity entity : rsp.getOrders()) {
                            mData.add(entity);
                        }
                    }
                } else {
                    // On a server-side error the current list and cursor are kept; only the
                    // indicators below are reset.
                    ToastHelper.showShort(rsp.getError());
                }
                // These steps run after both success and server error, so the list, the empty view
                // and every spinner are always brought up to date.
                mAdapter.notifyDataSetChanged();
                updateEmptyView();
                dismissHUD();

                stopLoadMoreRefresh();
                stopRefreshRefresh();
            }

            @Override
            public void onSignFailure(int statusCode, Header[] headers, Throwable throwable) {
                super.onSignFailure(statusCode, headers, throwable);
                dismissHUD();

                // On a transport failure, the list is cleared, so the empty view appears, and the
                // next load starts again from the newest orders.
                mData = null;
                mPageNo = 1;
                mLastTradeTime = 0;
                mAdapter.notifyDataSetChanged();
                updateEmptyView();

                stopLoadMoreRefresh();
                stopRefreshRefresh();
            }
        });
    }


    /**
     * Renders mData directly, so every change to mData must be followed by notifyDataSetChanged.
     */
    private class OrderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (mData != null) {
                return mData.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_order, null);
                vh.mCarNumber = (TextView) convertView.findViewById(R.id.order_car_number);
                vh.mCarModel = (TextView) convertView.findViewById(R.id.order_car_model);
                vh.mFee = (TextView) convertView.findViewById(R.id.order_item_fee);
                vh.mServerName = (TextView) convertView.findViewById(R.id.order_item_server);
                vh.mPhone = (TextView) convertView.findViewById(R.id.order_item_phone);
                vh.mDate = (TextView) convertView.findViewById(R.id.order_item_date);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // getCount returns 0 while mData is null, so the list only asks for rows when mData
            // holds them.
            ServiceOrderEntity entity = mData.get(position);
            vh.mCarNumber.setText(entity.getLicencenumber());
            vh.mCarModel.setText(entity.getCarbrand());
            vh.mServerName.setText(entity.getServicname());
            vh.mPhone.setText(StringUtils.hidePhoneMidFourNumber(entity.getPhone()));
            vh.mDate.setText(StringUtils.unixTimestampToYYYYMMDDHHMM(entity.getTxtime()));
            // The row shows the service price with a plus prefix, while the detail screen shows
            // the paid amount and allowance.
            vh.mFee.setText(String.format("+%s", StringUtils.doubleTwoStr(entity.getServiceprice())));

            return convertView;
        }
    }


}
