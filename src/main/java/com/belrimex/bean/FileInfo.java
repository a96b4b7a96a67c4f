/*
 * The id of a stored file with its photo type code, both as strings.
 */
package com.belrimex.bean;

public class FileInfo {

    private String type; //"1" work photo, "4" environment photo
    private String file; //file id

    public String getType() {
        return type;
    }

    public String getFile() {
        return file;
    }
}
