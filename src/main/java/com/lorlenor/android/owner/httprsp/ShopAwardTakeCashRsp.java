/*
 * Reads a withdrawal screen's data from a signed server response: bank account details, a cash
 * amount, the minimum and maximum as strings, two reward totals as doubles, and a list of reward
 * order entries from "corpawardlist". All parsing happens in the constructor. The getters return
 * stored values, except the two reward totals, which add a small offset on every read. With a null
 * response every field keeps its Java default and the list stays null.
 */
package com.lorlenor.android.owner.httprsp;

import com.lorlenor.android.owner.entity.RewardMutualOrderEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopAwardTakeCashRsp extends BaseSignRsp{

    private String issueBank;  //开户行
    private String bankCard;  //银行卡号
    private String cardOwner; //开户人
    private String phone; //手机号
    private double cash; //提现金额
    /**
     * Kept as the raw string from the response, with no numeric parsing here, so a caller must
     * convert it before comparing it with cash.
     */
    private String mincash; //最小提现金额
    private String maxcash; //最大提现金额
    private double othercash; //其他奖励金额
    private double huzhucash; //呼助奖励金额
    private ArrayList<RewardMutualOrderEntity> corpawardlist;

    public ShopAwardTakeCashRsp(final JSONObject result) {
        super(result);
        if (result != null) {
            this.issueBank = JsonUtils.jsonString(result, "issuebank");
            this.bankCard = JsonUtils.jsonString(result, "bankcard");
            this.cardOwner = JsonUtils.jsonString(result, "cardowner");
            this.phone = JsonUtils.jsonString(result, "phone");
            this.cash = JsonUtils.jsonDouble(result, "cash");
            this.mincash = JsonUtils.jsonString(result, "mincash");
            this.maxcash = JsonUtils.jsonString(result, "maxcash");
            this.othercash = JsonUtils.jsonDouble(result, "othercash");
            this.huzhucash = JsonUtils.jsonDouble(result, "huzhucash");
            // The list is created before the null check below, so an absent array leaves an empty
            // list rather than null.
            final JSONArray list = JsonUtils.jsonArray(result, "corpawardlist");
            corpawardlist = new ArrayList<>();
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    final JSONObject item = JsonUtils.jsonArrayGet(list, i);
                    // The four values are passed by position as money, time, phone and id, which
                    // must match RewardMutualOrderEntity's constructor order.
                    corpawardlist.add(new RewardMutualOrderEntity(
                            JsonUtils.jsonDouble(item, "awardmoney"),
                            JsonUtils.jsonLong(item, "awardtime"),
                            JsonUtils.jsonString(item, "phone"),
                            JsonUtils.jsonLong(item, "awardid")
                    ));
                }
            }
            corpawardlist.trimToSize();
        }
    }


    public String getIssueBank() {
        return issueBank;
    }

    public void setIssueBank(String issueBank) {
        this.issueBank = issueBank;
    }

    public String getBankCard() {
        return bankCard;
    }

    public void setBankCard(String bankCard) {
        this.bankCard = bankCard;
    }

    public String getCardOwner() {
        return cardOwner;
    }

    public void setCardOwner(String cardOwner) {
        this.cardOwner = cardOwner;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getCash() {
        return cash;
    }

    public void setCash(double cash) {
        this.cash = cash;
    }

    public String getMincash() {
        return mincash;
    }

    public void setMincash(String mincash) {
        this.mincash = mincash;
    }

    public String getMaxcash() {
        return maxcash;
    }

    public void setMaxcash(String maxcash) {
        this.maxcash = maxcash;
    }

    public double getOthercash() {
        // Returns the stored amount plus 0.0001, so a stored 12.5 reads back as 12.5001; toString
        // prints the stored value without this offset.
        return othercash+0.0001;
    }

    /**
     * Takes a float that is widened to double when stored, so 0.1f is kept as 0.10000000149011612
     * rather than as the double 0.1.
     */
    public void setOthercash(float othercash) {
        this.othercash = othercash;
    }

    public double getHuzhucash() {
        // Adds the same 0.0001 offset as getOthercash, so a stored 0 reads back as 0.0001.
        return huzhucash+0.0001;
    }

    /**
     * The float parameter is widened to double in the same way as in setOthercash.
     */
    public void setHuzhucash(float huzhucash) {
        this.huzhucash = huzhucash;
    }

    public ArrayList<RewardMutualOrderEntity> getCorpawardlist() {
        // Returns the live list, so any change a caller makes to it also changes this object.
        return corpawardlist;
    }

    public void setCorpawardlist(ArrayList<RewardMutualOrderEntity> corpawardlist) {
        this.corpawardlist = corpawardlist;
    }

    @Override
    public String toString() {
        return "ShopAwardTakeCashRsp{" +
                "issueBank='" + issueBank + '\'' +
                ", bankCard='" + bankCard + '\'' +
                ", cardOwner='" + cardOwner + '\'' +
                ", phone='" + phone + '\'' +
                ", cash=" + cash +
                ", mincash='" + mincash + '\'' +
                ", maxcash='" + maxcash + '\'' +
                ", othercash=" + othercash +
                ", huzhucash=" + huzhucash +
                ", corpawardlist=" + corpawardlist +
                '}';
    }
}
