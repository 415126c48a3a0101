/*
 * Holds the response to the withdrawable-cash query. After the base class has handled the JSON
 * result, the constructor copies the two balances, the bank card number, the account name and the
 * reserved phone out of it through JsonUtils. The getters return these copied values.
 */
package com.lorlenor.android.owner.httprsp;

import com.lorlenor.android.owner.http.BaseSignRsp;

import org.json.JSONObject;

/**
 * 获取可提现金额应答
 */
public class ShopCashGetRsp extends BaseSignRsp {

    private double balance;//洗车可提现金额
    private double curbalance;//养护可提现金额
    private String bankcardno;//银行卡号
    private String cashacctname;//开户名
    private String phone;//预留手机

    public ShopCashGetRsp(JSONObject result) {
        super(result);

        // With a null result the balances stay 0 and the strings stay null, so the getters can be
        // called without a null check on the response.
        if (result != null) {
            this.balance = JsonUtils.jsonDouble(result, "balance");
            this.curbalance = JsonUtils.jsonDouble(result, "curbalance");
            this.bankcardno = JsonUtils.jsonString(result, "bankcardno");
            this.cashacctname = JsonUtils.jsonString(result, "cashacctname");
            this.phone = JsonUtils.jsonString(result, "phone");
        }
    }

    public double getBalance() {
        return balance;
    }

    public double getCurbalance() {
        return curbalance;
    }

    public String getBankCardNo() {
        return bankcardno;
    }

    public String getCashacctname() {
        return cashacctname;
    }

    public String getPhone() {
        return phone;
    }
}
