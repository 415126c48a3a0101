/*
 * Carries a start and an end date as strings plus an int flag, and implements Android's Parcelable
 * so instances can be passed in a Parcel. writeToParcel writes startDate, endDate and flag in that
 * order, and the Parcel constructor reads them back in the same order, so the two must change
 * together. The dates are final once constructed; only flag can be changed later.
 */
package com.lorlenor.android.owner.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VacationDateEntity implements Parcelable {
    /**
     * 起始时间
     */
    private final String startDate;
    /**
     * 终止时间
     */
    private final String endDate;
    /**
     * 状态 凸显状态 上架状态
     */
    private int flag = 0;


    /**
     * Reads in exactly the order writeToParcel writes; reordering either side would put the end
     * date into startDate or misread flag.
     */
    protected VacationDateEntity(Parcel in) {
        startDate = in.readString();
        endDate = in.readString();
        flag = in.readInt();
    }

    /**
     * Android finds this field by the name CREATOR when rebuilding objects from a Parcel, so it
     * must stay public, static and named as is.
     */
    public static final Creator<VacationDateEntity> CREATOR = new Creator<VacationDateEntity>() {
        @Override
        public VacationDateEntity createFromParcel(Parcel in) {
            return new VacationDateEntity(in);
        }

        @Override
        public VacationDateEntity[] newArray(int size) {
            return new VacationDateEntity[size];
        }
    };

    /**
     * Leaves flag at its initial 0.
     */
    public VacationDateEntity(String startdate, String enddate) {
        this.startDate = startdate;
        this.endDate = enddate;
    }

    public VacationDateEntity(String startdate, String enddate, int flag) {
        this.startDate = startdate;
        this.endDate = enddate;
        this.flag = flag;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings and an int are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeInt(flag);
    }

    @Override
    public String toString() {
        return "VacationDateEntity{" +
                "startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", flag=" + flag +
                '}';
    }
}
