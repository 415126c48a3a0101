/*
 * Shows a paged list of award records from the server, with pull-to-refresh at the top and
 * load-more at the bottom. onCreate sets up the title and list, then asks for the first page with
 * a progress HUD. Refresh resets the page counter, and load-more advances it only while the last
 * successful reply reported more data. Each reply's callback replaces or extends mAwards, updates
 * the empty view, stops both indicators and notifies the adapter, which reads mAwards directly for
 * every row. mPageNo and mHasMoreData are shared between the listeners and the callbacks, and a
 * failed later page rolls mPageNo back.
 */
package com.lorlenor.android.owner.ui.reward;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.entity.AwardEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httprsp.ShopAwardHistoryRsp;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseActivity;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.utils.StringUtils;

import java.util.ArrayList;

import org.apache.http.Header;

import tonpeWidget.RefreshLayout;

/**
 * 累计奖励，奖励列表
 *
 */
public class AccumRewardActivity extends BaseActivity {

    private RefreshLayout mRefresh;
    private ListView mListView;
    private RewardAdapter mAdapter;
    private ArrayList< AwardEntity > mAwards= null;
    /**
     * Local page index; 0 always means the first page, whose reply replaces the whole list instead
     * of appending.
     */
    private int mPageNo = 0; //服务器接口从1开始计数
    /**
     * Set only from successful replies, so a load-more before the first success just stops the
     * footer indicator.
     */
    private boolean mHasMoreData = false;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_accumulate_reward );
        initTitle();
        initListView();
        // Only this initial load shows the HUD; refresh and load-more rely on the RefreshLayout
        // indicators instead.
        getAwardHistoryData( true );
    }

    private void initTitle() {
        // getStringExtra may return null; TextUtils.isEmpty treats null and "" alike, so in both
        // cases the layout's own title text is kept.
        String nm = "" ;
        if ( getIntent() != null ) {
            nm = getIntent().getStringExtra( "titleName" );
        }
        if ( !TextUtils.isEmpty( nm)) {
            (( TextView )findViewById( R.id.top_title )).setText( nm );
        }
        findViewById( R.id.top_back ).setVisibility( View.VISIBLE );
        findViewById( R.id.top_back ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                finish();
            }
        } );
    }

    private void initListView() {
        mListView = (ListView) findViewById( R.id.list );
        mRefresh = ( RefreshLayout )findViewById( R.id.accum_reward_refresh );
        mRefresh.setFooterView( this, mListView, R.layout.listview_footer );

        if ( mAdapter == null ) {
            mAdapter = new RewardAdapter();
        }
        mListView.setAdapter( mAdapter );

        mRefresh.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the response replace mAwards instead of appending to it.
                mPageNo = 0 ;
                getAwardHistoryData( false );
            }
        } );

        mRefresh.setOnLoadListener( new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Without more data no request is made and mPageNo stays put, so repeated pulls at
                // the bottom cost nothing.
                if ( mHasMoreData ) {
                    mPageNo ++;
                    getAwardHistoryData( false );
                } else {
                    stopLoadMore();
                }
            }
        } );
    }

    private void stopRefresh() {
        if ( mRefresh != null ) {
            mRefresh.setRefreshing( false );
        }
    }

    private void stopLoadMore() {
        if ( mRefresh != null ) {
            mRefresh.setLoading( false );
        }
    }

    private void updateEmptyView() {
        // A null list (no successful reply yet) and an empty page 0 both count as empty and show
        // the placeholder.
        if ( mAwards == null || mAwards.size() == 0 ) {
            showEmptyDelayed( "暂无奖励" );
        } else {
            dismissEmpty();
        }
    }

    private void getAwardHistoryData( boolean isShow ) {
        if ( isShow ) {
            showHUD();
        }

        // For example, mPageNo 2 requests server page 3. The reply is placed by the page it asked
        // for, even if mPageNo changes meanwhile.
        final int pageNo = mPageNo;
        HTTPServer.ShopAwardHistory( this, pageNo + 1, new JsonSignRspHandler() {
            @Override
            public void onSignSuccess( int statusCode, Header[] headers, BaseSignRsp response ) {
                super.onSignSuccess( statusCode, headers, response );
                ShopAwardHistoryRsp rsp = ( ShopAwardHistoryRsp ) response;
                if ( rsp.isSuccess() ) {
                    // Appending to later pages assumes an earlier page-0 response has already set
                    // mAwards.
                    if ( pageNo == 0 ) {
                        mAwards = rsp.getAwardlist();
                    } else {
                         for (AwardEntity entity : rsp.getAwardlist()) {
                             mAwards.add( entity );
                         }
                    }
                    mHasMoreData = rsp.ismIsHasMoreData();
                } else {
                    ToastHelper.showShort( rsp.getError());
                    // A failed page is asked for again by the next load-more.
                    if ( pageNo > 0 && mPageNo == pageNo ) {
                        mPageNo --;
                    }
                }

                // These steps run after both success and error replies, so the indicators are
                // stopped and the empty view reflects whatever mAwards now holds.
                updateEmptyView();
                stopRefresh();
                stopLoadMore();
                mAdapter.notifyDataSetChanged();
                dismissHUD();
            }

            @Override
            public void onSignFailure( int statusCode, Header[] headers, Throwable throwable ) {
                super.onSignFailure( statusCode, headers, throwable );
                // A network failure leaves mAwards unchanged and applies the same rollback as an
                // error reply, e.g. a failed request for page 3 returns mPageNo from 2 to 1.
                if ( pageNo > 0 && mPageNo == pageNo ) {
                    mPageNo --;
                }
                stopRefresh();
                stopLoadMore();
                dismissHUD();
                updateEmptyView();
            }
        } );
    }

    /**
     * Row positions index straight into mAwards, so rows follow the order in which pages arrived.
     */
    class RewardAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // mAwards stays null until the first successful response, so the list shows no rows
            // until then.
            return mAwards == null ? 0 : mAwards.size();
        }

        @Override
        public Object getItem( int position ) {
            // Returns the position, not the entity; getView reads mAwards directly.
            return position;
        }

        @Override
        public long getItemId( int position ) {
            return position;
        }

        @Override
        public View getView( final int position, View convertView, ViewGroup parent ) {
            ViewHolder vh;
            // A row view is inflated only when the list has none to reuse; its TextViews are
            // looked up once and cached in a ViewHolder stored as the view's tag.
            if ( convertView == null ) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate( R.layout.item_reward_record, null );
                vh.mPhone = ( TextView ) convertView.findViewById( R.id.reward_phone ) ;
                vh.mAwardFrom = ( TextView ) convertView.findViewById( R.id.reward_award_from );
                vh.mState = ( TextView ) convertView.findViewById( R.id.reward_state );
                vh.mAwardTime = ( TextView ) convertView.findViewById( R.id.reward_award_time );
                vh.mAwardMoney = ( TextView ) convertView.findViewById( R.id.reward_award_money );
                convertView.setTag( vh );
            } else {
                // Reused row views carry the holder set when they were first inflated, so no
                // lookups repeat.
                vh = ( ViewHolder ) convertView.getTag();
            }

            vh.mPhone.setText( mAwards.get( position).getPhone());
            vh.mAwardFrom.setText( mAwards.get( position ).getAwardfromStr() );
            vh.mState.setText( mAwards.get( position ).getStatusdesc());
            // awardtime is handed to the converter as a Unix timestamp and shown as a date and
            // minute.
            vh.mAwardTime.setText( StringUtils.unixTimestampToYYYYMMDDHHMM( mAwards.get( position ).getAwardtime()));
            vh.mAwardMoney.setText( mAwards.get( position ).getDetaildesc());
            return convertView;
        }
    }

    /**
     * Holds the five TextViews of one row so getView can fill a recycled row without calling
     * findViewById again.
     */
    public static class ViewHolder {
        TextView mPhone ;
        TextView mAwardFrom ;
        TextView mState ;
        TextView mAwardTime ;
        TextView mAwardMoney ;
    }
}
