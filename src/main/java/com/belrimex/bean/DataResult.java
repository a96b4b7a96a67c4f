/*
 * Generic envelope in which T is the type of data, while errorCode and errorMsg describe the
 * outcome.
 */
package com.belrimex.bean;

/**
 * Envelope of every server answer: {"errorCode":200,"errorMsg":"...","data":...}.
 */
public class DataResult<T> {

    private int errorCode; //200 ok, 102 token no longer valid
    private String errorMsg;
    private T data;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }
}
