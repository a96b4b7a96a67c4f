/*
 * Carries the full record of a charging station: identity and alias, address parts, category and
 * purpose codes, opening state, operator, project and supply details, coordinates, hours, fees and
 * picture ids. All values, lat and lng included, are strings behind plain getters, so any numeric
 * use needs parsing by the caller.
 */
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
    /**
     * cate and type are string codes, so a check compares against "3" rather than the number 3.
     */
    private String cate; //1 to 4
    private String type; //purpose, 1 to 7
    private String openState; //"1" in operation
    private String operatorName;
    private String progressCode; //project number
    private String description;
    private String netCarrier; //power supply
    private String materialDescription; //storage place
    /**
     * Latitude and longitude arrive as strings; a map or distance use has to parse them and handle
     * a null or empty value first.
     */
    private String lat;
    private String lng;
    private String openingHour;
    private String feeScale; //fee scale
    /**
     * Splitting these fields on commas gives one file id per picture; in Java, splitting an empty
     * string yields one empty element, so test for empty before splitting.
     */
    private String environmentImgs; //file ids, comma separated
    private String designImgs; //file ids, comma separated

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOtherName() {
        return otherName;
    }

    public String getCode() {
        return code;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public String getCate() {
        return cate;
    }

    public String getType() {
        return type;
    }

    public String getOpenState() {
        return openState;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getProgressCode() {
        return progressCode;
    }

    public String getDescription() {
        return description;
    }

    public String getNetCarrier() {
        return netCarrier;
    }

    public String getMaterialDescription() {
        return materialDescription;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getOpeningHour() {
        return openingHour;
    }

    public String getFeeScale() {
        return feeScale;
    }

    public String getEnvironmentImgs() {
        return environmentImgs;
    }

    public String getDesignImgs() {
        return designImgs;
    }
}
