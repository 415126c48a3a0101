/*
 * Parses one page of orders and derives paging state from it. A full page of ten sets mHasMoreData
 * and records the last order's txtime as mLastTradeTime, which can be sent to request the next
 * page. Parsing happens once in the constructor; callers read the list and the two paging values
 * afterwards.
 */
package com.lorlenor.android.owner.httprsp;

import com.lorlenor.android.owner.entity.ServiceOrderEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderGetBytradetimeRsp extends BaseSignRsp {

	private ArrayList<ServiceOrderEntity> orders         = null;
	private long                          mLastTradeTime = 0;                                                                                      // 最后一条纪录的交易时间
	private boolean                       mHasMoreData   = false;                                                                                  // 是否有下一页

	public OrderGetBytradetimeRsp(JSONObject result) {

		super(result);
		if (result != null) {
			orders = new ArrayList<ServiceOrderEntity>();
			JSONArray datas = JsonUtils.jsonArray(result, "orders");
			// The null check in the loop condition lets a missing orders array yield an empty
			// list.
			for (int i = 0; datas != null && i < datas.length(); i++) {
				JSONObject object = JsonUtils.jsonArrayGet(datas, i);

				orders.add(new ServiceOrderEntity(JsonUtils.jsonInt(object, "oid"), JsonUtils.jsonString(object, "licencenumber"), JsonUtils
						                                  .jsonString(object, "carbrand"), JsonUtils.jsonString(object, "servicename"), JsonUtils
						                                  .jsonDouble(object, "serviceprice"), JsonUtils
						                                  .jsonString(object, "phone"), JsonUtils.jsonLong(object, "txtime")));

			}
			orders.trimToSize();

			// Exactly ten means another page may exist. For example, 10 orders gives mHasMoreData
			// true and mLastTradeTime from index 9, while 7 orders gives false and mLastTradeTime
			// stays 0.
			if (orders.size() == 10) {// 每页10条
				mHasMoreData = true;
				mLastTradeTime = orders.get(9).getTxtime();
			} else {
				mHasMoreData = false;
			}
		}
	}

	public ArrayList<ServiceOrderEntity> getOrders() {
		return orders;
	}

	public void setOrders(ArrayList<ServiceOrderEntity> orders) {
		this.orders = orders;
	}

	public long getmLastTradeTime() {
		return mLastTradeTime;
	}

	public void setmLastTradeTime(long mLastTradeTime) {
		this.mLastTradeTime = mLastTradeTime;
	}

	public boolean ismHasMoreData() {
		return mHasMoreData;
	}

	public void setmHasMoreData(boolean mHasMoreData) {
		this.mHasMoreData = mHasMoreData;
	}

	@Override
	public String toString() {
		return "OrderGetBytradetimeRsp{" +
				"orders=" + orders +
				", mLastTradeTime=" + mLastTradeTime +
				", mHasMoreData=" + mHasMoreData +
				'}';
	}
}
