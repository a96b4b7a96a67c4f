package com.belrimex.bean;

/**
 * A device of a station (also the device of a work order detail).
 */
public class DeviceInfo {

    private String id;
    private String name;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFac() {
        return fac;
    }

    public void setFac(String fac) {
        this.fac = fac;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public String getAssertCode() {
        return assertCode;
    }

    public void setAssertCode(String assertCode) {
        this.assertCode = assertCode;
    }

    public String getManufacturingNo() {
        return manufacturingNo;
    }

    public void setManufacturingNo(String manufacturingNo) {
        this.manufacturingNo = manufacturingNo;
    }

    public String getDeploy() {
        return deploy;
    }

    public void setDeploy(String deploy) {
        this.deploy = deploy;
    }

    public String getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(String deviceState) {
        this.deviceState = deviceState;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionImgs() {
        return descriptionImgs;
    }

    public void setDescriptionImgs(String descriptionImgs) {
        this.descriptionImgs = descriptionImgs;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getLastXunJianTime() {
        return lastXunJianTime;
    }

    public void setLastXunJianTime(String lastXunJianTime) {
        this.lastXunJianTime = lastXunJianTime;
    }

    public String getLastWeiXiuTime() {
        return lastWeiXiuTime;
    }

    public void setLastWeiXiuTime(String lastWeiXiuTime) {
        this.lastWeiXiuTime = lastWeiXiuTime;
    }

    public String getWarning() {
        return warning;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }
}
