/*
 * Answer to an update check: the version to compare, where to download, the release notes and
 * whether the update is forced. Every value is a String.
 */
package com.belrimex.bean;

public class AppVerionInfo {

    private String version; //compared with versionCode
    private String url; //download url
    private String info; //what is new
    private String isFlag; //"1" forced update

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getInfo() {
        return info;
    }

    public String getIsFlag() {
        return isFlag;
    }
}
