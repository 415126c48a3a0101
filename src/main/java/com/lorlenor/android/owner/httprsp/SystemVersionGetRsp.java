/*
 * Holds the result of an app version check from a signed response: a version string, a link,
 * update notes, a mandatory flag and a checksum string. The flag is the only value converted here,
 * from either a string or an integer; the rest are copied as strings. All parsing happens in the
 * constructor, and the getters return the stored values.
 */
package com.lorlenor.android.owner.httprsp;

import com.lorlenor.android.owner.http.BaseSignRsp;

import org.json.JSONObject;

public class SystemVersionGetRsp extends BaseSignRsp {

    private String version;
    private String link;
    private String updateinfo;
    /**
     * Defaults to 0 and stays 0 when the value is neither a String nor an Integer, for example a
     * Long or a boolean.
     */
    private int mandatory;
    private String MD5;

    public SystemVersionGetRsp(JSONObject result) {
        super(result);

        if (result != null){
            this.version = JsonUtils.jsonString(result, "version");
            this.link = JsonUtils.jsonString(result, "link");
            this.updateinfo = JsonUtils.jsonString(result, "updateinfo");

            // mandatory may arrive as a string or as a number
            Object temp = JsonUtils.jsonJavaObject(result, "mandatory");
            if(temp instanceof String) {
                // Integer.parseInt turns "1" into 1, while a non-numeric string such as "yes"
                // throws NumberFormatException out of the constructor.
                mandatory = Integer.parseInt((String)temp);
            } else if(temp instanceof Integer) {
                mandatory = (Integer)temp;
            }

            // The key is the upper-case "MD5" and must match the server exactly, because JSON keys
            // are case-sensitive.
            this.MD5 = JsonUtils.jsonString(result, "MD5");
        }
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getUpdateinfo() {
        return updateinfo;
    }

    public void setUpdateinfo(String updateinfo) {
        this.updateinfo = updateinfo;
    }

    public int getMandatory() {
        // Returns the converted int, not the raw JSON value.
        return mandatory;
    }

    public void setMandatory(int mandatory) {
        this.mandatory = mandatory;
    }

    public String getMD5() {
        return MD5;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    @Override
    public String toString() {
        return "SystemVersionGetRsp{" +
                "version='" + version + '\'' +
                ", link='" + link + '\'' +
                ", updateinfo='" + updateinfo + '\'' +
                ", mandatory=" + mandatory +
                ", MD5='" + MD5 + '\'' +
                '}';
    }
}
