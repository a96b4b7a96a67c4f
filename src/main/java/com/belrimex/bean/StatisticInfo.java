package com.belrimex.bean;

public class StatisticInfo {

    private String state; //work order state
    private String num; //number of work orders in that state

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
