/*
 * A feedback entry and its answer: the sent title, content and images with their time, then the
 * state, answer time, answer text and images. The image fields hold comma-separated file ids, and
 * state holds the string "2" once the entry is answered.
 */
package com.belrimex.bean;

public class FeedBackInfo {

    private String id;
    private String sendTitle;
    private String sendContent;
    private String sendImg; //file ids, comma separated
    private String createTime;
    private String state; //"2" answered
    private String operTime; //time of the answer
    private String backContent;
    private String backImg; //file ids, comma separated

    public String getId() {
        return id;
    }

    public String getSendTitle() {
        return sendTitle;
    }

    public String getSendContent() {
        return sendContent;
    }

    public String getSendImg() {
        return sendImg;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getState() {
        return state;
    }

    public String getOperTime() {
        return operTime;
    }

    public String getBackContent() {
        return backContent;
    }

    public String getBackImg() {
        return backImg;
    }
}
