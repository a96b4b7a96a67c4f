/*
 * Keeps the answer to one inspection item in two layers: the values sent to the server
 * (reportData, remark, pics, option id) and three picture lists held on the device. Every field
 * has a setter, so screens fill in and change the answer in place.
 */
package com.belrimex.bean;

import java.util.ArrayList;

/**
 * The answer to one inspection item. The three local lists start empty.
 */
public class ReportInspectInfo {

    private String reportData; //entered value
    private String remark;
    /**
     * pics is one comma-joined string, while the local lists hold one entry per picture; keeping
     * the two consistent is up to the code that sets them.
     */
    private String pics; //file ids, comma separated
    private String oinspectOptionId;
    private ArrayList<String> urlList = new ArrayList<String>(); //local: shown pictures (urls or local paths)
    private ArrayList<String> picurls = new ArrayList<String>(); //local: urls of uploaded pictures
    private ArrayList<String> imgpaths = new ArrayList<String>(); //local: paths chosen in the picker

    public String getReportData() {
        return reportData;
    }

    public void setReportData(String reportData) {
        this.reportData = reportData;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public String getOinspectOptionId() {
        return oinspectOptionId;
    }

    public void setOinspectOptionId(String oinspectOptionId) {
        this.oinspectOptionId = oinspectOptionId;
    }

    public ArrayList<String> getUrlList() {
        return urlList;
    }

    /**
     * These setters replace the list reference, so passing null drops the empty default and the
     * getter then returns null.
     */
    public void setUrlList(ArrayList<String> urlList) {
        this.urlList = urlList;
    }

    public ArrayList<String> getPicurls() {
        return picurls;
    }

    public void setPicurls(ArrayList<String> picurls) {
        this.picurls = picurls;
    }

    public ArrayList<String> getImgpaths() {
        return imgpaths;
    }

    public void setImgpaths(ArrayList<String> imgpaths) {
        this.imgpaths = imgpaths;
    }
}
