/*
 * Parses one page of cash applications into CashApplyEntity items and sets paging state. A page of
 * exactly ten marks more data and stores the last item's applytime as mLastTradeTime.
 */
package com.lorlenor.android.owner.httprsp;

import com.lorlenor.android.owner.entity.CashApplyEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopApplyCashGetRsp extends BaseSignRsp {

	private ArrayList<CashApplyEntity> cashapplys = null;

	private long mLastTradeTime = 0;  // 最后一条记录的申请时间(分页使用)

	private boolean mHasMoreData = false;

	public ShopApplyCashGetRsp(JSONObject result) {

		super(result);
		if (result != null) {
			JSONArray datas = JsonUtils.jsonArray(result, "cashapplys");

			cashapplys = new ArrayList<CashApplyEntity>();
			for (int i = 0; datas != null && i < datas.length(); i++) {
				JSONObject item = JsonUtils.jsonArrayGet(datas, i);
				// The third constructor argument is always 0L and is not read from the JSON.
				// applytime, applymoney, status, remark and latelytime come from each item.
				cashapplys.add(new CashApplyEntity(JsonUtils.jsonLong(item, "applytime"), JsonUtils
						                                   .jsonDouble(item, "applymoney"), 0L, JsonUtils.jsonInt(item, "status"), JsonUtils
						                                   .jsonString(item, "remark"), JsonUtils
						                                   .jsonString(item, "latelytime")));
			}
			cashapplys.trimToSize();

			// For example, 10 items sets mLastTradeTime to the applytime of item 9, while 4 items
			// leaves it at 0 with mHasMoreData false.
			if (cashapplys.size() == 10) {
				mLastTradeTime = cashapplys.get(cashapplys.size() - 1).getApplytime();
				mHasMoreData = true;
			} else {
				mHasMoreData = false;
			}
		}
	}

	public ArrayList<CashApplyEntity> getCashapplys() {
		return cashapplys;
	}

	public void setCashapplys(ArrayList<CashApplyEntity> cashapplys) {
		this.cashapplys = cashapplys;
	}

	public long getmLastTradeTime() {
		return mLastTradeTime;
	}

	public boolean ismHasMoreData() {
		return mHasMoreData;
	}

	@Override
	public String toString() {
		return "ShopApplyCashGetRsp{" +
				"cashapplys=" + cashapplys +
				'}';
	}
}
