/*
 * A checklist item with its type, display name, previous value and options. reportInspect holds
 * the answer and index holds the item's place; both can be set after loading.
 */
package com.belrimex.bean;

import java.util.ArrayList;

/**
 * One item of the inspection checklist of a device.
 */
public class InspectInfo {

    private String id;
    /**
     * Kept as a String, so it compares as "1", "2" or "3".
     */
    private String type; //1 two options, 2 option list, 3 value input
    private String showName;
    private String oldValue;
    private ArrayList<InspectOptionInfo> inspectOptions;
    /**
     * Readers must check for null before reading the answer, or set a new one through
     * setReportInspect.
     */
    private ReportInspectInfo reportInspect; //the answer, may be null from the server
    private int index; //local: position in the list

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getShowName() {
        return showName;
    }

    public String getOldValue() {
        return oldValue;
    }

    public ArrayList<InspectOptionInfo> getInspectOptions() {
        return inspectOptions;
    }

    public ReportInspectInfo getReportInspect() {
        return reportInspect;
    }

    public void setReportInspect(ReportInspectInfo reportInspect) {
        this.reportInspect = reportInspect;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
