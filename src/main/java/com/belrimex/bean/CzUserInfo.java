/*
 * Holds a user's account balance and total recharge balance as strings. The fields are public, so
 * code can change them without going through the setters.
 */
package com.belrimex.bean;

import java.io.Serializable;

public class CzUserInfo implements Serializable {
    public String balance;// 账户余额
    public String totalChargeBalancel;// 总充值余额

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getTotalChargeBalance() {
        return totalChargeBalancel;
    }

    public void setTotalChargeBalance(String totalChargeBalancel) {
        this.totalChargeBalancel = totalChargeBalancel;
    }

}
