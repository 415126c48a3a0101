/*
 * Holds five income totals read as doubles from the top level of a signed response: total service,
 * total allowance, weekly allowance, allowance and used allowance. The constructor reads each one
 * once. After that the setters and getters only store and return, and no value is derived from
 * another. With a null response all five stay 0.0.
 */
package com.lorlenor.android.owner.httprsp;

import com.lorlenor.android.owner.http.BaseSignRsp;

import org.json.JSONObject;

public class ShopTotalincomGetRsp extends BaseSignRsp {

    private double totalservice;//总营业额
    /**
     * Stored as read, and the class computes nothing from it or from the other totals.
     */
    private double totalallowance;//总收益补贴,为呼叫服务费+购物 和总的收益补贴
    private double weekallowance;//周收益
    private double allowance;//收益补贴
    private double usedallowance;//已提取收益

    public ShopTotalincomGetRsp(JSONObject result) {
        super(result);

        // Every field is a direct copy of the key with the same name, and nothing is converted.
        if(result!= null){
            this.totalservice = JsonUtils.jsonDouble(result, "totalservice");
            this.totalallowance = JsonUtils.jsonDouble(result, "totalallowance");
            this.weekallowance = JsonUtils.jsonDouble(result,"weekallowance");
            this.allowance = JsonUtils.jsonDouble(result,"allowance");
            this.usedallowance = JsonUtils.jsonDouble(result,"usedallowance");
        }
    }

    public double getTotalservice() {
        return totalservice;
    }

    public void setTotalservice(double totalservice) {
        this.totalservice = totalservice;
    }

    public double getTotalallowance() {
        return totalallowance;
    }

    public void setTotalallowance(double totalallowance) {
        this.totalallowance = totalallowance;
    }

    public double getWeekallowance() {
        return weekallowance;
    }

    public void setWeekallowance(double weekallowance) {
        this.weekallowance = weekallowance;
    }

    public double getAllowance() {
        return allowance;
    }

    public void setAllowance(double allowance) {
        this.allowance = allowance;
    }

    /**
     * Returns the stored value, which is independent of allowance; nothing is subtracted here.
     */
    public double getUsedallowance() {
        return usedallowance;
    }

    public void setUsedallowance(double usedallowance) {
        this.usedallowance = usedallowance;
    }

    @Override
    public String toString() {
        // Prints the stored totals as they are, in the same order they were read.
        return "ShopTotalincomGetRsp{" +
                "totalservice=" + totalservice +
                ", totalallowance=" + totalallowance +
                ", weekallowance=" + weekallowance +
                ", allowance=" + allowance +
                ", usedallowance=" + usedallowance +
                '}';
    }
}
