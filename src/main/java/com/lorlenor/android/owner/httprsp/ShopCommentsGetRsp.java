/*
 * Parses a shop's comment page from a signed response: three rating strings, a list of
 * CommentEntity objects from "comments", and paging state. When exactly ten comments arrive, the
 * constructor marks that more can be loaded and keeps the last comment's creation time. With a
 * null response the list stays null and the paging fields keep false and 0.
 */
package com.lorlenor.android.owner.httprsp;

import com.lorlenor.android.owner.entity.CommentEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopCommentsGetRsp extends BaseSignRsp {
    private String rate;//评估率
    private String byrate;//保养评分
    private String mrrate;//美容评分

    /**
     * Null until the constructor sees a non-null response.
     */
    private ArrayList<CommentEntity> comments=null;

    private boolean mHasMoreData = false;
    /**
     * Stays 0 unless a full page arrived, so 0 is also the value a short page leaves.
     */
    private long mLastTradeTime = 0;

    public ShopCommentsGetRsp(JSONObject result) {
        super(result);

        if (result != null) {
            this.rate = JsonUtils.jsonString(result, "rate");
            this.byrate = JsonUtils.jsonString(result, "byrate");
            this.mrrate = JsonUtils.jsonString(result, "mrrate");
            final JSONArray datas = JsonUtils.jsonArray(result, "comments");
            this.comments = new ArrayList<>();
            for(int i = 0; i < datas.length(); i++) {
                final JSONObject item = JsonUtils.jsonArrayGet(datas, i);
                // The values are passed by position as avatar, nickname, rating, comment and
                // createtime, matching CommentEntity's constructor order.
                comments.add(new CommentEntity(
                    JsonUtils.jsonString(item, "avatar"),
                    JsonUtils.jsonString(item, "nickname"),
                    JsonUtils.jsonInt(item, "rating"),
                    JsonUtils.jsonString(item, "comment"),
                    JsonUtils.jsonLong(item, "createtime")));
            }
            this.comments.trimToSize();

            //默认情况，当服务器返回10的时候说明还有数据可以加载。否则则没有数据。
            if (comments.size() == 10) {
                mHasMoreData = true;
                // Takes the last element, so for items 1 to 10 in server order this keeps item
                // 10's createtime.
                mLastTradeTime = comments.get(comments.size()-1).getCreatetime();
            }else {
                // A short page leaves mLastTradeTime at its initial 0, not at the last item's
                // time.
                mHasMoreData = false;
            }
        }
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getByrate() {
        return byrate;
    }

    public void setByrate(String byrate) {
        this.byrate = byrate;
    }

    public String getMrrate() {
        return mrrate;
    }

    public void setMrrate(String mrrate) {
        this.mrrate = mrrate;
    }

    public boolean ismHasMoreData() {
        return mHasMoreData;
    }

    public void setmHasMoreData(boolean mHasMoreData) {
        this.mHasMoreData = mHasMoreData;
    }

    public long getmLastTradeTime() {
        return mLastTradeTime;
    }

    public void setmLastTradeTime(long mLastTradeTime) {
        this.mLastTradeTime = mLastTradeTime;
    }

    public ArrayList<CommentEntity> getComments() {
        return comments;
    }

    public void setComments(ArrayList<CommentEntity> comments) {
        this.comments = comments;
    }

    @Override
    public String toString() {
        return "ShopCommentsGetRsp{" +
                "rate='" + rate + '\'' +
                ", byrate='" + byrate + '\'' +
                ", mrrate='" + mrrate + '\'' +
                ", comments=" + comments +
                ", mHasMoreData=" + mHasMoreData +
                ", mLastTradeTime=" + mLastTradeTime +
                '}';
    }
}
