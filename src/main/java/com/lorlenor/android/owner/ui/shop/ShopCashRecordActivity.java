/*
 * Shows a shop's cash withdrawal history in a pull-to-refresh list, in one of two modes chosen
 * once from the launching intent: ordinary withdrawal records or award withdrawal records.
 * onCreate reads the mode, wires the list and its listeners, then loads the first page with a
 * progress HUD. Pull-down resets the page counter and reloads, while the load-more footer advances
 * it only if the last successful response reported more data. Each network callback replaces or
 * appends to the active mode's list, clears both refresh indicators, redraws the adapter and
 * updates the empty view. The adapter and both row binders branch on the same mode flag to pick
 * their list.
 */
package com.lorlenor.android.owner.ui.shop;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.entity.AwardCashApplyEntity;
import com.lorlenor.android.owner.entity.CashApplyEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httprsp.ShopApplyCashGetRsp;
import com.lorlenor.android.owner.httprsp.ShopAwardCashApplyRsp;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseActivity;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.utils.StringUtils;

import java.util.ArrayList;

import org.apache.http.Header;

import tonpeWidget.RefreshLayout;

public class ShopCashRecordActivity extends BaseActivity {
    /**
     * Supplies both the pull-down refresh and the footer load-more used for paging; it is set up
     * in initView before any request, since every response callback stops its indicators.
     */
    private RefreshLayout mRefreshLayout;

    private ListView mListView;
    private CashApplyAdapter mAdapter;

    /**
     * Ordinary records, null until the first successful response; replaced when mPageNo is 0 and
     * appended to otherwise.
     */
    private ArrayList<CashApplyEntity> mDatas = null;
    /**
     * Award records, filled the same way as mDatas but only in award mode.
     */
    private ArrayList<AwardCashApplyEntity> mAwardDatas = null;

    /**
     * Zero-based index of the last page asked for. Award mode sends mPageNo + 1 as the page
     * number, so after two load-mores it asks for page 3; ordinary mode only uses whether it is 0.
     */
    private int mPageNo = 0;
    /**
     * Paging cursor for ordinary records, sent with each later page; the first page and a refresh
     * (mPageNo 0) send 0. It is kept only from a successful response.
     */
    private long mLastTradeTime = 0;
    /**
     * Taken from each successful response; while false, load-more just closes the footer without a
     * request. It starts false, so load-more does nothing before a first page has succeeded.
     */
    private boolean mHasMoreData = false;

    // 是不是从奖励提现过来的
    private boolean fromWhere = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView and getDatas, because the mode flag decides which request is
        // made and which list the adapter reads.
        getExtrasData();
        setContentView(R.layout.activity_shop_cash_record);
        // The views and adapter have to exist before getDatas, since the response callbacks stop
        // the layout's indicators and notify the adapter.
        initView();
        getDatas();
        getWindow().setBackgroundDrawableResource(android.R.color.white);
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

