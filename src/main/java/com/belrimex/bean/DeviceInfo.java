/*
 * Read-only bean of a device's details as the server sends them, with getters for every field
 * except id. Every value is a String, numbers, times and codes included, so deviceState and
 * warning compare as text, times are shown as they arrive, and descriptionImgs must be split at
 * commas to get each file id.
 */
package com.belrimex.bean;

/**
 * A device of a station (also the device of a work order detail).
 */
public class DeviceInfo {

    private String id;
    private String name;
    /**
     * sourceCode, assertCode and manufacturingNo are three separate numbers of the device, each
     * kept as text.
     */
    private String sourceCode; //device number
    private String type; //DeviceTypeInfo id
    private String fac; //manufacturer
    private String standard; //specification
    private String productModel;
    private String assertCode; //asset number
    private String manufacturingNo; //factory number
    private String deploy; //configuration
    private String deviceState; //1 registered .. 6 scrapped
    private String stationName;
    private String description;
    private String descriptionImgs; //file ids, comma separated
    private String version;
    private String createTime;
    private String creatorName;
    private String lastXunJianTime;
    private String lastWeiXiuTime;
    private String warning; //1 normal, 2 alarm, 3 offline

    public String getName() {
        return name;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public String getType() {
        return type;
    }

    public String getFac() {
        return fac;
    }

    public String getStandard() {
        return standard;
    }

    public String getProductModel() {
        return productModel;
    }

    public String getAssertCode() {
        return assertCode;
    }

    public String getManufacturingNo() {
        return manufacturingNo;
    }

    public String getDeploy() {
        return deploy;
    }

    public String getDeviceState() {
        return deviceState;
    }

    public String getStationName() {
        return stationName;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionImgs() {
        return descriptionImgs;
    }

    public String getVersion() {
        return version;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getLastXunJianTime() {
        return lastXunJianTime;
    }

    public String getLastWeiXiuTime() {
        return lastWeiXiuTime;
    }

    public String getWarning() {
        return warning;
    }
}
