/*
 * Shows one type of shop comments in a paged, pull-to-refresh list and passes the rating summary
 * back to the hosting ShopCommentActivity. getRateData sends a request keyed by mType and the
 * mLastTradeTime cursor. Its callback either replaces or extends mItems depending on mPageNo,
 * stores the next cursor and the has-more flag, and then redraws through RateAdapter. Swipe
 * refresh resets the cursor and page to start over, while the load-more footer advances the page
 * only when the last reply reported more data. The first fetch runs in onActivityCreated, after
 * onViewCreated has created the adapter that the callback notifies.
 */
package com.lorlenor.android.owner.ui.shop;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.entity.CommentEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httprsp.ShopCommentsGetRsp;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseFragment;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.utils.JtangLog.Log;
import com.lorlenor.android.owner.utils.StringUtils;

import java.util.ArrayList;

import org.apache.http.Header;

import tonpeUtils.JtangImageHelper;

import tonpeWidget.CircleImageView;
import tonpeWidget.RefreshLayout;

public class ShopCommentFragment extends BaseFragment {

    /**
     * Arguments key under which newInstance stores the comment type that onActivityCreated reads
     * back.
     */
    private static final String EXTRA_TYPE = "type";

    /**
     * Rows shown by RateAdapter; null until the first successful reply, which assigns the returned
     * list directly.
     */
    private ArrayList<CommentEntity> mItems = null;
    private RateAdapter mAdapter = null;
    private ListView mListView;
    /**
     * Only tells the callback whether to replace (0) or append; the request itself is positioned
     * by mLastTradeTime.
     */
    private int mPageNo = 0;

    /**
     * Paging cursor sent with each request and replaced by the value the server returns; 0 asks
     * for the first batch.
     */
    private long mLastTradeTime = 0;
    private RefreshLayout mRefreshLayout;
    /**
     * Set from each successful reply; decides whether a load-more gesture sends another request.
     */
    private boolean mHasMoreData = false;
    private int mType;

    /**
     * Host activity held between onAttach and onDetach, so the response callback can test it for
     * null before updating tabs.
     */
    private ShopCommentActivity mActivity;

