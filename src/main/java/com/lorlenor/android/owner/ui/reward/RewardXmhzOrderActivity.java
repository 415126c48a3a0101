/*
 * Lets the user tick or untick reward orders, then hands the whole list back to the screen that
 * opened it. start sends the list as a parcelable extra, and onCreate reads it from the saved
 * state or from the intent. Tapping a row flips the entity's select flag in place and recomputes
 * the header, which shows the count and summed awardmoney of the selected orders. Both
 * onSaveInstanceState and onBackPressed write out that same mutated list under EXTRA_REWARD_ORDER,
 * so ticks survive recreation and reach the caller.
 */
package com.lorlenor.android.owner.ui.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.entity.RewardMutualOrderEntity;
import com.lorlenor.android.owner.ui.base.BaseActivity;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.ui.widget.DividerItemBigDecoration;
import com.lorlenor.android.owner.utils.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

public class RewardXmhzOrderActivity extends BaseActivity {

    /**
     * One key serves three purposes: the launch intent extra, the saved-state bundle and the
     * result intent. initExtra reads it from either source the same way.
     */
    public static final String EXTRA_REWARD_ORDER = "extra_reward_order";

    private ArrayList<RewardMutualOrderEntity> mItems;
    private RecyclerView mRecyclerView;
    private TextView mHeader;
    private RewardAdapter mAdapter;

    public static void start(Activity activity, ArrayList<RewardMutualOrderEntity> items) {
        Intent intent = new Intent(activity, RewardXmhzOrderActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_REWARD_ORDER, items);
        // The request code comes from RewardCashActivity, so the caller can recognise the returned
        // list in its onActivityResult.
        activity.startActivityForResult(intent, RewardCashActivity.REQUEST_CODE_2_LIST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initExtra(savedInstanceState);
        // initExtra may already have called finish when there were no extras. In that case the
        // layout and views are never set up.
        if (!isFinishing()) {
            setContentView(R.layout.activity_reward_order);
            initTitle();
            initView();
            updateHeader();
            updateEmptyView();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list saved here carries the current select flags, and initExtra prefers this bundle
        // over the intent, so ticks survive recreation.
        outState.putParcelableArrayList(EXTRA_REWARD_ORDER, mItems);
    }

    @Override
    public void onBackPressed() {
        // Every back press, including taps on the title bar's back button, returns RESULT_OK with
        // the full list, whether or not any selection changed.
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(EXTRA_REWARD_ORDER, mItems);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initExtra(Bundle bundle) {
        // A saved-state bundle takes priority over the intent extras.
        if (bundle == null) bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the bundle exists but lacks the key, mItems stays null without finishing. The
            // adapter then reports 0 items and the empty view is shown.
            mItems = bundle.getParcelableArrayList(EXTRA_REWARD_ORDER);
        } else {
            ToastHelper.showShort(getString(R.string.get_extra_fail));
            finish();
        }
    }

    private void initTitle() {
        ((TextView) findViewById(R.id.top_title)).setText("订单选择");
        findViewById(R.id.top_back).setVisibility(View.VISIBLE);
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initView() {
        mHeader = (TextView) findViewById(R.id.reward_order_header);
        mRecyclerView = (RecyclerView) findViewById(R.id.reward_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemBigDecoration());
        mAdapter = new RewardAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void updateHeader() {
        // Only items with the select flag set are counted. For example, selected items of 10.5 and
        // 20 plus one unselected item give a count of 2 and a sum of 30.5.
        int giftCount = 0;
        double giftAmount = 0;
        if (mItems != null) {
            for (RewardMutualOrderEntity item : mItems) {
                if (item.isSelect()) {
                    ++giftCount;
                    giftAmount += item.getAwardmoney();
                }
            }
        }
        // The count and sum fill the placeholders of the reward_cash_header string. The result is
        // then parsed as HTML, so markup in that string is rendered.
        mHeader.setText(Html.fromHtml(getString(R.string.reward_cash_header, giftCount, giftAmount)));
    }

    private void updateEmptyView() {
        if (mItems == null || mItems.size() == 0) {
            showEmptyDelayed("暂无可提现奖励订单");
        } else {
            dismissEmpty();
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mPhone;
        private TextView mAwardFrom;
        private TextView mState;
        private TextView mAwardTime;
        private TextView mAwardMoney;
        private ImageView mSelectIv;

        public ViewHolder(View itemView) {
            super(itemView);
            mPhone = (TextView) itemView.findViewById(R.id.reward_phone);
            mAwardFrom = (TextView) itemView.findViewById(R.id.reward_award_from);
            mState = (TextView) itemView.findViewById(R.id.reward_state);
            mAwardTime = (TextView) itemView.findViewById(R.id.reward_award_time);
            mAwardMoney = (TextView) itemView.findViewById(R.id.reward_award_money);
            mSelectIv = (ImageView) itemView.findViewById(R.id.item_selected_img);
        }

        private void onBind(RewardMutualOrderEntity entity) {
            mPhone.setText(entity.getPhone());
            // The award-from and state texts are fixed strings for every row. They do not depend
            // on the entity.
            mAwardFrom.setText("互助");
            mState.setText("支付成功");
            mAwardTime.setText(StringUtils.unixTimestampToYYYYMMDDHHMM(entity.getAwardtime()));
            // The amount is formatted with two decimals under the default locale. For example,
            // 12.5 becomes ￥12.50 where the decimal separator is a dot.
            mAwardMoney.setText(String.format(Locale.getDefault(), "￥%1$.2f", entity.getAwardmoney()));
            mSelectIv.setImageResource(entity.isSelect() ? R.drawable.reward_xmhz_order_checked : R.drawable.reward_xmhz_order_uncheck);
        }
    }

    private class RewardAdapter extends RecyclerView.Adapter<ViewHolder> {

        private LayoutInflater mLayoutInflater;

        RewardAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(mLayoutInflater.inflate(R.layout.reward_xmhz_order_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final RewardMutualOrderEntity entity = mItems.get(position);
            holder.onBind(entity);
            // A new listener is attached on every bind and captures that row's entity. The toggle
            // mutates the object held in mItems, so the header sum and the returned list see it.
            // Only this row's icon is redrawn, with no notify call to the adapter.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    entity.setSelect(!entity.isSelect());
                    holder.mSelectIv.setImageResource(entity.isSelect() ? R.drawable.reward_xmhz_order_checked : R.drawable.reward_xmhz_order_uncheck);
                    updateHeader();
                }
            });
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty. This matches the null case left by initExtra.
            return mItems == null ? 0 : mItems.size();
        }
    }

}
