/*
 * Shop contact and hours record that can travel in a Parcel. writeToParcel writes nine fields in a
 * fixed order, and the Parcel constructor reads them back in that same order, so the two must
 * change together. The two notes and two int flags have setters but no getters, yet they still
 * pass through the parcel.
 */
package com.lorlenor.android.owner.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 洗车行基本信息 (联系人, 电话, 营业时间, 备注)
 */
public class ShopInfoEntity implements Parcelable {
    private String contactor;
    private String phone;
    private String openhour;
    private String closehour;
    private String workhournote;
    private String bynote;
    private String mrnote;
    private int hasby;
    private int hasmr;

    /**
     * Lets callers build the record field by field; strings start null and flags start at 0.
     */
    public ShopInfoEntity() {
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

    public void setBynote(String bynote) {
        this.bynote = bynote;
    }

    public void setMrnote(String mrnote) {
        this.mrnote = mrnote;
    }

    public void setHasby(int hasby) {
        this.hasby = hasby;
    }

    public void setHasmr(int hasmr) {
        this.hasmr = hasmr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: seven strings, then two ints. writeString accepts null,
        // and readString returns it unchanged.
        dest.writeString(this.contactor);
        dest.writeString(this.phone);
        dest.writeString(this.openhour);
        dest.writeString(this.closehour);
        dest.writeString(this.workhournote);
        dest.writeString(this.bynote);
        dest.writeString(this.mrnote);
        dest.writeInt(this.hasby);
        dest.writeInt(this.hasmr);
    }

    /**
     * Must read in exactly writeToParcel's order. Swapping two string reads would quietly exchange
     * fields, and any mismatch in type order would misread every field after it.
     */
    protected ShopInfoEntity(Parcel in) {
        this.contactor = in.readString();
        this.phone = in.readString();
        this.openhour = in.readString();
        this.closehour = in.readString();
        this.workhournote = in.readString();
        this.bynote = in.readString();
        this.mrnote = in.readString();
        this.hasby = in.readInt();
        this.hasmr = in.readInt();
    }

    /**
     * Static CREATOR that the platform uses to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ShopInfoEntity> CREATOR = new Parcelable.Creator<ShopInfoEntity>() {
        @Override
        public ShopInfoEntity createFromParcel(Parcel source) {
            return new ShopInfoEntity(source);
        }

        @Override
        public ShopInfoEntity[] newArray(int size) {
            return new ShopInfoEntity[size];
        }
    };
}
