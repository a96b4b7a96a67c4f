/*
 * Holds one meter's ratios, states, remaining quantity and rated values as Serializable string
 * fields. Each getter and setter stores or returns its text unchanged with no parsing, checks or
 * copying. An unset field therefore reads as null, and any numeric use needs the caller to parse
 * the text.
 */
package com.belrimex.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding or renaming a
 * field changes it and breaks reads of older serialized data.
 */
public class ChargeMeterInfo implements Serializable{
    private String ampere; //电流变比
    private String ampereState;// 电流状态
    private String id;
    /**
     * poleId is stored separately from id, and nothing here relates the two values.
     */
    private String poleId ;//编码
    private String quantity;//余量
    private String ratedCurrent;//额定电流
    private String ratedPower;//额定功率
    private String ratedVoltage;//额定电压
    private String state;//网络状态
    private String volt;//电压变比
    private String voltState;//电压状态
    private String watt;//功率变比

    public String getAmpere() {
        return ampere;
    }

    public void setAmpere(String ampere) {
        this.ampere = ampere;
    }

    public String getAmpereState() {
        return ampereState;
    }

    public void setAmpereState(String ampereState) {
        this.ampereState = ampereState;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPoleId() {
        return poleId;
    }

    public void setPoleId(String poleId) {
        this.poleId = poleId;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getRatedCurrent() {
        return ratedCurrent;
    }

    public void setRatedCurrent(String ratedCurrent) {
        this.ratedCurrent = ratedCurrent;
    }

    public String getRatedPower() {
        return ratedPower;
    }

    public void setRatedPower(String ratedPower) {
        this.ratedPower = ratedPower;
    }

    public String getRatedVoltage() {
        return ratedVoltage;
    }

    public void setRatedVoltage(String ratedVoltage) {
        this.ratedVoltage = ratedVoltage;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getVolt() {
        return volt;
    }

    public void setVolt(String volt) {
        this.volt = volt;
    }

    public String getVoltState() {
        return voltState;
    }

    public void setVoltState(String voltState) {
        this.voltState = voltState;
    }

    public String getWatt() {
        return watt;
    }

    public void setWatt(String watt) {
        this.watt = watt;
    }
}
