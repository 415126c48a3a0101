/*
 * Award order record that can be passed between Android components as a Parcelable. Besides the
 * award data (amount, time, phone, id), it carries a selection flag that the setters change.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and CREATOR
 * connects the Parcel constructor to the framework.
 */
package com.lorlenor.android.owner.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RewardMutualOrderEntity implements Parcelable {
    private double awardmoney;
    private long awardtime;
    private String phone;
    private long awardid;
    /**
     * Selection state. It is written to the parcel too, so it survives being passed through an
     * Intent or Bundle.
     */
    private boolean mIsSelect;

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

    public long getAwardid() {
        return awardid;
    }

    public void setAwardid(long awardid) {
        this.awardid = awardid;
    }

    public boolean isSelect() {
        return mIsSelect;
    }

    public void setSelect(boolean select) {
        mIsSelect = select;
    }

    @Override
    public String toString() {
        return "RewardMutualOrderEntity{" +
                "awardmoney=" + awardmoney +
                ", awardtime=" + awardtime +
                ", phone='" + phone + '\'' +
                ", awardid=" + awardid +
                ", mIsSelect=" + mIsSelect +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.awardmoney);
        dest.writeLong(this.awardtime);
        dest.writeString(this.phone);
        dest.writeLong(this.awardid);
        // Parcel has no boolean writer here, so the flag travels as one byte: 1 for true, 0 for
        // false.
        dest.writeByte(mIsSelect ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves mIsSelect at false.
     */
    public RewardMutualOrderEntity(double awardmoney, long awardtime, String phone, long awardid) {
        this.awardmoney = awardmoney;
        this.awardtime = awardtime;
        this.phone = phone;
        this.awardid = awardid;
    }

    public RewardMutualOrderEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: double, long, string, long,
     * byte. Any change to one method must be matched in the other.
     */
    protected RewardMutualOrderEntity(Parcel in) {
        this.awardmoney = in.readDouble();
        this.awardtime = in.readLong();
        this.phone = in.readString();
        this.awardid = in.readLong();
        // Any nonzero byte reads as true, matching the 1 written for a selected item.
        this.mIsSelect = in.readByte() != 0;
    }

    /**
     * Parcelable classes must expose a public static CREATOR field; it rebuilds instances through
     * the protected Parcel constructor.
     */
    public static final Parcelable.Creator<RewardMutualOrderEntity> CREATOR = new Parcelable.Creator<RewardMutualOrderEntity>() {
        @Override
        public RewardMutualOrderEntity createFromParcel(Parcel source) {
            return new RewardMutualOrderEntity(source);
        }

        @Override
        public RewardMutualOrderEntity[] newArray(int size) {
            return new RewardMutualOrderEntity[size];
        }
    };
}
