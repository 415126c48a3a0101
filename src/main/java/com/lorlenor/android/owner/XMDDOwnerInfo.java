/*
 * Holds the signed-in shop's session in memory (a login flag, shop ID, shop key, token, shop name,
 * address, pictures and two price values) and saves it as a single JSON string.
 * updateSaveOwnerInfo serializes the whole object with Gson and hands it to the shared-preference
 * helper under the fixed key owner_info_key. The setters change only the in-memory fields, so a
 * caller must call updateSaveOwnerInfo afterwards for a change to reach storage; clearOwnerInfo
 * does that itself.
 */
package com.lorlenor.android.owner;

import com.google.gson.Gson;

import tonpeUtils.JtangSharedPreHelper;

public class XMDDOwnerInfo {
    private boolean mIsLogin = false;               //是否登录标志位
    private String mShopID = null;                  //门店ID
    private String mShopSKey = null;                //门店skey
    private String mToken = null;
    private String mShopName = null;                //门店名称
    private String mShopAddress = null;             //门店地址
    private String mShopPics = null;                //门店图片
    private double mOriginalPrice = 0;
    private double malculatepriceP=0;

    public XMDDOwnerInfo(){
        super();
    }

    /**
     * Resets the login flag and every String field to null but leaves mOriginalPrice and
     * malculatepriceP as they are, then saves, so the stored copy also shows a logged-out state.
     */
    public void clearOwnerInfo(){
        mIsLogin = false;
        mShopID = null;
        mShopSKey = null;
        mToken = null;
        mShopName = null;
        mShopAddress = null;
        mShopPics = null;

        updateSaveOwnerInfo();
    }

    public void updateSaveOwnerInfo(){
        Gson mGson = new Gson();
        // Gson uses the field names as JSON keys, so renaming a field changes the stored format;
        // with default settings null fields are left out, so after clearOwnerInfo the stored
        // string holds only the flag and the two prices.
        String mTmp = mGson.toJson(this);
        JtangSharedPreHelper.getInstance().setValue_apply("owner_info_key", mTmp);
    }

    public String getmShopID() {
        return mShopID;
    }

    public void setmShopID(String mShopID) {
        this.mShopID = mShopID;
    }

    public String getmToken() {
        return mToken;
    }

    public void setmToken(String mToken) {
        this.mToken = mToken;
    }

    public String getmShopSKey() {
        return mShopSKey;
    }

    public void setmShopSKey(String mShopSKey) {
        this.mShopSKey = mShopSKey;
    }

    public boolean ismIsLogin() {
        return mIsLogin;
    }

    public void setmIsLogin(boolean mIsLogin) {
        this.mIsLogin = mIsLogin;
    }

    public String getmShopAddress() {
        return mShopAddress;
    }

    public void setmShopAddress(String mShopAddress) {
        this.mShopAddress = mShopAddress;
    }

    public String getmShopName() {
        return mShopName;
    }

    public void setmShopName(String mShopName) {
        this.mShopName = mShopName;
    }

    public String getmShopPics() {
        return mShopPics;
    }

    public void setmShopPics(String mShopPics) {
        this.mShopPics = mShopPics;
    }

    public double getmOriginalPrice() {
        return mOriginalPrice;
    }

    public void setmOriginalPrice(double mOriginalPrice) {
        this.mOriginalPrice = mOriginalPrice;
    }

    public double getMalculatepriceP() {
        return malculatepriceP;
    }

    public void setMalculatepriceP(double malculatepriceP) {
        this.malculatepriceP = malculatepriceP;
    }


    @Override
    public String toString() {
        return "XMDDOwnerInfo{" +
                "mIsLogin=" + mIsLogin +
                ", mShopID='" + mShopID + '\'' +
                ", mShopSKey='" + mShopSKey + '\'' +
                ", mToken='" + mToken + '\'' +
                ", mShopName='" + mShopName + '\'' +
                ", mShopAddress='" + mShopAddress + '\'' +
                ", mShopPics='" + mShopPics + '\'' +
                ", mOriginalPrice=" + mOriginalPrice +
                ", malculatepriceP=" + malculatepriceP +

                '}';
    }
}
