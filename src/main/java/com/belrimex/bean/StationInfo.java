package com.belrimex.bean;

/**
 * A charging station (list item, and the station of a work order detail).
 */
public class StationInfo {

    private String id;
    private String name;
    private String otherName; //alias
    private String code;
    private String province;
    private String city;
    private String district;
    private String address;
    private String cate; //1 to 4
    private String type; //purpose, 1 to 7
    private String openState; //"1" in operation
    private String operatorName;
    private String progressCode; //project number
    private String description;
    private String netCarrier; //power supply
    private String materialDescription; //storage place
    private String lat;
    private String lng;
    private String openingHour;
    private String feeScale; //fee scale
    private String environmentImgs; //file ids, comma separated
    private String designImgs; //file ids, comma separated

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

    public String getOtherName() {
        return otherName;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOpenState() {
        return openState;
    }

    public void setOpenState(String openState) {
        this.openState = openState;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getProgressCode() {
        return progressCode;
    }

    public void setProgressCode(String progressCode) {
        this.progressCode = progressCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNetCarrier() {
        return netCarrier;
    }

    public void setNetCarrier(String netCarrier) {
        this.netCarrier = netCarrier;
    }

    public String getMaterialDescription() {
        return materialDescription;
    }

    public void setMaterialDescription(String materialDescription) {
        this.materialDescription = materialDescription;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getOpeningHour() {
        return openingHour;
    }

    public void setOpeningHour(String openingHour) {
        this.openingHour = openingHour;
    }

    public String getFeeScale() {
        return feeScale;
    }

    public void setFeeScale(String feeScale) {
        this.feeScale = feeScale;
    }

    public String getEnvironmentImgs() {
        return environmentImgs;
    }

    public void setEnvironmentImgs(String environmentImgs) {
        this.environmentImgs = environmentImgs;
    }

    public String getDesignImgs() {
        return designImgs;
    }

    public void setDesignImgs(String designImgs) {
        this.designImgs = designImgs;
    }
}