    private void getExtrasData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing extra leaves ordinary mode (false).
            fromWhere = bundle.getBoolean("fromwhere", false);
        }
    }

    private void initListView() {
        if (mAdapter == null) {
            mAdapter = new CashApplyAdapter();
        }
        mListView.setAdapter(mAdapter);
    }

    private void initView() {
        ((TextView) findViewById(R.id.top_title)).setText("提现记录");
        findViewById(R.id.top_right_iv).setVisibility(View.INVISIBLE);
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRefreshLayout = (RefreshLayout) findViewById(R.id.cash_record_top_ll);

        mListView = (ListView) findViewById(R.id.list);
        initListView();

        // Attaches the footer view shown while a load-more request is running.
        mRefreshLayout.setFooterView(this, mListView, R.layout.listview_footer);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the response replace the list rather than append, and
                // asks for the first page in either mode.
                mPageNo = 0;
                if (!fromWhere) {
                    getcashRecord(false);
                } else {
                    getAwardCashRecord(false);
                }
            }
        });

        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                if (!fromWhere) {
                    // The page only advances when more data was reported, so a request is never
                    // made past the last page.
                    if (mHasMoreData) {
                        mPageNo++;
                        getcashRecord(false);
                    } else {
                        stopLoadMoreRefresh();
                    }
                } else {
                    if (mHasMoreData) {
                        mPageNo++;
                        getAwardCashRecord(false);
                    } else {
                        stopLoadMoreRefresh();
                    }
                }
            }
        });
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

    private void getDatas() {
        // The first load shows the HUD; refresh and load-more pass false and rely on the layout's
        // own indicators.
        if (!fromWhere) {
            getcashRecord(true);
        }
        if (fromWhere) {
            getAwardCashRecord(true);
        }

    }

    private void getAwardCashRecord(boolean showHUD) {
        if (showHUD) {
            showHUD();
        }
        HTTPServer.ShopAwardCashApply(this, mPageNo + 1, new JsonSignRspHandler() {

            @Override
            public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
                super.onSignSuccess(statusCode, headers, response);
                ShopAwardCashApplyRsp rsp = (ShopAwardCashApplyRsp) response;
                if (rsp.isSuccess()) {
                    // Page 0 replaces the whole list, so a refresh drops rows gathered by earlier
                    // load-mores; later pages are appended in arrival order.
                    if (mPageNo == 0) {
                        mAwardDatas = rsp.getList();
                    } else {
                        ArrayList<AwardCashApplyEntity> datas = rsp.getList();
                        for (AwardCashApplyEntity data : datas) {
                            mAwardDatas.add(data);
                        }
                    }
                    // Only a successful response updates this flag; failures keep the previous
                    // value.
                    mHasMoreData = rsp.ismHasMoreDatas();
                } else {
                    ToastHelper.showShort(rsp.getError());
                    // A failed page is asked again by the next load-more.
                    if (mPageNo > 0) {
                        mPageNo--;
                    }
                }
                // Both indicators are cleared whichever of refresh or load-more started the
                // request.
                stopRefreshRefresh();
                stopLoadMoreRefresh();
                mAdapter.notifyDataSetChanged();
                dismissHUD();
                updateAwardEmptyView();
            }

            @Override
            public void onSignFailure(int statusCode, Header[] headers, Throwable throwable) {
                super.onSignFailure(statusCode, headers, throwable);
                // A network or signing failure rolls back the page just like an error response, so
                // the next load-more asks for the same page; page 0 stays 0.
                if (mPageNo > 0) {
                    mPageNo--;
                }
                stopRefreshRefresh();
                stopLoadMoreRefresh();
                mAdapter.notifyDataSetChanged();
                dismissHUD();
                updateAwardEmptyView();
            }
        });
    }

    private void getcashRecord(boolean showHUD) {
        if (showHUD) {
            showHUD();
        }
        // Ordinary records page by mLastTradeTime; here mPageNo decides whether to replace or
        // append, and page 0 asks from the first record.
        HTTPServer.ShopApplyCashGet(this, mPageNo == 0 ? 0 : mLastTradeTime, new JsonSignRspHandler() {
            @Override
            public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
                super.onSignSuccess(statusCode, headers, response);
                ShopApplyCashGetRsp rsp = (ShopApplyCashGetRsp) response;
                if (rsp.isSuccess()) {
                    if (mPageNo == 0) {
                        mDatas = rsp.getCashapplys();
                    } else {
                        ArrayList<CashApplyEntity> datas = rsp.getCashapplys();
                        for (CashApplyEntity data : datas) {
                            mDatas.add(data);
                        }
                    }
                    mHasMoreData = rsp.ismHasMoreData();
                    // Stored only here, so a failed response or request keeps the old cursor and
                    // the next load-more asks from the same point.
                    mLastTradeTime = rsp.getmLastTradeTime();
                } else {
                    // mPageNo is not stepped back in this mode; only its zero-or-not value matters
                    // here, and after a load-more it stays above zero, so the next page still
                    // appends.
                    ToastHelper.showShort(rsp.getError());
                }
                mAdapter.notifyDataSetChanged();
                updateEmptyView();
                stopRefreshRefresh();
                stopLoadMoreRefresh();
                dismissHUD();
            }

            @Override
            public void onSignFailure(int statusCode, Header[] headers, Throwable throwable) {
                super.onSignFailure(statusCode, headers, throwable);
                stopRefreshRefresh();
                stopLoadMoreRefresh();
                mAdapter.notifyDataSetChanged();
                dismissHUD();
                updateEmptyView();
            }
        });
    }

    private void updateEmptyView() {
        // Null covers the state before any successful response.
        if (mDatas == null || mDatas.size() == 0) {
            showEmptyDelayed("暂无记录");
        } else {
            dismissEmpty();
        }
    }

    private void updateAwardEmptyView() {
        if (mAwardDatas == null || mAwardDatas.size() == 0) {
            showEmptyDelayed("暂无记录");
        } else {
            dismissEmpty();
        }

    }

    class CashApplyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            int count = 0;
            // Counts only the list of the active mode; a null list, meaning nothing has loaded
            // yet, counts as 0.
            if (!fromWhere) {
                if (mDatas == null) {
                    count = 0;
                } else {
                    count = mDatas.size();
                }
            }
            if (fromWhere) {
                if (mAwardDatas == null) {
                    count = 0;
                } else {
                    count = mAwardDatas.size();
                }
            }
            return count;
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
            ViewHolder vh;
            // A row is inflated only when no recycled view is given; its TextViews are cached in a
            // ViewHolder kept as the view's tag and reused when the view is recycled.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_cash_record_new, null);
                vh.mApplyTime = (TextView) convertView.findViewById(R.id.item_cr_date_tv);
                vh.mApplyMoney = (TextView) convertView.findViewById(R.id.item_cr_fee_tv);
                vh.mStatus = (TextView) convertView.findViewById(R.id.item_cr_status_tv);
                convertView.setTag(vh);
                // Looked up after setTag, which still works because the tag holds this same
                // ViewHolder object.
                vh.mMark = (TextView) convertView.findViewById(R.id.shop_cash_mark);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Binds from the active mode's list; position stays within the size getCount returned
            // for that list.
            if (!fromWhere) {
                setcashRecord(vh, position);
            }
            if (fromWhere) {
                setAwardCashRecord(vh, position);
            }

            return convertView;
        }
    }

    private void setAwardCashRecord(ViewHolder vh, int position) {
        AwardCashApplyEntity data = mAwardDatas.get(position);
        vh.mApplyTime.setText("提现申请时间：" + StringUtils.unixTimestampToMMddHHmm(data.getCommitTime()));
        // The amount is shown with a leading minus and formatted by doubleTwoStr.
        vh.mApplyMoney.setText("-" + StringUtils.doubleTwoStr(data.getApplyMoney()));
        // Status 2 rows show the remark under the status; other statuses hide the remark with
        // GONE, so the row gives up its space.
        if (data.getStatus() == 2) {
            vh.mStatus.setText(data.getStatusStr());
            vh.mMark.setVisibility(View.VISIBLE);
            vh.mMark.setText(data.getRemark());
        } else {
            vh.mStatus.setText(data.getStatusStr());
            vh.mMark.setVisibility(View.GONE);
        }
    }

    private void setcashRecord(ViewHolder vh, int position) {
        CashApplyEntity data = mDatas.get(position);
        vh.mApplyTime.setText("提现申请时间：" + StringUtils.unixTimestampToMMddHHmm(data.getApplytime()));
        vh.mApplyMoney.setText("-" + StringUtils.doubleTwoStr(data.getApplymoney()));
        if (data.getStatus() == 2) {
            vh.mStatus.setText(data.getStatusStr());
            vh.mMark.setVisibility(View.VISIBLE);
            vh.mMark.setText(data.getRemark());
        } else {
            vh.mStatus.setText(data.getStatusStr());
            vh.mMark.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Caches the four row TextViews so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView mApplyTime;
        public TextView mApplyMoney;
        public TextView mStatus;
        public TextView mMark;
    }

}
