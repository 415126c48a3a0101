/*
 * Holds a shop's dashboard figures read from a signed response: a name, a balance, a rate, income,
 * cash, a reserved phone number and two integer flags. All parsing happens in the constructor, and
 * with a null response every field keeps its default. The rate is the only value read as a raw
 * object, so it may be an integer or a decimal in the JSON.
 */
package com.lorlenor.android.owner.httprsp;

import com.lorlenor.android.owner.http.BaseSignRsp;

import org.json.JSONObject;

public class ShopIndexGetStatisticsRsp extends BaseSignRsp {
    private String name;//车行名称
    private double balance;//账户余额
    private double rate;//综合评价
    private double income;//已提取
    private double cash;//已累计

    /**
     * Null by default, and stays null when the response is null.
     */
    private String bindtel = null;  //服务预留电话
    private int hasby = 0;  //是否有商家端车主端到车主端的订单
    private int hasmr = 0;  //是否有商家端车主端到商家端的订单

    public ShopIndexGetStatisticsRsp(JSONObject result) {
        super(result);

        if (result != null) {
            this.name = JsonUtils.jsonString(result, "name");
            this.balance = JsonUtils.jsonDouble(result, "balance");
            // An Integer 4 is widened to 4.0 and a Double 4.5 is kept as it is; any other type,
            // such as a Long or a string, leaves rate at 0.0.
            Object temp = JsonUtils.jsonJavaObject(result, "rate");
            if(temp instanceof Integer) {
                rate = (Integer)temp;
            } else if(temp instanceof Double) {
                rate = (Double)temp;
            }
            this.income = JsonUtils.jsonDouble(result, "income");
            this.cash = JsonUtils.jsonDouble(result, "cash");
            this.bindtel = JsonUtils.jsonString(result, "bindtel");
            // Stored as plain ints with no range check, so callers decide what a nonzero value
            // means.
            this.hasby = JsonUtils.jsonInt(result, "hasby");
            this.hasmr = JsonUtils.jsonInt(result, "hasmr");
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    /**
     * Returns a double, so an integer rating from the server reads back with a zero fractional
     * part.
     */
    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public double getIncome() {
        return income;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public double getCash() {
        return cash;
    }

    public void setCash(double cash) {
        this.cash = cash;
    }

    public String getBindtel() {
        return bindtel;
    }

    public void setBindtel(String bindtel) {
        this.bindtel = bindtel;
    }

    public int getHasby() {
        return hasby;
    }

    public void setHasby(int hasby) {
        this.hasby = hasby;
    }

    public int getHasmr() {
        return hasmr;
    }

    public void setHasmr(int hasmr) {
        this.hasmr = hasmr;
    }

    @Override
    public String toString() {
        return "ShopIndexGetStatisticsRsp{" +
                "name='" + name + '\'' +
                ", balance=" + balance +
                ", rate=" + rate +
                ", income=" + income +
                ", cash=" + cash +
                ", bindtel='" + bindtel + '\'' +
                ", hasby=" + hasby +
                ", hasmr=" + hasmr +
                '}';
    }
}
