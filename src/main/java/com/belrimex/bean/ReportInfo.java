/*
 * Describes a fault report with its station, device type, handling flag and attached files, all
 * kept as received.
 */
package com.belrimex.bean;

import java.util.ArrayList;

/**
 * A fault report made by the user.
 */
public class ReportInfo {

    private String title;
    /**
     * The spelling discription stays as it is, because reflective JSON reading matches the field
     * name against the key.
     */
    private String discription;
    private String createTime;
    private String deviceType; //DeviceTypeInfo id
    private String stationName;
    private String isDeal; //"1" dealt with
    private ArrayList<FileInfo> files;

    public String getTitle() {
        return title;
    }

    public String getDiscription() {
        return discription;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getStationName() {
        return stationName;
    }

    public String getIsDeal() {
        return isDeal;
    }

    public ArrayList<FileInfo> getFiles() {
        return files;
    }
}
