/*
 * Carries a ground lock's id and status as plain strings that the accessors store and return
 * unchanged. Because it is Serializable with no serialVersionUID, its serialized form changes
 * whenever its fields change.
 */
package com.belrimex.bean;

import java.io.Serializable;

public class ChargeGroundLockInfo implements Serializable{

    private String id;
    private String groundLockStatus;

    public String getGroundLockStatus() {
        return groundLockStatus;
    }

    public void setGroundLockStatus(String groundLockStatus) {
        this.groundLockStatus = groundLockStatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
