/*
 * A bare holder for one inspection entry, with its own snake_case fields and a getter and setter
 * per field. It holds a device id, a chosen inspection item and option id, the reported value, the
 * raw value, a remark and a picture string. Every value is a String and nothing is validated.
 */
package com.belrimex.bean;

public class InspectJsonInfo {

    /**
     * The field names keep underscores. If this object is turned into JSON with Gson, which the
     * document uses elsewhere, Gson's default naming uses these exact names as keys, so renaming a
     * field changes the key.
     */
    private String device_id; //巡检设备的Id
    private String o_inspect_select_id; //巡检内容的id
    private String o_inspect_option_id; //巡检内容选项的ID
    private String report_data; //巡检数值
    private String old_data; //原始数据
    private String remark; //备注
    private String pics; //图片

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getO_inspect_select_id() {
        return o_inspect_select_id;
    }

    public void setO_inspect_select_id(String o_inspect_select_id) {
        this.o_inspect_select_id = o_inspect_select_id;
    }

    public String getO_inspect_option_id() {
        return o_inspect_option_id;
    }

    public void setO_inspect_option_id(String o_inspect_option_id) {
        this.o_inspect_option_id = o_inspect_option_id;
    }

    public String getReport_data() {
        return report_data;
    }

    public void setReport_data(String report_data) {
        this.report_data = report_data;
    }

    public String getOld_data() {
        return old_data;
    }

    public void setOld_data(String old_data) {
        this.old_data = old_data;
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
}
