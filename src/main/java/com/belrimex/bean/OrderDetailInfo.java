/*
 * A plain holder for the details of one order. These are start and end time, rates, electrical
 * readings, a stop reason, a device type and amounts for the service fee and the total. Every
 * value is held as a String, so callers get text and must parse it before doing any arithmetic.
 * The accessors are plain pass-throughs with no validation or derived values, and their order does
 * not follow the order of the field declarations.
 */
package com.belrimex.bean;

public class OrderDetailInfo {

    private String beginTime;
    /**
     * Rates, readings and pay amounts are text. For example, a total of "12.50" stays the string
     * "12.50" and must be parsed before it can be added or compared.
     */
    private String chargeRate;
    private String current;
    private String deviceType;
    private String endTime;
    private String id;
    private String maxVolt;
    /**
     * power and powers are two separate fields with their own accessors. Setting one leaves the
     * other unchanged.
     */
    private String power;
    private String powers;
    private String servicePay;
    private String socRate;
    private String state;
    private String stopTypeInfo;
    private String total;
    private String totalPay;
    /**
     * The field and its accessors are spelled vlotage. Code that looks up this value by name,
     * including any name-based JSON mapping, must use that spelling.
     */
    private String vlotage;

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getChargeRate() {
        return chargeRate;
    }

    public void setChargeRate(String chargeRate) {
        this.chargeRate = chargeRate;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMaxVolt() {
        return maxVolt;
    }

    public void setMaxVolt(String maxVolt) {
        this.maxVolt = maxVolt;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getPowers() {
        return powers;
    }

    public void setPowers(String powers) {
        this.powers = powers;
    }

    public String getSocRate() {
        return socRate;
    }

    public void setSocRate(String socRate) {
        this.socRate = socRate;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getVlotage() {
        return vlotage;
    }

    public void setVlotage(String vlotage) {
        this.vlotage = vlotage;
    }

    public String getStopTypeInfo() {
        return stopTypeInfo;
    }

    public void setStopTypeInfo(String stopTypeInfo) {
        this.stopTypeInfo = stopTypeInfo;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getServicePay() {
        return servicePay;
    }

    public void setServicePay(String servicePay) {
        this.servicePay = servicePay;
    }

    public String getTotalPay() {
        return totalPay;
    }

    public void setTotalPay(String totalPay) {
        this.totalPay = totalPay;
    }
}
