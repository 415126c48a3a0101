/*
 * Parses a summary response made of a total amount, today's order count and amount, and an orders
 * array turned into ServiceOrderEntity items through JsonUtils. The constructor does all the
 * parsing; the getters and setters only expose or replace its results.
 */
package com.lorlenor.android.owner.httprsp;

import com.lorlenor.android.owner.entity.ServiceOrderEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexGetRsp extends BaseSignRsp {

	private double                    amount;
	private int                       todayOrder;
	private double                    todayAmount;
	/**
	 * Stays null when result is null; otherwise it holds one entry per element of the orders
	 * array, so an empty array gives an empty list.
	 */
	private ArrayList<ServiceOrderEntity> orders = null;

	public IndexGetRsp(JSONObject result) {

		super(result);

		if (result != null) {
			amount = JsonUtils.jsonDouble(result, "amount");
			// The JSON keys are all lowercase (todayorder, todayamount) while the fields are
			// camel-cased.
			todayOrder = JsonUtils.jsonInt(result, "todayorder");
			todayAmount = JsonUtils.jsonDouble(result, "todayamount");

			orders = new ArrayList<ServiceOrderEntity>();
			JSONArray datas = JsonUtils.jsonArray(result, "orders");
			for (int i = 0; i < datas.length(); i++) {
				JSONObject object = JsonUtils.jsonArrayGet(datas, i);
				// Each order reads seven keys. A key missing from one element gives that field's
				// default (0 or null) and does not drop the element.
				orders.add(new ServiceOrderEntity(JsonUtils.jsonInt(object, "oid"), JsonUtils.jsonString(object, "licencenumber"), JsonUtils
				                                          .jsonString(object, "carbrand"), JsonUtils
				                                          .jsonString(object, "servicename"), JsonUtils
				                                          .jsonDouble(object, "serviceprice"), JsonUtils
				                                          .jsonString(object, "phone"), JsonUtils.jsonLong(object, "txtime")));
			}
			// Shrinks capacity to the parsed count, e.g. 3 orders leaves a backing array of 3.
			orders.trimToSize();
		}
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getTodayOrder() {
		return todayOrder;
	}

	public void setTodayOrder(int todayOrder) {
		this.todayOrder = todayOrder;
	}

	public double getTodayAmout() {
		return todayAmount;
	}

	public void setTodayAmout(double todayAmout) {
		this.todayAmount = todayAmout;
	}

	public ArrayList<ServiceOrderEntity> getOrders() {
		return orders;
	}

	public void setOrders(ArrayList<ServiceOrderEntity> orders) {
		this.orders = orders;
	}

	@Override
	public String toString() {
		return "IndexGetRsp{" +
				"amount=" + amount +
				", todayOrder=" + todayOrder +
				", todayAmout=" + todayAmount +
				", orders=" + orders +
				'}';
	}
}
