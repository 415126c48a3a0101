/*
 * Parses a page of award cash applications into AwardCashApplyEntity items and flags whether
 * another page may follow. Unlike the other paged responses in this package, it keeps no last-item
 * time, only the flag.
 */
package com.lorlenor.android.owner.httprsp;

import com.lorlenor.android.owner.entity.AwardCashApplyEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopAwardCashApplyRsp extends BaseSignRsp {

	private ArrayList<AwardCashApplyEntity> list;

	private boolean mHasMoreDatas;

	public ShopAwardCashApplyRsp(JSONObject result) {

		super(result);
		if (result != null) {

			list = new ArrayList<AwardCashApplyEntity>();
			JSONArray datas = JsonUtils.jsonArray(result, "list");
			for (int i = 0; i < datas.length(); i++) {
				JSONObject item = JsonUtils.jsonArrayGet(datas, i);
				// Each item maps applymoney, cashcard, committime, openaccount, remark and status
				// in that constructor order; missing keys give 0 or null.
				list.add(new AwardCashApplyEntity(JsonUtils.jsonDouble(item, "applymoney"), JsonUtils.jsonString(item, "cashcard"), JsonUtils
						                                  .jsonLong(item, "committime"), JsonUtils.jsonString(item, "openaccount"), JsonUtils
						                                  .jsonString(item, "remark"), JsonUtils.jsonInt(item, "status")));
			}
			list.trimToSize();

			// A full page of ten sets the flag, e.g. 10 items gives true and 9 gives false.
			if (list.size() == 10) {
				mHasMoreDatas = true;
			} else {
				mHasMoreDatas = false;
			}
		}
	}

	public ArrayList<AwardCashApplyEntity> getList() {
		return list;
	}

	public void setList(ArrayList<AwardCashApplyEntity> list) {
		this.list = list;
	}

	public boolean ismHasMoreDatas() {
		return mHasMoreDatas;
	}

	public void setmHasMoreDatas(boolean mHasMoreDatas) {
		this.mHasMoreDatas = mHasMoreDatas;
	}

	@Override
	public String toString() {
		return "ShopAwardCashApplyRsp{" +
				"list=" + list +
				", mHasMoreDatas=" + mHasMoreDatas +
				'}';
	}
}
