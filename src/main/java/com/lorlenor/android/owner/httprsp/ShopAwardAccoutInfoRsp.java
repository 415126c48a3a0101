/*
 * Parses an award-account response: three money totals, an info text, an awardurl and an awardlist
 * array of AwardEntity items. The totals are read as raw values and widened by runtime type, so
 * whole numbers and decimals both land in double fields. List items use the lenient JsonUtils
 * readers.
 */
package com.lorlenor.android.owner.httprsp;

import com.lorlenor.android.owner.entity.AwardEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopAwardAccoutInfoRsp extends BaseSignRsp {

	private double                    totalAward; // 累计赚取
	private double                    pickedCash; // 累计提现(已发放的总额)
	private double                    cash;       // 可提现
	private String                    moreinfo   = null; // 详情说明
	private String                    awardurl;
	private ArrayList<AwardEntity> awardlist; // 奖励列表

	public ShopAwardAccoutInfoRsp(JSONObject result) {

		super(result);

		if (result != null) {

			awardurl = JsonUtils.jsonString(result, "awardurl");

			// jsonJavaObject returns the value unconverted. The JSON parser gives Integer or Long
			// for whole numbers such as 120 and Double for 120.5, so each branch widens its type
			// to double. A string, a JSON null or a missing key matches no branch and leaves 0.
			Object res = JsonUtils.jsonJavaObject(result, "totalaward");
			if (res != null && res instanceof Double) {
				totalAward = (Double) res;
			} else if (res != null && res instanceof Integer) {
				totalAward = (Integer) res;
			} else if (res != null && res instanceof Long) {
				totalAward = (Long) res;
			}

			// Same type branching as totalaward; for example, 35 arrives as an Integer and becomes
			// 35.0.
			res = JsonUtils.jsonJavaObject(result, "pickedcash");
			if (res != null && res instanceof Double) {
				pickedCash = (Double) res;
			} else if (res != null && res instanceof Integer) {
				pickedCash = (Integer) res;
			} else if (res != null && res instanceof Long) {
				pickedCash = (Long) res;
			}

			// Same rule again: a quoted number such as "35" is a String, matches no branch and
			// leaves cash at 0.
			res = JsonUtils.jsonJavaObject(result, "cash");
			if (res != null && res instanceof Double) {
				cash = (Double) res;
			} else if (res != null && res instanceof Integer) {
				cash = (Integer) res;
			} else if (res != null && res instanceof Long) {
				cash = (Long) res;
			}

			moreinfo = JsonUtils.jsonString(result, "moreinfo");

			awardlist = new ArrayList<AwardEntity>();
			JSONArray datas = JsonUtils.jsonArray(result, "awardlist");
			// The null check lets a missing awardlist give an empty list. Each item maps eight
			// keys in the order the AwardEntity constructor expects.
			for (int i = 0; datas != null && i < datas.length(); i++) {
				JSONObject item = JsonUtils.jsonArrayGet(datas, i);
				awardlist.add(new AwardEntity(JsonUtils.jsonInt(item, "awardfrom"), JsonUtils.jsonDouble(item, "awardmoney"), JsonUtils
						                              .jsonLong(item, "awardtime"), JsonUtils.jsonString(item, "phone"), JsonUtils
						                              .jsonInt(item, "status"), JsonUtils.jsonString(item, "failurereason"), JsonUtils
						                              .jsonString(item, "statusdesc"), JsonUtils.jsonString(item, "detaildesc")));
			}
			awardlist.trimToSize();

		}

	}

	public double getTotalAward() {
		return totalAward;
	}

	public void setTotalAward(double totalAward) {
		this.totalAward = totalAward;
	}

	public double getPickedCash() {
		return pickedCash;
	}

	public void setPickedCash(double pickedCash) {
		this.pickedCash = pickedCash;
	}

	public ArrayList<AwardEntity> getAwardlist() {
		return awardlist;
	}

	public void setAwardlist(ArrayList<AwardEntity> awardlist) {
		this.awardlist = awardlist;
	}

	public String getMoreinfo() {
		return moreinfo;
	}

	public void setMoreinfo(String moreinfo) {
		this.moreinfo = moreinfo;
	}

	public double getCash() {
		return cash;
	}

	public void setCash(double cash) {
		this.cash = cash;
	}

	public String getAwardurl() {
		return awardurl;
	}

	public void setAwardurl(String awardurl) {
		this.awardurl = awardurl;
	}

	@Override
	public String toString() {
		return "ShopAwardAccoutInfoRsp{" +
				"totalAward=" + totalAward +
				", pickedCash=" + pickedCash +
				", cash=" + cash +
				", moreinfo='" + moreinfo + '\'' +
				", awardurl='" + awardurl + '\'' +
				", awardlist=" + awardlist +
				'}';
	}
}
