/*
 * A device with its list of parts, each part carrying its own inspected flag. MyExpandableAdapter
 * shows devices as groups and parts as children.
 */
package com.belrimex.bean;

import java.util.ArrayList;

/**
 * A device of an inspection work order with its parts.
 */
public class InspectDeviceInfo {

    private String id;
    private String name;
    private boolean inspect; //local flag: inspected
    /**
     * May be null when the device has no parts. Readers must treat null as empty, as
     * MyExpandableAdapter does.
     */
    private ArrayList<PartsBean> parts;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isInspect() {
        return inspect;
    }

    /**
     * The only setters, so the inspected marks are the only values changed after loading.
     */
    public void setInspect(boolean inspect) {
        this.inspect = inspect;
    }

    public ArrayList<PartsBean> getParts() {
        return parts;
    }

    public static class PartsBean {

        private String id;
        private String name;
        private boolean inspect; //local flag: inspected

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isInspect() {
            return inspect;
        }

        public void setInspect(boolean inspect) {
            this.inspect = inspect;
        }
    }
}
