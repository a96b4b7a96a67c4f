/*
 * Holds only the order id as the server sends it.
 */
package com.belrimex.bean;

/**
 * A charging order linked to a work report.
 */
public class ChargeOrderInfo {

    private String id;

    public String getId() {
        return id;
    }
}
