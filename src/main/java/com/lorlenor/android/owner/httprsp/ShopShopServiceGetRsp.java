/*
 * Parses a shop's service list from a signed response. Each object in "shopservices" becomes a
 * ShopServiceEntity with a name, two prices, a description and an order id. A missing array leaves
 * an empty list, and the order id may be either an Integer or a Long.
 */
package com.lorlenor.android.owner.httprsp;

import com.lorlenor.android.owner.entity.ShopServiceEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopShopServiceGetRsp  extends BaseSignRsp {

    /**
     * Null only when the constructor gets a null response.
     */
    private ArrayList<ShopServiceEntity> shopServices = null;    //服务
    /**
     * Stays 0 when the response is null or the array is empty.
     */
    private long orderid = 0;  //订单ID

    public ShopShopServiceGetRsp(final JSONObject result) {
        super(result);

        if (result != null){
            final JSONArray datas = JsonUtils.jsonArray(result, "shopservices");
            this.shopServices = new ArrayList<>();

            for (int i = 0; datas != null && i < datas.length(); i++) {
                final JSONObject item = JsonUtils.jsonArrayGet(datas, i);


                // orderid is a field reset per item. If an item's orderid is neither a Long nor an
                // Integer, that item gets 0. After the loop the field holds the last item's id.
                orderid = 0;
                Object temp = JsonUtils.jsonJavaObject(item, "orderid");
                // An Integer id such as 42 is widened to the long 42, while a Long keeps its full
                // range.
                if(temp instanceof Long) {
                    orderid = (Long)temp;
                } else if (temp instanceof Integer){
                    orderid = (Integer)temp;
                }

                // Passes the orderid read just above for this item, before the next iteration
                // resets it.
                shopServices.add(new ShopServiceEntity(
                        JsonUtils.jsonString(item, "sname"),
                        JsonUtils.jsonDouble(item, "originprice"),
                        JsonUtils.jsonDouble(item, "contractprice"),
                        JsonUtils.jsonString(item, "description"),
                        orderid
                        ));
            }
            this.shopServices.trimToSize();
        }
    }

    public ArrayList<ShopServiceEntity> getShopServices() {
        return shopServices;
    }

    public void setShopServices(ArrayList<ShopServiceEntity> shopServices) {
        this.shopServices = shopServices;
    }

    @Override
    public String toString() {
        // Prints only the service list; orderid is not included.
        return "ShopShopServiceGetRsp{" +
                "shopServices=" + shopServices +
                '}';
    }
}
