/*
 * Parses one page of income records. Each object in "services" becomes a TotalinComeEntity holding
 * a service name, a trade time, two amounts and an order id. The time and the id are read as raw
 * objects so that either an Integer or a Long from the JSON parser is accepted. A page of exactly
 * ten items sets the more-data flag and keeps the last item's trade time.
 */
package com.lorlenor.android.owner.httprsp;

import com.lorlenor.android.owner.entity.TotalinComeEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopIncomeDetailGetRsp extends BaseSignRsp {

    private ArrayList<TotalinComeEntity> services = null;    //服务

    private long mLastTradeTime = 0;
    private boolean mHasMoreData = false;

    public ShopIncomeDetailGetRsp(final JSONObject result) {
        super(result);

        if (result != null){
            final JSONArray datas = JsonUtils.jsonArray(result, "services");
            this.services = new ArrayList<>();

            // Because of the null check in the loop condition, a missing array gives an empty list
            // instead of failing on the first length call.
            for (int i = 0; datas != null && i < datas.length(); i++) {
                final JSONObject item = JsonUtils.jsonArrayGet(datas, i);


                // A JSON number can arrive as an Integer or a Long depending on its size, so both
                // are widened to long; any other type leaves 0.
                Object temp = JsonUtils.jsonJavaObject(item, "tradetime");
                long tradetime = 0;
                if(temp instanceof Long) {
                    tradetime = (Long)temp;
                } else if (temp instanceof Integer){
                    tradetime = (Integer)temp;
                }

                long orderid = 0;
                // Widened the same way as tradetime: an Integer 1024 becomes the long 1024, and
                // any other type becomes 0.
                Object orderobject = JsonUtils.jsonJavaObject(item, "orderid");
                if ( orderobject instanceof  Long){
                    orderid = (Long)orderobject;
                }else if (orderobject instanceof Integer){
                    orderid = (Integer)orderobject;
                }

                services.add(new TotalinComeEntity(
                        JsonUtils.jsonString(item, "servicename"),   //服务名称
                        tradetime,   //交易时间
                        JsonUtils.jsonDouble(item, "paa_amount"),  //服务费
                        JsonUtils.jsonDouble(item, "shopallowance"),  //服务补贴
                        orderid
                        ));
            }

            this.services.trimToSize();

            //默认情况，当服务器返回10的时候说明还有数据可以加载。否则则没有数据。
            if (services.size() == 10) {
                mHasMoreData = true;
                // The stored value is the tenth item's tradetime after the widening above, so a
                // time that was not an Integer or a Long makes this 0.
                mLastTradeTime = services.get(services.size()-1).getTradetime();
            }else {
                mHasMoreData = false;
            }
        }
    }

    public ArrayList<TotalinComeEntity> getServices() {
        return services;
    }

    public void setServices(ArrayList<TotalinComeEntity> services) {
        this.services = services;
    }

    public long getmLastTradeTime() {
        return mLastTradeTime;
    }

    public void setmLastTradeTime(long mLastTradeTime) {
        this.mLastTradeTime = mLastTradeTime;
    }

    public boolean ismHasMoreData() {
        return mHasMoreData;
    }

    public void setmHasMoreData(boolean mHasMoreData) {
        this.mHasMoreData = mHasMoreData;
    }

    @Override
    public String toString() {
        return "ShopIncomeDetailGetRsp{" +
                "services=" + services +
                ", mLastTradeTime=" + mLastTradeTime +
                ", mHasMoreData=" + mHasMoreData +
                '}';
    }
}
