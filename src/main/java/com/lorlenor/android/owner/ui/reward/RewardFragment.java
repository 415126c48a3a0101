/*
 * Shows the reward account screen. A header above the award list shows the balance, total reward
 * and picked-cash figures, an optional more-info row, and entry buttons to other screens.
 * getAwardAccountInfo sends one request. It runs on every onResume, on pull-to-refresh, and with a
 * progress HUD when the title's right icon is tapped. A successful reply fills the labels, stores
 * the cash balance in mAmount and the award list in mAwards, and refreshes the adapter. The click
 * handlers and the adapter all read those two shared fields. onCreateView must build the views
 * first, because the response callbacks write into them without null checks.
 */
package com.lorlenor.android.owner.ui.reward;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.entity.AwardEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httprsp.ShopAwardAccoutInfoRsp;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseFragment;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.ui.common.UIHelper;
import com.lorlenor.android.owner.utils.JtangLog.Log;
import com.lorlenor.android.owner.utils.StringUtils;

import java.util.ArrayList;

import org.apache.http.Header;

import tonpeWidget.RefreshLayout;

public class RewardFragment extends BaseFragment {

    private TextView mMoreInfo;
    private LinearLayout mMoreInLL;
    private TextView mAccBalanceTv;
    private TextView mAccumRewardTv;
    private TextView mCashRecrodTv;
    private TextView mViewAll;
    private ListView mListView;
    private RefreshLayout mRefreshLayout;

    private TextView mEmptyMess;

    /**
     * Stays null until the first successful response. After that, each success replaces the
     * reference with the list from the response, which may itself be null. RewardAdapter and the
     * three record buttons read this field directly.
     */
    private ArrayList<AwardEntity> mAwards = null;
    private RewardAdapter mAdapter;

