/*
 * Bundle of share parameters: button codes, title, description, link, two image URLs, channel,
 * success and failure tips and pictures, and a jump flag. All fields are public and also have
 * getters and setters, so reading a field directly or through its accessor gives the same value.
 * There is no declared constructor, so an instance starts with its field defaults.
 */
package com.lorlenor.android.owner.entity;

import java.util.ArrayList;

public class JsShareInfoEntity  {

    /**
     * A list of integer button codes. It stays null until set, and the setter stores the caller's
     * list object itself.
     */
    public ArrayList<Integer> buttons;
    public String title;
    public String desc;
    public String linkUrl;
    /**
     * Two image URLs are kept separately: imgUrl and imgUrlWb.
     */
    public String imgUrl;
    public String imgUrlWb;
    /**
     * Defaults to an empty string, whereas the other String fields default to null.
     */
    public String channel = "";
    public String successtip;
    public String failtip;
    public String successpic;
    public String failpic;
    /**
     * Defaults to 0 when no value is set.
     */
    public int jumpflag = 0;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrlWb() {
        return imgUrlWb;
    }

    public void setImgUrlWb(String imgUrlWb) {
        this.imgUrlWb = imgUrlWb;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSuccesstip() {
        return successtip;
    }

    public void setSuccesstip(String successtip) {
        this.successtip = successtip;
    }

    public String getFailtip() {
        return failtip;
    }

    public void setFailtip(String failtip) {
        this.failtip = failtip;
    }

    public String getSuccesspic() {
        return successpic;
    }

    public void setSuccesspic(String successpic) {
        this.successpic = successpic;
    }

    public String getFailpic() {
        return failpic;
    }

    public void setFailpic(String failpic) {
        this.failpic = failpic;
    }

    public int getJumpflag() {
        return jumpflag;
    }

    public void setJumpflag(int jumpflag) {
        this.jumpflag = jumpflag;
    }

    public ArrayList<Integer> getButtons() {
        return buttons;
    }

    /**
     * Stores the passed list object, so later changes to it by the caller show up here.
     */
    public void setButtons(ArrayList<Integer> buttons) {
        this.buttons = buttons;
    }

    /**
     * Lists every field. Null values are printed as "null", and buttons uses the list's own
     * toString.
     */
    @Override
    public String toString() {
        return "JsShareInfoEntity{" +
                "buttons=" + buttons +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", imgUrlWb='" + imgUrlWb + '\'' +
                ", channel='" + channel + '\'' +
                ", successtip='" + successtip + '\'' +
                ", failtip='" + failtip + '\'' +
                ", successpic='" + successpic + '\'' +
                ", failpic='" + failpic + '\'' +
                ", jumpflag=" + jumpflag +
                '}';
    }
}
