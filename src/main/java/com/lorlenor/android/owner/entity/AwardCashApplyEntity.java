/*
 * Data holder for one cash-withdrawal application: amount, card, opening account, submit time,
 * remark and a numeric status. getStatusStr turns the status into a display label. All fields are
 * set in the constructor and can also be changed through setters.
 */
package com.lorlenor.android.owner.entity;

public class AwardCashApplyEntity {
    /**
     * Amount as a double; nothing here rounds or converts units.
     */
    private double applyMoney;
    private String cashCard;
    private long commitTime;
    private String openAccount;
    private String remark;
    private int status;/* 1,提现完成 2,提现失败 3,审核中 4,冻结中 */

    /**
     * Takes all six fields in declaration order.
     */
    public AwardCashApplyEntity(double applyMoney, String cashCard, long commitTime, String openAccount, String remark, int status) {
        this.applyMoney = applyMoney;
        this.cashCard = cashCard;
        this.commitTime = commitTime;
        this.openAccount = openAccount;
        this.remark = remark;
        this.status = status;
    }

    /**
     * Maps codes 1 to 4 to display labels through an if chain. Any other code, such as 0 or 5,
     * leaves the default and returns an empty string.
     */
    public String getStatusStr() {
        String statusStr = "";
        if (status == 1) {
            statusStr = "提现已处理";
        } else if (status == 2) {
            statusStr = "提现失败";
        } else if (status == 3) {
            statusStr = "审核中";
        } else if (status == 4) {
            statusStr = "冻结中";
        }
        return statusStr;
    }

    public double getApplyMoney() {
        return applyMoney;
    }

    public void setApplyMoney(double applyMoney) {
        this.applyMoney = applyMoney;
    }

    public String getCashCard() {
        return cashCard;
    }

    public void setCashCard(String cashCard) {
        this.cashCard = cashCard;
    }

    public long getCommitTime() {
        return commitTime;
    }

    public void setCommitTime(long commitTime) {
        this.commitTime = commitTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOpenAccount() {
        return openAccount;
    }

    public void setOpenAccount(String openAccount) {
        this.openAccount = openAccount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Prints every field, with null strings shown as "null".
     */
    @Override
    public String toString() {
        return "AwardCashApplyEntity{" +
                "applyMoney=" + applyMoney +
                ", cashCard='" + cashCard + '\'' +
                ", commitTime=" + commitTime +
                ", openAccount='" + openAccount + '\'' +
                ", remark='" + remark + '\'' +
                ", status=" + status +
                '}';
    }
}
