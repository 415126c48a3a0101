/*
 * Holds one income record: a service name, a trade time, an amount, a shop allowance and an
 * orderid. The only constructor supplies all five fields at once, and plain getters and setters
 * expose them afterwards. No sums, conversions or checks happen here; every value stays exactly as
 * passed in.
 */
package com.lorlenor.android.owner.entity;

/**
 * 商家累计收入信息实体类
 */
public class TotalinComeEntity {

    private String servicename = null;
    private long tradetime;
    /**
     * The name paa_amount stands as written, and its getter and setter keep the underscore, so
     * callers must use getPaa_amount and setPaa_amount.
     */
    private double paa_amount;
    private double shopallowance;
    private long orderid = 0;

    public TotalinComeEntity(String servicename, long tradetime, double paa_amount, double shopallowance, long orderid){
        this.servicename = servicename;
        this.tradetime = tradetime;
        this.paa_amount = paa_amount;
        this.shopallowance = shopallowance;
        this.orderid = orderid;
    }

    public String getServicename() {
        return servicename;
    }

    public void setServicename(String servicename) {
        this.servicename = servicename;
    }

    public long getTradetime() {
        return tradetime;
    }

    public void setTradetime(long tradetime) {
        this.tradetime = tradetime;
    }

    public double getPaa_amount() {
        return paa_amount;
    }

    public void setPaa_amount(double paa_amount) {
        this.paa_amount = paa_amount;
    }

    public double getShopallowance() {
        return shopallowance;
    }

    public void setShopallowance(double shopallowance) {
        this.shopallowance = shopallowance;
    }

    public long getOrderid() {
        return orderid;
    }

    public void setOrderid(long orderid) {
        this.orderid = orderid;
    }

    /**
     * Lists all five fields in declaration order, giving a complete one-line dump of the record.
     */
    @Override
    public String toString() {
        return "TotalinComeEntity{" +
                "servicename='" + servicename + '\'' +
                ", tradetime=" + tradetime +
                ", paa_amount=" + paa_amount +
                ", shopallowance=" + shopallowance +
                ", orderid=" + orderid +
                '}';
    }
}
