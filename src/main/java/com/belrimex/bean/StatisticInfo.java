/*
 * Pairs one work order state with the count of orders in that state, both as strings.
 */
package com.belrimex.bean;

public class StatisticInfo {

    private String state; //work order state
    private String num; //number of work orders in that state

    public String getState() {
        return state;
    }

    public String getNum() {
        return num;
    }
}
