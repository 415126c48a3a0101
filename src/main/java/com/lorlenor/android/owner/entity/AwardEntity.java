/*
 * Data holder for one commission award record: its source code, amount, time, phone, review
 * status, failure reason and two description strings. getAwardfromStr turns the source code into a
 * display label. All eight fields are set in the constructor, and most of them also have setters.
 */
package com.lorlenor.android.owner.entity;

public class AwardEntity {

    /**
     * 10,银行卡 20,保险 30,互助
     */
    private int awardfrom;

    /**
     * 模式商 佣金，未转成元
     */
    private double awardmoney;

    /**
     * Award time as a long; this class does no formatting or unit conversion.
     */
    private long awardtime;
    private String phone;
    private int status;/* 10,待审核 20,审核失败 30,审核成功 */
    private String failurereason;//审核失败原因备注。审核成功时为空
    /**
     * Kept as given. Nothing in this class derives it from status.
     */
    private String statusdesc;
    private String detaildesc;

    /**
     * Parameters follow the field declaration order, so positional callers must keep that order.
     */
    public AwardEntity(int awardfrom, double awardmoney, long awardtime, String phone, int status, String failurereason, String statusdesc, String detaildesc) {
        this.awardfrom = awardfrom;
        this.awardmoney = awardmoney;
        this.awardtime = awardtime;
        this.phone = phone;
        this.status = status;
        this.failurereason = failurereason;
        this.statusdesc = statusdesc;
        this.detaildesc = detaildesc;
    }

    /**
     * Unlike the status mappers in the other entities, an unknown code falls back to its number as
     * text: 40 returns "40", not an empty string.
     */
    public String getAwardfromStr() {
        String awardfromStr;
        if (awardfrom == 10) {
            awardfromStr = "银行卡";
        } else if (awardfrom == 20) {
            awardfromStr = "保险";
        } else if (awardfrom == 30) {
            awardfromStr = "互助";
        } else {
            awardfromStr = awardfrom + "";
        }
        return awardfromStr;
    }

    public int getAwardfrom() {
        return awardfrom;
    }

    public void setAwardfrom(int awardfrom) {
        this.awardfrom = awardfrom;
    }

    public double getAwardmoney() {
        return awardmoney;
    }

    public void setAwardmoney(double awardmoney) {
        this.awardmoney = awardmoney;
    }

    public long getAwardtime() {
        return awardtime;
    }

    public void setAwardtime(long awardtime) {
        this.awardtime = awardtime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Returns the raw code. No label is derived from it here.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusdesc() {
        return statusdesc;
    }

    public void setStatusdesc(String statusdesc) {
        this.statusdesc = statusdesc;
    }

    public String getDetaildesc() {
        return detaildesc;
    }

    public void setDetaildesc(String detaildesc) {
        this.detaildesc = detaildesc;
    }

    /**
     * Includes failurereason, so the log output shows every field.
     */
    @Override
    public String toString() {
        return "AwardEntity{" +
                "awardfrom=" + awardfrom +
                ", awardmoney=" + awardmoney +
                ", awardtime=" + awardtime +
                ", phone='" + phone + '\'' +
                ", status=" + status +
                ", failurereason='" + failurereason + '\'' +
                ", statusdesc='" + statusdesc + '\'' +
                ", detaildesc='" + detaildesc + '\'' +
                '}';
    }
}
