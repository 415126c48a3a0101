/*
 * Carries one shop service item: a name, an original and a contract price, a description and an
 * orderid. The single constructor sets all five fields together, and setters change them one at a
 * time afterwards. Nothing is checked or computed, and prices are stored exactly as given.
 */
package com.lorlenor.android.owner.entity;

/**
 * 商家服务项目实体类
 */
public class ShopServiceEntity {

    private String sname = null;
    /**
     * originprice and contractprice have no initializer, but the only constructor always assigns
     * both, so neither relies on the 0.0 default.
     */
    private double originprice;
    private double contractprice;
    private String description = null;
    private long orderid = 0;

    public ShopServiceEntity(String sname, double originprice, double contractprice, String description, long orderid){
        this.sname = sname;
        this.originprice = originprice;
        this.contractprice = contractprice;
        this.description = description;
        this.orderid = orderid;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public double getOriginprice() {
        return originprice;
    }

    public void setOriginprice(double originprice) {
        this.originprice = originprice;
    }

    public double getContractprice() {
        return contractprice;
    }

    public void setContractprice(double contractprice) {
        this.contractprice = contractprice;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getOrderid() {
        return orderid;
    }

    public void setOrderid(long orderid) {
        this.orderid = orderid;
    }

    /**
     * Prints sname, originprice, description and orderid but not contractprice, so logged
     * instances do not show the contract price.
     */
    @Override
    public String toString() {
        return "ShopServiceEntity{" +
                "sname='" + sname + '\'' +
                ", originprice=" + originprice +
                ", description='" + description + '\'' +
                ", orderid=" + orderid +
                '}';
    }
}
