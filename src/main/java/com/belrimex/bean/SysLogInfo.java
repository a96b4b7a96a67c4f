/*
 * One system log line: its creation time and its text, read-only.
 */
package com.belrimex.bean;

public class SysLogInfo {

    private String createTime;
    private String content;

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }
}
