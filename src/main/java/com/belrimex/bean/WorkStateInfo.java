/*
 * One work state record: the state code, its creation time, the server time and an address, all as
 * strings.
 */
package com.belrimex.bean;

public class WorkStateInfo {

    private String workState; //1 off work, 2 at work, 3 on duty
    private String createTime;
    private String serverTime;
    private String address;

    public String getWorkState() {
        return workState;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getServerTime() {
        return serverTime;
    }

    public String getAddress() {
        return address;
    }
}