    /**
     * Holds whatever awardurl the last successful response carried. It is null before any success.
     */
    private String mAwardUrl;
    /**
     * Starts at 0 until a successful response sets it, so the cash button shows the toast instead
     * of opening the cash screen until the first load succeeds.
     */
    private double mAmount = 0.0;
    private TextView mCash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reward, null);
        initTitle(view);
        initRefresh(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The data is reloaded each time the fragment resumes, including the first time. No HUD is
        // shown; the refresh layout and the header labels are already built by onCreateView at
        // this point.
        getAwardAccountInfo(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFragmentOnSelect(int position) {
        mMoreInfo.setSelected(true);
        Log.d("reward", "onFragmentOnSelect");
    }

    private void initTitle(View view) {
        ((TextView) view.findViewById(R.id.top_title)).setText("奖励账户");
        view.findViewById(R.id.top_back).setVisibility(View.GONE);
        view.findViewById(R.id.top_right_iv)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs the same request as a resume or pull-to-refresh. The only
                        // difference is that the progress HUD is shown first.
                        getAwardAccountInfo(true);
                    }
                });
    }

    private void initRefresh(View view) {
        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.reward_rl);
        mListView = (ListView) view.findViewById(R.id.list);
        // The summary header is inflated on its own and handed to the refresh layout instead of
        // being added to the ListView. Its views are looked up once here and kept in the fields.
        View listHeaderView = LayoutInflater.from(getActivity())
                .inflate(R.layout.header_reward, null);
        initHeaderView(listHeaderView);
        mRefreshLayout.setFooterView(getActivity(), mListView, R.layout.listview_footer);
        mRefreshLayout.setHeaderView(listHeaderView);
        initListView();
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull gesture reloads without a HUD. The swipe spinner is cleared by
                // stopRefresh in both the success and the failure callbacks.
                getAwardAccountInfo(false);
            }
        });
        mRefreshLayout.setLoading(false);
    }

    private void initHeaderView(View view) {
        mMoreInfo = (TextView) view.findViewById(R.id.reward_more_info);
        mMoreInLL = (LinearLayout) view.findViewById(R.id.reward_more_info_ll);
        mMoreInLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the web view with the URL from the last successful response, or null if
                // none has arrived yet.
                UIHelper.showWebViewActivity(getActivity(), mAwardUrl);
            }
        });

        mAccBalanceTv = (TextView) view.findViewById(R.id.reward_account_balance_tv);
        mCash = (TextView) view.findViewById(R.id.reward_cash);
        mCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is an exact comparison against zero. For example, a balance of 0.0 shows
                // the toast, while any other value, such as 0.01, opens the cash screen.
                if (mAmount == 0) {
                    ToastHelper.showShort("奖励账户余额为0，无法提现");
                } else
                    UIHelper.showRewardCashActivity(getActivity());
            }
        });

        mAccumRewardTv = (TextView) view.findViewById(R.id.reward_accum_reward_tv);
        mCashRecrodTv = (TextView) view.findViewById(R.id.reward_cash_record_tv);
        mViewAll = (TextView) view.findViewById(R.id.reward_view_all);
        mViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three record entries check the award list mAwards, not their own totals. A
                // null or empty list blocks them with a toast.
                if (mAwards == null || mAwards.size() == 0) {
                    ToastHelper.showShort("暂无奖励记录");
                    return;
                }
                UIHelper.showAccumRewardActivity(getActivity(), "奖励记录");
            }
        });

        mEmptyMess = (TextView) view.findViewById(R.id.reward_empty_message);

        view.findViewById(R.id.reward_accum_rew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAwards == null || mAwards.size() == 0) {
                    ToastHelper.showShort("暂无累计奖励");
                    return;
                }
                UIHelper.showAccumRewardActivity(getActivity(), "奖励记录");
            }
        });

        view.findViewById(R.id.reward_cash_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAwards == null || mAwards.size() == 0) {
                    ToastHelper.showShort("暂无提现记录");
                    return;
                }
                UIHelper.showShopCashRecordActivity(getActivity(), true);
            }
        });
    }

    private void initListView() {
        // The adapter is kept if onCreateView runs again on the same fragment instance, so it goes
        // on reading the current mAwards.
        if (mAdapter == null)
            mAdapter = new RewardAdapter();
        mListView.setAdapter(mAdapter);
    }

    /**
     * Reads the fragment's mAwards directly. getCount treats a null list as empty.
     */
    class RewardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty, so getView is only ever asked for positions inside a
            // non-null mAwards.
            return mAwards == null ? 0 : mAwards.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the AwardEntity. Callers of getItem get an
            // Integer back.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A new row is inflated only when there is no view to recycle. Its child views are
            // cached in a ViewHolder via setTag, so reused rows skip findViewById.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_reward_record, null);

                vh.mPhone = (TextView) convertView.findViewById(R.id.reward_phone);
                vh.mAwardFrom = (TextView) convertView.findViewById(R.id.reward_award_from);
                vh.mState = (TextView) convertView.findViewById(R.id.reward_state);
                vh.mAwardTime = (TextView) convertView.findViewById(R.id.reward_award_time);
                vh.mAwardMoney = (TextView) convertView.findViewById(R.id.reward_award_money);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Every field is read from mAwards by position on each bind, so a row always shows the
            // list that was current at bind time. The phone number goes through
            // hidePhoneMidFourNumber and the award time through unixTimestampToYYYYMMDDHHMM before
            // display.
            vh.mPhone.setText(StringUtils.hidePhoneMidFourNumber(mAwards.get(position).getPhone()));
            vh.mAwardFrom.setText(mAwards.get(position).getAwardfromStr());
            vh.mState.setText(mAwards.get(position).getStatusdesc());
            vh.mAwardTime.setText(StringUtils.unixTimestampToYYYYMMDDHHMM(mAwards.get(position).getAwardtime()));
            vh.mAwardMoney.setText(mAwards.get(position).getDetaildesc());

            return convertView;
        }
    }

    public static class ViewHolder {
        TextView mPhone;
        TextView mAwardFrom;
        TextView mState;
        TextView mAwardTime;
        TextView mAwardMoney;
    }

    private void stopRefresh() {
        // mRefreshLayout is only assigned in initRefresh. The check skips the call when that has
        // not happened.
        if (mRefreshLayout != null)
            mRefreshLayout.setRefreshing(false);
    }

    private void updateEmptyView() {
        if (mAwards == null || mAwards.size() == 0) {
            mEmptyMess.setVisibility(View.VISIBLE);
        } else {
            mEmptyMess.setVisibility(View.GONE);
        }
    }

    private void updateRewardUI(ShopAwardAccoutInfoRsp rsp) {
        // Each figure is rendered by StringUtils.doubleTwoStr. mAmount is set separately from the
        // same getCash value.
        mAccBalanceTv.setText(StringUtils.doubleTwoStr(rsp.getCash()));
        mAccumRewardTv.setText(StringUtils.doubleTwoStr(rsp.getTotalAward()));
        mCashRecrodTv.setText(StringUtils.doubleTwoStr(rsp.getPickedCash()));
        // A null or empty moreinfo hides the whole row. This is also the only place the row is
        // made visible again.
        if (TextUtils.isEmpty(rsp.getMoreinfo())) {
            mMoreInLL.setVisibility(View.GONE);
        } else {
            mMoreInLL.setVisibility(View.VISIBLE);
            mMoreInfo.setText(rsp.getMoreinfo());
        }
        mAwardUrl = rsp.getAwardurl();
    }

    private void getAwardAccountInfo(boolean showHud) {
        if (showHud) showHUD();
        HTTPServer.ShopAwardAccountInfo(getActivity(), new JsonSignRspHandler() {

            @Override
            public void onSignSuccess(int statusCode, Header[] headers,
                                      BaseSignRsp response) {
                super.onSignSuccess(statusCode, headers, response);
                ShopAwardAccoutInfoRsp rsp = (ShopAwardAccoutInfoRsp) response;
                if (rsp.isSuccess()) {
                    // mAmount is stored before the UI update so that the cash button's check uses
                    // the new balance.
                    mAmount = rsp.getCash();
                    updateRewardUI(rsp);
                    // The list reference is swapped, not copied or merged. If the response has no
                    // list, the field becomes null, getCount returns 0 and the empty message
                    // appears.
                    mAwards = rsp.getAwardlist();
                    mAdapter.notifyDataSetChanged();
                } else {
                    // On a response that reports an error, the old labels, mAmount and mAwards are
                    // kept and only the error text is toasted. updateEmptyView below still runs
                    // against the old list.
                    ToastHelper.showShort(rsp.getError());
                }
                updateEmptyView();
                dismissHUD();
                stopRefresh();
            }

            @Override
            public void onSignFailure(int statusCode, Header[] headers, Throwable throwable) {
                // A transport-level failure changes no data and leaves the empty-message state as
                // it was. It only hides the HUD and stops the swipe spinner.
                super.onSignFailure(statusCode, headers, throwable);
                dismissHUD();
                stopRefresh();
            }
        });
    }

}
