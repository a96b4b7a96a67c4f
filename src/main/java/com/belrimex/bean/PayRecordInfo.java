/*
 * Groups recharge entries under one time label; logs is null when the answer carries no list.
 */
package com.belrimex.bean;

import java.util.ArrayList;

/**
 * Recharge logs grouped by time.
 */
public class PayRecordInfo {

    private String time;
    private ArrayList<UserRechargeLogInfo> logs;

    public String getTime() {
        return time;
    }

    public ArrayList<UserRechargeLogInfo> getLogs() {
        return logs;
    }
}
