/*
 * Wraps the single msg text of a push message.
 */
package com.belrimex.bean;

/**
 * Body of a push message (extra msg of the broadcast).
 */
public class JpushInfo {

    private String msg;

    public String getMsg() {
        return msg;
    }
}
