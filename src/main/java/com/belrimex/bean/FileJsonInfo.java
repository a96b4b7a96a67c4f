/*
 * Write-only: type and file id are set and then serialized, and there are no getters.
 */
package com.belrimex.bean;

/**
 * One picture of a fault report, sent as a JSON list; the field names are the keys.
 */
public class FileJsonInfo {

    private String type;
    private String file; //file id

    public void setType(String type) {
        this.type = type;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
