/*
 * Parses the reply to the vacation and double-price status query. The status, doublepricetip,
 * statusdesc and doubleopen fields are copied straight from the JSON, and two flags decide whether
 * date ranges are built. Unlike the period query, these dates sit at the top level under dp and v
 * keys, and each VacationDateEntity also carries its flag. A null JSON leaves the int fields at 0
 * and the other fields null.
 */
package com.lorlenor.android.owner.httprsp;

import com.lorlenor.android.owner.entity.VacationDateEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;

import org.json.JSONObject;

/**
 * Description：休假、双倍申请状态 Rsp
 */
public class VacationStatusGetRsp extends BaseSignRsp {

	private int status;
	private VacationDateEntity dpperiod;
	private VacationDateEntity vocationperiod;
	private String doublepricetip;
	private String statusdesc;
	private int doubleopen;
	private  int dpFlag;
	private  int vocationFlag;

	public VacationStatusGetRsp(JSONObject jsonObject){
		super(jsonObject);
		if (jsonObject != null){
			status = JsonUtils.jsonInt(jsonObject, "status");

			doublepricetip = JsonUtils.jsonString(jsonObject, "doublepricetip");
			statusdesc = JsonUtils.jsonString(jsonObject, "statusdesc");
			doubleopen = JsonUtils.jsonInt(jsonObject, "doubleopen");

			// Flags are read from the keys "doublepriceflag" and "voationflag" and kept exactly as
			// read, whatever their value.
			dpFlag = JsonUtils.jsonInt(jsonObject, "doublepriceflag");
			vocationFlag = JsonUtils.jsonInt(jsonObject, "voationflag");

			// A period is built only when its flag equals 1; for any other value the matching
			// field stays null, so callers of getDpperiod and getVocationperiod must handle null.
			if(dpFlag == 1){
				dpperiod = new VacationDateEntity(
						JsonUtils.jsonString(jsonObject, "dpstartdate"),
						JsonUtils.jsonString(jsonObject, "dpenddate"), dpFlag);
			}
			if(vocationFlag == 1){
				vocationperiod = new VacationDateEntity(
						JsonUtils.jsonString(jsonObject, "vstartdate"),
						JsonUtils.jsonString(jsonObject, "venddate"), vocationFlag);
			}
		}
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public VacationDateEntity getDpperiod() {
		return dpperiod;
	}

	public void setDpperiod(VacationDateEntity dpperiod) {
		this.dpperiod = dpperiod;
	}

	public VacationDateEntity getVocationperiod() {
		return vocationperiod;
	}

	public void setVocationperiod(VacationDateEntity vocationperiod) {
		this.vocationperiod = vocationperiod;
	}

	public String getDoublepricetip() {
		return doublepricetip;
	}

	public void setDoublepricetip(String doublepricetip) {
		this.doublepricetip = doublepricetip;
	}

	public String getStatusdesc() {
		return statusdesc;
	}

	public void setStatusdesc(String statusdesc) {
		this.statusdesc = statusdesc;
	}

	public int getDoubleopen() {
		return doubleopen;
	}

	public void setDoubleopen(int doubleopen) {
		this.doubleopen = doubleopen;
	}

	public int getDpFlag() {
		return dpFlag;
	}

	public void setDpFlag(int dpFlag) {
		this.dpFlag = dpFlag;
	}

	public int getVocationFlag() {
		return vocationFlag;
	}

	public void setVocationFlag(int vocationFlag) {
		this.vocationFlag = vocationFlag;
	}

	@Override
	public String toString() {
		return "VacationStatusGetRsp{" +
				"status=" + status +
				", dpperiod=" + dpperiod +
				", vocationperiod=" + vocationperiod +
				", doublepricetip='" + doublepricetip + '\'' +
				", statusdesc='" + statusdesc + '\'' +
				", doubleopen=" + doubleopen +
				", dpFlag=" + dpFlag +
				", vocationFlag=" + vocationFlag +
				'}';
	}
}
