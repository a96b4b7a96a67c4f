/*
 * A plain, serializable value holder for one record that mixes integer state flags with readings
 * kept as text. The record includes charge, fault, lock, order, pause, online and stop-button
 * states. Each field has a matching getter and setter and no other logic. Nothing checks values or
 * the relations between fields, so whatever a caller or deserializer stores comes back unchanged.
 */
package com.belrimex.bean;

import java.io.Serializable;

/**
 * Implementing Serializable lets whole instances be written through Java serialization, for
 * example into an Android Bundle. Renaming, retyping or removing a field changes the serialized
 * form that any stored or passed copy relies on.
 */
public class GunsBean implements Serializable{

    /**
     * The int state fields default to 0 when never set, so a 0 read back cannot be told apart from
     * a value that was never filled in.
     */
    private int chargeState;
    /**
     * Current, voltage, power, the times and the ids are kept as strings and are never parsed
     * here. A caller that needs numbers must convert them itself and must handle null, which is
     * what any unset string field holds.
     */
    private String current;
    private int faultState;
    private String gun;
    private int gunLockState;
    private String heatTime;
    private String id;
    private int isOnline;
    private String loginTime;
    private int orderState;
    private int pauseChargeState;
    private String poleId;
    private String power;
    private int stopButtonState;
    private String voltage;

    public int getChargeState() {
        return chargeState;
    }

    public void setChargeState(int chargeState) {
        this.chargeState = chargeState;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public int getFaultState() {
        return faultState;
    }

    public void setFaultState(int faultState) {
        this.faultState = faultState;
    }

    public String getGun() {
        return gun;
    }

    public void setGun(String gun) {
        this.gun = gun;
    }

    public int getGunLockState() {
        return gunLockState;
    }

    public void setGunLockState(int gunLockState) {
        this.gunLockState = gunLockState;
    }

    public String getHeatTime() {
        return heatTime;
    }

    public void setHeatTime(String heatTime) {
        this.heatTime = heatTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public int getPauseChargeState() {
        return pauseChargeState;
    }

    public void setPauseChargeState(int pauseChargeState) {
        this.pauseChargeState = pauseChargeState;
    }

    public String getPoleId() {
        return poleId;
    }

    public void setPoleId(String poleId) {
        this.poleId = poleId;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public int getStopButtonState() {
        return stopButtonState;
    }

    public void setStopButtonState(int stopButtonState) {
        this.stopButtonState = stopButtonState;
    }

    public String getVoltage() {
        return voltage;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }
}
