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

    public void setTime(String time) {
        this.time = time;
    }

    public ArrayList<UserRechargeLogInfo> getLogs() {
        return logs;
    }

    public void setLogs(ArrayList<UserRechargeLogInfo> logs) {
        this.logs = logs;
    }
}