    /**
     * The type goes into the arguments Bundle, which the framework restores when it recreates the
     * fragment, unlike a plain field.
     */
    public static ShopCommentFragment newInstance(int type) {
        ShopCommentFragment shopCommentFragment = new ShopCommentFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, type);
        shopCommentFragment.setArguments(args);
        return shopCommentFragment;
    }

    @Override
    public void onAttach (Context context){
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to any other activity.
        mActivity = (ShopCommentActivity)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a reply arriving after detach skips the tab update.
        mActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shop_comment_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.rate_comment_top_ll);
        mListView = (ListView) view.findViewById(R.id.list);
        mRefreshLayout.setFooterView(getActivity(), mListView, R.layout.listview_footer);

        // Reuses the adapter when the view is rebuilt for the same fragment instance, so rows
        // already loaded are kept.
        if (null == mAdapter) {
            mAdapter = new RateAdapter();
        }
        mListView.setAdapter(mAdapter);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting both values makes the next reply replace mItems with the first batch
                // instead of appending to it.
                mPageNo = 0;
                mLastTradeTime = 0;
                getRateData(false);
            }
        });

        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // With no more data, only the footer's loading state is cleared, so it does not
                // keep spinning.
                if (mHasMoreData) {
                    mPageNo++;
                    getRateData(false);
                } else {
                    stopLoadMoreRefresh();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Falls back to type 1 when the argument is missing.
        mType = getArguments().getInt(EXTRA_TYPE, 1);
        mLastTradeTime = 0;
        // Only this first load shows the HUD; refresh and load-more rely on the layout's own
        // indicators.
        getRateData(true);
    }

    @Override
    public void onFragmentOnSelect(int position) {
    }

    private void stopRefreshRefresh() {
        if (null != mRefreshLayout)
            mRefreshLayout.setRefreshing(false);
    }

    private void stopLoadMoreRefresh() {
        if (null != mRefreshLayout)
            mRefreshLayout.setLoading(false);
    }

    /**
     * Shows the empty message when there are no rows, including when mItems is still null after a
     * failed first load.
     */
    private void updateEmptyView() {
        if (null == mItems || 0 == mItems.size()) {
            showEmptyDelayed("暂无评价");
        } else {
            dismissEmpty();
        }
    }

    /**
     * Both callbacks stop both indicators whichever gesture started the request, so this one
     * method serves initial load, refresh and load-more.
     */
    private void getRateData(boolean isShowHud) {
        if (isShowHud)
            showHUD();
        HTTPServer.ShopCommentsGet(getActivity(), mLastTradeTime, mType, new JsonSignRspHandler() {
            @Override
            public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
                super.onSignSuccess(statusCode, headers, response);
                Log.d("ShopCommentActivity.getRateData", "onSignSuccess");
                ShopCommentsGetRsp rsp = (ShopCommentsGetRsp) response;
                if (rsp.isSuccess()) {
                    // Example: after a refresh mPageNo is 0, so a 10-item reply replaces the list;
                    // a following load-more sets it to 1, and the next 10 items are appended,
                    // giving 20 rows.
                    if (0 == mPageNo) {
                        mItems = rsp.getComments();
                    } else {
                        for (CommentEntity item : rsp.getComments()) {
                            mItems.add(item);
                        }
                    }
                    // The cursor and flag change only on success, so a failed load-more leaves the
                    // old cursor for the next attempt.
                    mLastTradeTime = rsp.getmLastTradeTime();
                    mHasMoreData = rsp.ismHasMoreData();
                } else {
                    // Error reply: the list and cursor stay unchanged and only the message is
                    // shown.
                    ToastHelper.showShort(rsp.getError());
                }
                stopLoadMoreRefresh();
                stopRefreshRefresh();
                mAdapter.notifyDataSetChanged();

                // Rating figures are pushed to the activity on every signed reply, including
                // unsuccessful ones.
                if (null != mActivity) {
                    mActivity.updateTabRate(rsp.getRate(), rsp.getByrate(), rsp.getMrrate());
                }
                dismissHUD();
                updateEmptyView();

            }

            // Transport or signing failure: no data changes; only the spinners, HUD and empty view
            // are reset.
            @Override
            public void onSignFailure(int statusCode, Header[] headers, Throwable throwable) {
                super.onSignFailure(statusCode, headers, throwable);
                Log.d("ShopCommentActivity.getRateData", "onSigFailure");
                stopLoadMoreRefresh();
                stopRefreshRefresh();
                mAdapter.notifyDataSetChanged();
                dismissHUD();
                updateEmptyView();
            }
        });
    }

    /**
     * Binds mItems to comment rows, reusing inflated views through ViewHolder tags.
     */
    class RateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Treats a list that has not loaded yet as empty, so the ListView can be bound before
            // the first reply.
            return mItems == null ? 0 : mItems.size();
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

            CommentEntity item = mItems.get(position);

            ViewHolder vh;
            if (null == convertView) {
                // Inflated with a null parent, so layout params on the item's root element are not
                // applied.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_comment, null);
                vh = new ViewHolder();
                vh.mImg = (CircleImageView) convertView.findViewById(R.id.item_avatar);
                vh.mRateContent = (TextView) convertView.findViewById(R.id.item_comment);
                vh.mBar = (RatingBar) convertView.findViewById(R.id.item_rank);
                vh.mName = (TextView) convertView.findViewById(R.id.item_nickname);
                vh.mDate = (TextView) convertView.findViewById(R.id.item_comment_date);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            JtangImageHelper.getInstance().loadImageWithUrlAndDefaultImage(item.getAvatar(), vh.mImg, R.drawable.ic_avatar_default);

            String content = item.getComment();
            // Falls back to a placeholder text when the comment is empty; the nickname below does
            // the same.
            vh.mRateContent.setText(StringUtils.isEmpty(content) ? "该用户暂未发表文字评价" : content);
            vh.mBar.setRating(item.getRating());
            // Disabled so the bar only displays the score and cannot be changed by touch.
            vh.mBar.setEnabled(false);
            String name = item.getNickname();
            vh.mName.setText(StringUtils.isEmpty(name) ? "暂无昵称！" : item.getNickname());
            // createtime is treated as a Unix timestamp and shown as a year-month-day string.
            vh.mDate.setText(StringUtils.unixTimestampToYYYYMMDD(item.getCreatetime()));
            return convertView;
        }
    }


    /**
     * Caches a row's child views in the row's tag, so findViewById runs only once per inflated
     * row.
     */
    public static class ViewHolder {
        CircleImageView mImg;
        TextView mRateContent;
        TextView mName;
        RatingBar mBar;
        TextView mDate;
    }
}
