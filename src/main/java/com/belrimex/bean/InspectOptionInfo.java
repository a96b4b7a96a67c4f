/*
 * A plain holder for one selectable inspection option: its id, a key/value pair, create and modify
 * times, and the id of the item it belongs to. All six values are strings with plain getters and
 * setters. Times are kept as text and are never parsed or compared here.
 */
package com.belrimex.bean;

public class InspectOptionInfo {

    private String createTime;
    private String id;
    private String inspectKey;
    private String inspectValue;
    private String modifyTime;
    /**
     * The link to the owning item is only an id string. Nothing here checks that the referenced
     * record exists.
     */
    private String oinspectSelectId;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInspectKey() {
        return inspectKey;
    }

    public void setInspectKey(String inspectKey) {
        this.inspectKey = inspectKey;
    }

    public String getInspectValue() {
        return inspectValue;
    }

    public void setInspectValue(String inspectValue) {
        this.inspectValue = inspectValue;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getOinspectSelectId() {
        return oinspectSelectId;
    }

    public void setOinspectSelectId(String oinspectSelectId) {
        this.oinspectSelectId = oinspectSelectId;
    }
}
