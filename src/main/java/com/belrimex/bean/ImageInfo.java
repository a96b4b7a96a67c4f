/*
 * Holds only the id the server gave the uploaded file.
 */
package com.belrimex.bean;

/**
 * Answer of an upload: the id of the stored file.
 */
public class ImageInfo {

    private String id;

    public String getId() {
        return id;
    }
}
