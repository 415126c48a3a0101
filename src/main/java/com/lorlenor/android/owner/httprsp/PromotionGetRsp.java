/*
 * Parses a promotions array into PromotionEntity items. The pic, desc and link values are read
 * with strict getters; validstart, validend and weight go through the lenient JsonUtils readers.
 */
package com.lorlenor.android.owner.httprsp;

import com.lorlenor.android.owner.entity.PromotionEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionGetRsp extends BaseSignRsp {

	private ArrayList<PromotionEntity> promotions = null;

	public PromotionGetRsp(JSONObject result) {

		super(result);
		if (result != null) {

			try {
				// Strict getters are used here, so a missing promotions array, or a missing pic,
				// desc or link in any item, throws JSONException. The catch then sets the whole
				// list to null rather than keeping the items parsed so far.
				JSONArray datas = result.getJSONArray("promotions");
				promotions = new ArrayList<PromotionEntity>();
				for (int i = 0; i < datas.length(); i++) {
					JSONObject item = (JSONObject) datas.get(i);
					promotions.add(new PromotionEntity(item.getString("pic"), item.getString("desc"), item.getString("link"), JsonUtils
							                                   .jsonString(item, "validstart"), JsonUtils
							                                   .jsonString(item, "validend"), JsonUtils
							                                   .jsonInt(item, "weight")));

				}
				promotions.trimToSize();
			} catch (JSONException e) {
				e.printStackTrace();
				promotions = null;
			}

		}
	}

	public ArrayList<PromotionEntity> getPromotions() {
		return promotions;
	}

	public void setPromotions(ArrayList<PromotionEntity> promotions) {
		this.promotions = promotions;
	}

	@Override
	public String toString() {
		return "SystemPromotionGet [promotions=" + promotions + "]";
	}

}
