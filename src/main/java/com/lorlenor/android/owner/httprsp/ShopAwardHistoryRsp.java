/*
 * Builds one page of reward history from a signed server response. After handing the JSON to the
 * base response, the constructor turns each object in the "awardlist" array into an AwardEntity,
 * keeping array order, and then sets a more-data flag from the page size. The getters and setters
 * only store and return these two results.
 */
package com.lorlenor.android.owner.httprsp;

import com.lorlenor.android.owner.entity.AwardEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopAwardHistoryRsp extends BaseSignRsp {
    /**
     * Holds the parsed entries in server order, and stays null when the constructor is given a
     * null object.
     */
    private ArrayList<AwardEntity> awardlist;  //奖励列表
    private boolean mIsHasMoreData;

    public ShopAwardHistoryRsp(final JSONObject result) {
        super(result);
        if (result != null ){
            final JSONArray datas = JsonUtils.jsonArray(result, "awardlist");
            awardlist = new ArrayList<>();
            for (int i = 0;i < datas.length(); i++) {
                final JSONObject item = JsonUtils.jsonArrayGet(datas, i);
                // Each item's eight values are read by key and passed by position, so the key
                // order here must match AwardEntity's constructor parameters.
                awardlist.add(new AwardEntity(JsonUtils.jsonInt(item, "awardfrom"),
                        JsonUtils.jsonDouble(item, "awardmoney"),
                        JsonUtils.jsonLong(item, "awardtime"),
                        JsonUtils.jsonString(item, "phone"),
                        JsonUtils.jsonInt(item, "status"),
                        JsonUtils.jsonString(item, "failurereason"),
                        JsonUtils.jsonString(item, "statusdesc"),
                        JsonUtils.jsonString(item, "detaildesc")
                        ));
            }

            awardlist.trimToSize();
            //默认情况，当服务器返回10的时候说明还有数据可以加载。否则则没有数据。
            if (awardlist.size() == 10) {
                // Only a page of exactly 10 entries counts as having more to load, so a page of 9
                // or of 11 both leave the flag false.
                mIsHasMoreData = true;
            }else {
                mIsHasMoreData = false;
            }
        }
    }

    public ArrayList<AwardEntity> getAwardlist() {
        return awardlist;
    }

    public void setAwardlist(ArrayList<AwardEntity> awardlist) {
        this.awardlist = awardlist;
    }

    public boolean ismIsHasMoreData() {
        return mIsHasMoreData;
    }

    public void setmIsHasMoreData(boolean mIsHasMoreData) {
        this.mIsHasMoreData = mIsHasMoreData;
    }

    @Override
    public String toString() {
        return "ShopAwardHistoryRsp{" +
                "awardlist=" + awardlist +
                ", mIsHasMoreData=" + mIsHasMoreData +
                '}';
    }
}
