/*
 * Parses an announcements array into MessageEntity items, each built from id, content and
 * committime.
 */
package com.lorlenor.android.owner.httprsp;

import com.lorlenor.android.owner.entity.MessageEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopAnnounceGetRsp extends BaseSignRsp {

	/**
	 * Package-private, and null until a non-null result is parsed; after that it is a list, empty
	 * when the announcements array is missing.
	 */
	ArrayList<MessageEntity> announce = null;

	public ShopAnnounceGetRsp(JSONObject result) {

		super(result);
		if (result != null) {

			JSONArray datas = JsonUtils.jsonArray(result, "announcements");
			announce = new ArrayList<MessageEntity>();
			for (int i = 0; datas != null && i < datas.length(); i++) {
				JSONObject item = JsonUtils.jsonArrayGet(datas, i);

				announce.add(new MessageEntity(JsonUtils.jsonInt(item, "id"), JsonUtils.jsonString(item, "content"), JsonUtils.jsonLong(item, "committime")));

			}
			announce.trimToSize();

		}
	}

	public ArrayList<MessageEntity> getAnnounce() {
		return announce;
	}

	public void setAnnounce(ArrayList<MessageEntity> announce) {
		this.announce = announce;
	}

	@Override
	public String toString() {
		return "ShopAnnounceGetRsp{" + "announce=" + announce + '}';
	}
}
