/*
 * Carries one charging order: its booking and charge times, the station, pole and gun, the vehicle
 * type, the energy, the amount and a contact number. Every value is kept as a string, codes and
 * numbers alike, so callers compare codes such as state as strings and parse power or total
 * themselves.
 */
package com.belrimex.bean;

/**
 * A charging order of the member.
 */
public class OrderInfo {

    private String id;
    private String orderCode;
    private String state; //"-2" booking expired
    private String advanceTime; //booked time
    /**
     * Begin and end charge times are plain strings; DateUtils.getTimeExpend turns such a pair into
     * seconds when both use the yyyy-MM-dd HH:mm(:ss) pattern.
     */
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

    public String getOrderCode() {
        return orderCode;
    }

    public String getState() {
        return state;
    }

    public String getAdvanceTime() {
        return advanceTime;
    }

    public String getBeginChargeTime() {
        return beginChargeTime;
    }

    public String getEndChargeTime() {
        return endChargeTime;
    }

    public String getChargeStationName() {
        return chargeStationName;
    }

    public String getChargePoleName() {
        return chargePoleName;
    }

    public String getPoleGun() {
        return poleGun;
    }

    public String getCarType() {
        return carType;
    }

    public String getPower() {
        return power;
    }

    public String getTotal() {
        return total;
    }

    public String getChargeType() {
        return chargeType;
    }

    public String getRelation() {
        return relation;
    }
}
