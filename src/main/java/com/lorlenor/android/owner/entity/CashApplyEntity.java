/*
 * Data holder for one withdrawal application record: apply time, amount, arrival time, status
 * code, remark and a latest-time string. getStatusStr maps the status code to a display label.
 * Fields are set through the constructor and the setters.
 */
package com.lorlenor.android.owner.entity;

public class CashApplyEntity {
    private long applytime;
    private double applymoney;
    /**
     * Arrival time as a long, like applytime; no conversion happens here.
     */
    private long arrvietime;
    private int status;/* 1,已提现 2,提现失败 3,审核中 4,冻结中 */
    private String remark;
    /**
     * Stored as a String, unlike the two long time fields, and returned unchanged.
     */
    private String latelytime;

    /**
     * Takes all six fields in declaration order.
     */
    public CashApplyEntity(long applytime, double applymoney, long arrvietime, int status, String remark, String latelytime) {
        this.applytime = applytime;
        this.applymoney = applymoney;
        this.arrvietime = arrvietime;
        this.status = status;
        this.remark = remark;
        this.latelytime = latelytime;
    }

    public long getApplytime() {
        return applytime;
    }

    public void setApplytime(long applytime) {
        this.applytime = applytime;
    }

    public double getApplymoney() {
        return applymoney;
    }

    public void setApplymoney(double applymoney) {
        this.applymoney = applymoney;
    }

    public long getArrvietime() {
        return arrvietime;
    }

    public void setArrvietime(long arrvietime) {
        this.arrvietime = arrvietime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Same code-to-label mapping as AwardCashApplyEntity.getStatusStr. A code outside 1 to 4
     * returns an empty string.
     */
    public String getStatusStr() {
        String statusStr = "";
        if (status == 1) {
            statusStr = "提现已处理";
        } else if (status == 2) {
            statusStr = "提现失败";
        } else if (status == 3) {
            statusStr = "审核中";
        } else if (status == 4) {
            statusStr = "冻结中";
        }
        return statusStr;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLatelytime() {
        return latelytime;
    }

    public void setLatelytime(String latelytime) {
        this.latelytime = latelytime;
    }

    /**
     * Prints every field, with null strings shown as "null".
     */
    @Override
    public String toString() {
        return "CashApplyEntity{" +
                "applytime=" + applytime +
                ", applymoney=" + applymoney +
                ", arrvietime=" + arrvietime +
                ", status=" + status +
                ", remark='" + remark + '\'' +
                ", latelytime='" + latelytime + '\'' +
                '}';
    }
}
