/*
 * A work order as shown in a list: codes, state, device, dispatch and due times, the admin and
 * assignee names, and the text attached on refusal or review. type and state are string codes, so
 * comparisons use strings such as "-2" for refused.
 */
package com.belrimex.bean;

public class WorkOrderInfo {

    private String id;
    private String code;
    private String type; //1 installation, 2 repair, 3 inspection
    private String state; //1 pending, 2 in progress, 3 to close, 4 ended, -2 refused, -4 sent back
    private String deviceId; //"0" for a station installation
    private String giveTime;
    private String adminName;
    private String reqFinishTime;
    private String createTime;
    /**
     * refuseReason and verifyRemark are text whose use depends on state, for example a refused
     * order at "-2"; orders without such text leave them null.
     */
    private String refuseReason;
    private String verifyRemark;
    private String userName;
    private String deviceName;
    private String introduction;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getState() {
        return state;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getGiveTime() {
        return giveTime;
    }

    public String getAdminName() {
        return adminName;
    }

    public String getReqFinishTime() {
        return reqFinishTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getRefuseReason() {
        return refuseReason;
    }

    public String getVerifyRemark() {
        return verifyRemark;
    }

    public String getUserName() {
        return userName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIntroduction() {
        return introduction;
    }
}
