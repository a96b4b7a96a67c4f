/*
 * A device type as an id with its display name.
 */
package com.belrimex.bean;

public class DeviceTypeInfo {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
