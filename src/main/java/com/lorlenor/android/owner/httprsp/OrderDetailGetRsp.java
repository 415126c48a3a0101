/*
 * Parses an order-detail response by flattening its single nested order object into one
 * ServiceOrderEntity. The entity is built through its long constructor, which takes fifteen values
 * read from that object.
 */
package com.lorlenor.android.owner.httprsp;

import com.lorlenor.android.owner.entity.ServiceOrderEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;

import org.json.JSONObject;

public class OrderDetailGetRsp extends BaseSignRsp {

	private ServiceOrderEntity order = null;

	public OrderDetailGetRsp(JSONObject result) {

		super(result);
		if (result != null) {
			JSONObject object = JsonUtils.jsonObject(result, "order");

			// ratetime兼容
			long tempRateTime = 0;
			// ratetime is read raw and checked by runtime type, because the JSON parser yields
			// Integer for whole numbers that fit an int and Long for larger ones. Any other
			// outcome, including a missing key or a JSON null, leaves 0.
			Object temp = JsonUtils.jsonJavaObject(object, "ratetime");
			if (temp instanceof Long) {
				tempRateTime = (Long) temp;
			} else if (temp instanceof Integer) {
				tempRateTime = (Integer) temp;
			}

			// The argument order must match the ServiceOrderEntity constructor exactly. Several
			// neighbouring arguments share a type (strings, doubles), so swapping two of them
			// would still compile.
			order = new ServiceOrderEntity(JsonUtils.jsonString(object, "licencenumber"), JsonUtils.jsonString(object, "carbrand"), JsonUtils
					                               .jsonInt(object, "paychannel"), JsonUtils.jsonLong(object, "txtime"), JsonUtils.jsonInt(object, "rating"), JsonUtils
					                               .jsonString(object, "comment"), tempRateTime,
					JsonUtils.jsonString(object, "servicename"), JsonUtils.jsonDouble(object, "serviceprice"), JsonUtils
							.jsonDouble(object, "paaamount"),

					JsonUtils.jsonString(object, "avatar"), JsonUtils.jsonDouble(object, "allowance"), JsonUtils.jsonString(object, "nickname"), JsonUtils
							.jsonString(object, "phone"), JsonUtils.jsonString(object, "paydesc"));

		}
	}

	public ServiceOrderEntity getOrder() {
		return order;
	}

	public void setOrder(ServiceOrderEntity order) {
		this.order = order;
	}

	@Override
	public String toString() {
		return "OrderDetailGetRsp{" +
				"order=" + order +
				'}';
	}
}
