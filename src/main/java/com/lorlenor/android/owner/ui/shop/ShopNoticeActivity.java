/*
 * Shows the shop's announcements in a plain list. getNotice requests them once in onCreate,
 * appends each returned MessageEntity to mDatas and refreshes MessageAdapter, which renders only
 * each entry's message text. After every response, success or failure, updateEmptyView switches
 * between the list and a delayed empty placeholder.
 */
package com.lorlenor.android.owner.ui.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.entity.MessageEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httprsp.ShopAnnounceGetRsp;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseActivity;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.utils.JtangLog.Log;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 店铺公告
 */
public class ShopNoticeActivity extends BaseActivity {
	private ListView mListView;
	private MessageAdapter mAdapter;
	private ArrayList<MessageEntity> mDatas = null;
	private ImageView mTopback;
	private TextView mTopTitle;
	/**
	 * Passed as the time argument of the announcement request. Nothing in this class assigns it,
	 * so it stays at 0.
	 */
	private long mCommitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_notice);
		initView();
		getNotice();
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

	private void initView() {
		mTopTitle = (TextView) findViewById(R.id.top_title);
		mTopTitle.setText("公告");
		mTopback = (ImageView) findViewById(R.id.top_back);
		mTopback.setVisibility(View.VISIBLE);
		mTopback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.list);
		if (mAdapter == null)
			mAdapter = new MessageAdapter();
		mListView.setAdapter(mAdapter);
		// Creating the list before any response arrives lets getCount and updateEmptyView see an
		// empty list rather than null.
		initData();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	private void initData() {
		if (mDatas == null)
			mDatas = new ArrayList<MessageEntity>();
	}

	private void getNotice() {
		HTTPServer.ShopAnnounceGet(this, mCommitTime, new JsonSignRspHandler() {
			@Override
			public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
				super.onSignSuccess(statusCode, headers, response);
				if (response.isSuccess()) {
					Log.d("announce", "announceGetSuccess");
					ShopAnnounceGetRsp rsp = (ShopAnnounceGetRsp) response;
					// Items are appended rather than replacing earlier ones, so calling getNotice
					// again without clearing mDatas would list them twice.
					if (mDatas == null)
						mDatas = new ArrayList<MessageEntity>();
					for (MessageEntity item : rsp.getAnnounce()) {
						mDatas.add(item);
					}
					mAdapter.notifyDataSetChanged();
					Log.d("announce", "announceGetFinish");
				} else
					ToastHelper.showShort(response.getError());
				// Runs for both a successful response and a business error, so an error with no
				// data still shows the empty placeholder.
				updateEmptyView();
			}

			@Override
			public void onSignFailure(int statusCode, Header[] headers, Throwable throwable) {
				super.onSignFailure(statusCode, headers, throwable);
				updateEmptyView();
			}
		});
	}

	private void updateEmptyView() {
		// A null list and a list of size zero both count as empty.
		if (mDatas == null || mDatas.size() == 0)
			showEmptyDelayed("暂无公告");
		else
			dismissEmpty();
	}

	/**
	 * Reads mDatas directly, so it must be notified after each change to that list.
	 */
	class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public Object getItem(int index) {
			return null;
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public View getView(int index, View view, ViewGroup viewgroup) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag instead of looking up the text
			// view again.
			if (view == null) {
				holder = new ViewHolder();
				// The row is inflated without a parent, so root layout params from the item XML
				// are not applied.
				view = LayoutInflater.from(viewgroup.getContext()).inflate(
						R.layout.item_shop_message, null);
				holder.mMessage = (TextView) view.findViewById(R.id.shop_message_info);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.mMessage.setText(mDatas.get(index).getMessage());
			return view;
		}

	}

	public static class ViewHolder {
		public TextView mDate;
		public TextView mMessage;
	}
}
