/*
 * A serializable holder for one piece of saved work data. It links a work order, a device and an
 * inspection item with a check method, a chosen option id, old and reported values, a remark and a
 * picture string. All nine values are Strings with plain getters and setters, and nothing is
 * validated or derived. Because the class is Serializable, whole instances can be passed through
 * Java serialization. Changing a field's name or type changes that serialized form.
 */
package com.belrimex.bean;

import java.io.Serializable;

public class SaveWorkDataInfo implements Serializable{

    /**
     * Every id here is stored as text. An unset field reads back as null, not as an empty string.
     */
    private String workOrderId;
    private String qcDeviceId;
    private String inspectId;
    private String checkMethod;
    private String remark;
    /**
     * pics is a single string. Any list of pictures it carries must be joined and split by the
     * caller, since nothing here does it.
     */
    private String pics;
    private String oinspectOptionId;
    private String oldData;
    private String reportData;

    public String getWorkOrderId() {
        return workOrderId;
    }

    public void setWorkOrderId(String workOrderId) {
        this.workOrderId = workOrderId;
    }

    public String getQcDeviceId() {
        return qcDeviceId;
    }

    public void setQcDeviceId(String qcDeviceId) {
        this.qcDeviceId = qcDeviceId;
    }

    public String getInspectId() {
        return inspectId;
    }

    public void setInspectId(String inspectId) {
        this.inspectId = inspectId;
    }

    public String getCheckMethod() {
        return checkMethod;
    }

    public void setCheckMethod(String checkMethod) {
        this.checkMethod = checkMethod;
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

    public String getOldData() {
        return oldData;
    }

    public void setOldData(String oldData) {
        this.oldData = oldData;
    }

    public String getReportData() {
        return reportData;
    }

    public void setReportData(String reportData) {
        this.reportData = reportData;
    }
}
