package com.belrimex.bean;

/**
 * A charging order of the member.
 */
public class OrderInfo {

    private String id;
    private String orderCode;
    private String state; //"-2" booking expired
    private String advanceTime; //booked time
    private String beginChargeTime;
    private String endChargeTime;
    private String chargeStationName;
    private String chargePoleName;
    private String poleGun;
    private String carType; //"1" small car
    private String power; //energy, kWh
    private String total; //amount, yuan
    private String chargeType;
    private String relation; //contact phone

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getAdvanceTime() {
        return advanceTime;
    }

    public void setAdvanceTime(String advanceTime) {
        this.advanceTime = advanceTime;
    }

    public String getBeginChargeTime() {
        return beginChargeTime;
    }

    public void setBeginChargeTime(String beginChargeTime) {
        this.beginChargeTime = beginChargeTime;
    }

    public String getEndChargeTime() {
        return endChargeTime;
    }

    public void setEndChargeTime(String endChargeTime) {
        this.endChargeTime = endChargeTime;
    }

    public String getChargeStationName() {
        return chargeStationName;
    }

    public void setChargeStationName(String chargeStationName) {
        this.chargeStationName = chargeStationName;
    }

    public String getChargePoleName() {
        return chargePoleName;
    }

    public void setChargePoleName(String chargePoleName) {
        this.chargePoleName = chargePoleName;
    }

    public String getPoleGun() {
        return poleGun;
    }

    public void setPoleGun(String poleGun) {
        this.poleGun = poleGun;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getChargeType() {
        return chargeType;
    }

    public void setChargeType(String chargeType) {
        this.chargeType = chargeType;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }
}
