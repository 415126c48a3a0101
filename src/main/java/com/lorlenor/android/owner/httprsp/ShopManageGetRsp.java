/*
 * Reads a shop's management page from a signed response. The two order flags come from the top
 * level of the response, while contact details, hours, name, address, prices and the two notes
 * come from the nested "shopinfo" object. The photo list is built from the top-level "pics" array,
 * with each entry becoming a ShopPhotoEntity that holds a pic string, a status and an id. After
 * construction the object is a plain holder: setters replace values and getters return them as
 * stored.
 */
package com.lorlenor.android.owner.httprsp;

import com.lorlenor.android.owner.entity.ShopPhotoEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopManageGetRsp extends BaseSignRsp {

    private String contactor;//联系人
    private String phone;//联系电话
    private String openhour;//开业时间
    private String closehour;//关闭时间
    private String workhournote;//办公时间备注
    private String name;//车行名称
    private String address;//地址
    private double calculateprice;//计算价格
    private double originprice;//原始价格
    /**
     * Null until a non-null response is parsed; after that it is a list, possibly empty.
     */
    private ArrayList<ShopPhotoEntity> pics = null;

    /**
     * Read from "shopinfo", not from the top level as the flags are.
     */
    private String mrnote;//统计的模式备注
    private String bynote;//统计的模式备注

    private int hasby = 0;  //是否有商家端车主端到车主端的订单
    private int hasmr = 0;  //是否有商家端车主端到商家端的订单

    public ShopManageGetRsp(JSONObject result) {
        super(result);

        if (result != null) {

            // These flags are read from the top level of the response, before the nested object is
            // fetched.
            this.hasmr = JsonUtils.jsonInt(result, "hasmr");
            this.hasby = JsonUtils.jsonInt(result, "hasby");


            // Every shop field below is read from this nested object rather than from result.
            final JSONObject shopInfo = JsonUtils.jsonObject(result, "shopinfo");

            this.contactor = JsonUtils.jsonString(shopInfo, "contactor");
            this.phone = JsonUtils.jsonString(shopInfo, "phone");
            this.openhour = JsonUtils.jsonString(shopInfo, "openhour");
            this.closehour = JsonUtils.jsonString(shopInfo, "closehour");
            this.workhournote = JsonUtils.jsonString(shopInfo, "workhournote");
            this.name = JsonUtils.jsonString(shopInfo, "name");
            this.address = JsonUtils.jsonString(shopInfo, "address");
            // Both prices are stored on their own as doubles, and no relation between them is
            // computed or enforced here.
            this.calculateprice = JsonUtils.jsonDouble(shopInfo, "calculateprice");
            this.originprice = JsonUtils.jsonDouble(shopInfo, "originprice");
            this.mrnote = JsonUtils.jsonString(shopInfo, "mrnote");
            this.bynote = JsonUtils.jsonString(shopInfo, "bynote");

            // The photo array sits at the top level beside "shopinfo", not inside it.
            final JSONArray jsonPics = JsonUtils.jsonArray(result,"pics");
            this.pics = new ArrayList<>();
            // A missing array leaves an empty list rather than null.
            if (jsonPics != null) {
                for(int i = 0; i < jsonPics.length(); i++) {
                    final JSONObject item = JsonUtils.jsonArrayGet(jsonPics, i);
                    // The values are passed by position as pic, status and id, matching
                    // ShopPhotoEntity's constructor order.
                    this.pics.add(new ShopPhotoEntity(
                            JsonUtils.jsonString(item, "pic"),
                            JsonUtils.jsonInt(item, "status"),
                            JsonUtils.jsonLong(item, "id")));
                }
            }
            // Runs even when no photos were added, which shrinks the list's backing array to zero
            // capacity.
            this.pics.trimToSize();
        }
    }

    public String getContactor() {
        return contactor;
    }

    public void setContactor(String contactor) {
        this.contactor = contactor;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOpenhour() {
        return openhour;
    }

    public void setOpenhour(String openhour) {
        this.openhour = openhour;
    }

    public String getClosehour() {
        return closehour;
    }

    public void setClosehour(String closehour) {
        this.closehour = closehour;
    }

    public String getWorkhournote() {
        return workhournote;
    }

    public void setWorkhournote(String workhournote) {
        this.workhournote = workhournote;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getCalculateprice() {
        return calculateprice;
    }

    public void setCalculateprice(double calculateprice) {
        this.calculateprice = calculateprice;
    }

    public double getOriginprice() {
        return originprice;
    }

    public void setOriginprice(double originprice) {
        this.originprice = originprice;
    }

    public ArrayList<ShopPhotoEntity> getPics() {
        // Returns the live list, so a caller that adds or removes photos changes this object's
        // state.
        return pics;
    }

    public void setPics(ArrayList<ShopPhotoEntity> pics) {
        this.pics = pics;
    }

    public String getMrnote() {
        return mrnote;
    }

    public void setMrnote(String mrnote) {
        this.mrnote = mrnote;
    }

    public String getBynote() {
        return bynote;
    }

    public void setBynote(String bynote) {
        this.bynote = bynote;
    }

    public int getHasby() {
        // Defaults to 0 and stays 0 when the response was null.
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
        return "ShopManageGetRsp{" +
                "contactor='" + contactor + '\'' +
                ", phone='" + phone + '\'' +
                ", openhour='" + openhour + '\'' +
                ", closehour='" + closehour + '\'' +
                ", workhournote='" + workhournote + '\'' +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", calculateprice=" + calculateprice +
                ", originprice=" + originprice +
                ", pics=" + pics +
                ", mrnote='" + mrnote + '\'' +
                ", bynote='" + bynote + '\'' +
                ", hasby=" + hasby +
                ", hasmr=" + hasmr +
                '}';
    }
}
