/*
 * Turns the reply of the vacation-period query into two VacationDateEntity values. One comes from
 * the nested "dpperiod" object and one from "vocationperiod", each built from that object's
 * startdate and enddate strings. BaseSignRsp's constructor sees the same JSON first, and a null
 * JSON leaves both fields null.
 */
package com.lorlenor.android.owner.httprsp;

import com.lorlenor.android.owner.entity.VacationDateEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;

import org.json.JSONObject;

/**
 * Description：查询洗车点休假、双倍起始日期 Rsp
 */
public class VacationPeriodGetRsp extends BaseSignRsp {
	private VacationDateEntity dpperiod;
	private VacationDateEntity vocationperiod;

	public VacationPeriodGetRsp(JSONObject jsonObject){
		super(jsonObject);
		if (jsonObject != null){
			// Both entities are created whenever the outer JSON is non-null; dpObj and vocObj go
			// to JsonUtils.jsonString without their own null check.
			JSONObject dpObj = JsonUtils.jsonObject(jsonObject, "dpperiod");
			dpperiod = new VacationDateEntity(
					JsonUtils.jsonString(dpObj, "startdate"),
					JsonUtils.jsonString(dpObj, "enddate"));

			JSONObject vocObj = JsonUtils.jsonObject(jsonObject, "vocationperiod");

			vocationperiod = new VacationDateEntity(
					JsonUtils.jsonString(vocObj, "startdate"),
					JsonUtils.jsonString(vocObj, "enddate"));
		}
	}

	public VacationDateEntity getVocationperiod() {
		return vocationperiod;
	}

	public void setVocationperiod(VacationDateEntity vocationperiod) {
		this.vocationperiod = vocationperiod;
	}

	public VacationDateEntity getDpperiod() {
		return dpperiod;
	}

	public void setDpperiod(VacationDateEntity dpperiod) {
		this.dpperiod = dpperiod;
	}

	@Override
	public String toString() {
		return "VacationPeriodGet{" +
				"dpperiod=" + dpperiod +
				", vocationperiod=" + vocationperiod +
				'}';
	}
}
