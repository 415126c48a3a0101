/*
 * Holds one service order's details as plain mutable fields, filled by one of three constructors
 * that each set a different subset of them. Fields a constructor skips keep their defaults: 0 for
 * numbers and null for strings. Getters and setters read and replace single fields, and toString
 * joins most of them into one line. Nothing is checked, computed or converted here; values stay
 * exactly as passed in.
 */
package com.lorlenor.android.owner.entity;

/**
 * 司机订单实体类
 */
public class ServiceOrderEntity {

    /**
     * Starts at 0 and is changed only by the first two constructors or setOrderid, so an object
     * built with the full constructor reports 0 until it is set.
     */
    private long orderid = 0;
    private String licencenumber = null;
    private String carbrand = null;
    /**
     * paychannel, rating and the three double fields below have no initializer, so they read as 0
     * or 0.0 unless the full constructor or a setter fills them.
     */
    private int paychannel ;
    private long txtime = 0;  //long 类型
    private int rating ;
    private String comment= null;
    private long ratetime = 0;
    private String servicname = null;
    private double serviceprice ;
    private double payamount ;
    private double allowance ;
    private String avatar = null;
    private String nickname = null;
    private String phone = null;
    /**
     * paydesc can be set only through the full constructor, since there is no setter for it, and
     * toString leaves it out.
     */
    private String paydesc = null;

    /**
     * Fills the vehicle, service and phone fields; paychannel, rating, comment, ratetime, the
     * payment amounts, avatar, nickname and paydesc stay at their defaults.
     */
    public ServiceOrderEntity(long orderid, String licencenumber, String carbrand,String servicname, double serviceprice, String phone, long txtime){
        this.orderid = orderid;
        this.licencenumber = licencenumber;
        this.carbrand = carbrand;
        this.servicname = servicname;
        this.serviceprice = serviceprice;
        this.phone = phone;
        this.txtime = txtime;
    }

    /**
     * Shortest form, with only id, service name, price and txtime; licence, brand, phone and every
     * payment and rating field stay null or zero.
     */
    public ServiceOrderEntity(long orderid, String servicname, double serviceprice, long txtime){
        this.orderid = orderid;
        this.servicname = servicname;
        this.serviceprice = serviceprice;
        this.txtime = txtime;
    }


    /**
     * Fills every field except orderid, which keeps its initial 0; avatar comes before allowance
     * here, unlike the field order, so positional callers must follow this signature exactly.
     */
    public ServiceOrderEntity(String licencenumber, String carbrand, int paychannel, long txtime, int rating, String comment, long ratetime, String servicname, double serviceprice, double payamount, String avatar, double allowance, String nickname, String phone, String paydesc){
        this.licencenumber = licencenumber;
        this.carbrand = carbrand;
        this.paychannel = paychannel;
        this.txtime = txtime;
        this.rating = rating;
        this.comment = comment;
        this.ratetime = ratetime;
        this.servicname = servicname;
        this.serviceprice = serviceprice;
        this.payamount = payamount;
        this.avatar = avatar;
        this.allowance = allowance;
        this.nickname = nickname;
        this.phone = phone;
        this.paydesc = paydesc;
    }


    public long getOrderid() {
        return orderid;
    }

    public void setOrderid(long orderid) {
        this.orderid = orderid;
    }

    public String getLicencenumber() {
        return licencenumber;
    }

    public void setLicencenumber(String licencenumber) {
        this.licencenumber = licencenumber;
    }

    public String getCarbrand() {
        return carbrand;
    }

    public void setCarbrand(String carbrand) {
        this.carbrand = carbrand;
    }

    public int getPaychannel() {
        return paychannel;
    }

    /**
     * Returns null unless the object was built with the full constructor, the only place paydesc
     * is assigned.
     */
    public String getPaydesc() {
        return paydesc;
    }

    public void setPaychannel(int paychannel) {
        this.paychannel = paychannel;
    }

    public long getTxtime() {
        return txtime;
    }

    public void setTxtime(long txtime) {
        this.txtime = txtime;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getRatetime() {
        return ratetime;
    }

    public void setRatetime(long ratetime) {
        this.ratetime = ratetime;
    }

    public String getServicname() {
        return servicname;
    }

    public void setServicname(String servicname) {
        this.servicname = servicname;
    }

    public double getServiceprice() {
        return serviceprice;
    }

    public void setServiceprice(double serviceprice) {
        this.serviceprice = serviceprice;
    }

    public double getPayamount() {
        return payamount;
    }

    public void setPayamount(double payamount) {
        this.payamount = payamount;
    }

    public double getAllowance() {
        return allowance;
    }

    public void setAllowance(double allowance) {
        this.allowance = allowance;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Prints every field except paydesc, and wraps txtime in quotes although it is a long, so the
     * output suits logs but is not a format meant to be parsed back.
     */
    @Override
    public String toString() {
        return "ServiceOrderEntity{" +
                "orderid=" + orderid +
                ", licencenumber='" + licencenumber + '\'' +
                ", carbrand='" + carbrand + '\'' +
                ", paychannel=" + paychannel +
                ", txtime='" + txtime + '\'' +
                ", rating=" + rating +
                ", comment='" + comment + '\'' +
                ", ratetime=" + ratetime +
                ", servicname='" + servicname + '\'' +
                ", serviceprice=" + serviceprice +
                ", payamount=" + payamount +
                ", allowance=" + allowance +
                ", avatar='" + avatar + '\'' +
                ", nickname='" + nickname + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }
}
