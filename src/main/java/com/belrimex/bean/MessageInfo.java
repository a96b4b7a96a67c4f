/*
 * Holds one message with its title, creation time and content, plus a list position the client
 * sets for itself after the message is read.
 */
package com.belrimex.bean;

public class MessageInfo {

    private String title;
    private String createTime;
    private String content;
    private int index; //local: position in the list

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
