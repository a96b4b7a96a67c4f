/*
 * Result of an account application as the server returns it: its state, account, password and
 * level, and the reason when rejected. Every value is a String.
 */
package com.belrimex.bean;

public class ApplyResultInfo {

    private String state; //0 in review, 1 approved, 2 rejected
    private String account;
    private String pwd;
    private String level;
    private String reason; //reason of the rejection

    public String getState() {
        return state;
    }

    public String getAccount() {
        return account;
    }

    public String getPwd() {
        return pwd;
    }

    public String getLevel() {
        return level;
    }

    public String getReason() {
        return reason;
    }
}
