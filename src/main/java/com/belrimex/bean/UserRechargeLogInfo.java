/*
 * One recharge entry: remark, creation time and amount as a string. Only time is writable, which
 * lets an entry carry its group's label after it leaves PayRecordInfo.
 */
package com.belrimex.bean;

public class UserRechargeLogInfo {

    private String time; //time of its group, set by the screen
    private String remark;
    private String createTime;
    private String money; //amount, yuan

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getMoney() {
        return money;
    }
}
