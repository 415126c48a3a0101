/*
 * Photo item that tracks its type, upload progress and review state for display, and can travel in
 * a Parcel. writeToParcel and the Parcel constructor must keep the seven fields in the same order,
 * with the boolean written as a single byte.
 */
package com.lorlenor.android.owner.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 洗车行图片. type: 1 服务器上的图片, 2 本次新选的图片, 3 添加按钮; progress -1 表示上传失败
 */
public class ShopPhotoEntity implements Parcelable {
    private int type;
    private String pic;
    private String url;
    private int progress = 0;
    private boolean checking;
    private int status;
    private long id;

    /**
     * Leaves type at 0, which matches none of the described types until setType is called.
     */
    public ShopPhotoEntity() {
    }

    /**
     * 服务器返回的图片: status 1 表示审核中
     */
    public ShopPhotoEntity(String pic, int status, long id) {
        this.type = 1;
        this.pic = pic;
        // Photos from the server use the same string for both pic and url.
        this.url = pic;
        this.status = status;
        // checking is derived from status only here. setChecking later changes it without touching
        // status, so the two can differ.
        this.checking = status == 1;
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isChecking() {
        return checking;
    }

    public void setChecking(boolean checking) {
        this.checking = checking;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.pic);
        dest.writeString(this.url);
        dest.writeInt(this.progress);
        // Written as 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(checking ? (byte) 1 : (byte) 0);
        dest.writeInt(this.status);
        dest.writeLong(this.id);
    }

    protected ShopPhotoEntity(Parcel in) {
        this.type = in.readInt();
        this.pic = in.readString();
        this.url = in.readString();
        this.progress = in.readInt();
        this.checking = in.readByte() != 0;
        this.status = in.readInt();
        this.id = in.readLong();
    }

    /**
     * Static CREATOR that the platform uses to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ShopPhotoEntity> CREATOR = new Parcelable.Creator<ShopPhotoEntity>() {
        @Override
        public ShopPhotoEntity createFromParcel(Parcel source) {
            return new ShopPhotoEntity(source);
        }

        @Override
        public ShopPhotoEntity[] newArray(int size) {
            return new ShopPhotoEntity[size];
        }
    };
}
