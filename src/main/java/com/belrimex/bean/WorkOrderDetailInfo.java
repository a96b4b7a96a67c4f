package com.belrimex.bean;

import java.util.ArrayList;

/**
 * Detail of one work order.
 */
public class WorkOrderDetailInfo {

    private String id;
    private String code;
    private String type; //1 installation, 2 repair, 3 inspection
    private String state;
    private String source;
    private String giveTime; //dispatch time
    private String adminName;
    private String happenTime;
    private String reqFinishTime;
    private String createTime;
    private String introduction;
    private String version;
    private String remark;
    private String stationId;
    private String deviceId;
    private String deviceSourceCode;
    private StationInfo station;
    private DeviceInfo device;
    private ChargePoleInfo devicePole;
    private ReportViewBean reportView; //null until a report is submitted

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getGiveTime() {
        return giveTime;
    }

    public void setGiveTime(String giveTime) {
        this.giveTime = giveTime;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public String getHappenTime() {
        return happenTime;
    }

    public void setHappenTime(String happenTime) {
        this.happenTime = happenTime;
    }

    public String getReqFinishTime() {
        return reqFinishTime;
    }

    public void setReqFinishTime(String reqFinishTime) {
        this.reqFinishTime = reqFinishTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceSourceCode() {
        return deviceSourceCode;
    }

    public void setDeviceSourceCode(String deviceSourceCode) {
        this.deviceSourceCode = deviceSourceCode;
    }

    public StationInfo getStation() {
        return station;
    }

    public void setStation(StationInfo station) {
        this.station = station;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public ChargePoleInfo getDevicePole() {
        return devicePole;
    }

    public void setDevicePole(ChargePoleInfo devicePole) {
        this.devicePole = devicePole;
    }

    public ReportViewBean getReportView() {
        return reportView;
    }

    public void setReportView(ReportViewBean reportView) {
        this.reportView = reportView;
    }

    /**
     * The submitted work report of the order.
     */
    public static class ReportViewBean {

        private String workBeforeRemark;
        private String workRemark;
        private String workResultRemark;
        private String workStartTime;
        private String otherWorkOrderIds;
        private String parkPriceInfo;
        private String openTime;
        private ArrayList<FileInfo> files;
        private ArrayList<ChargeOrderInfo> chargeOrders;

        public String getWorkBeforeRemark() {
            return workBeforeRemark;
        }

        public void setWorkBeforeRemark(String workBeforeRemark) {
            this.workBeforeRemark = workBeforeRemark;
        }

        public String getWorkRemark() {
            return workRemark;
        }

        public void setWorkRemark(String workRemark) {
            this.workRemark = workRemark;
        }

        public String getWorkResultRemark() {
            return workResultRemark;
        }

        public void setWorkResultRemark(String workResultRemark) {
            this.workResultRemark = workResultRemark;
        }

        public String getWorkStartTime() {
            return workStartTime;
        }

        public void setWorkStartTime(String workStartTime) {
            this.workStartTime = workStartTime;
        }

        public String getOtherWorkOrderIds() {
            return otherWorkOrderIds;
        }

        public void setOtherWorkOrderIds(String otherWorkOrderIds) {
            this.otherWorkOrderIds = otherWorkOrderIds;
        }

        public String getParkPriceInfo() {
            return parkPriceInfo;
        }

        public void setParkPriceInfo(String parkPriceInfo) {
            this.parkPriceInfo = parkPriceInfo;
        }

        public String getOpenTime() {
            return openTime;
        }

        public void setOpenTime(String openTime) {
            this.openTime = openTime;
        }

        public ArrayList<FileInfo> getFiles() {
            return files;
        }

        public void setFiles(ArrayList<FileInfo> files) {
            this.files = files;
        }

        public ArrayList<ChargeOrderInfo> getChargeOrders() {
            return chargeOrders;
        }

        public void setChargeOrders(ArrayList<ChargeOrderInfo> chargeOrders) {
            this.chargeOrders = chargeOrders;
        }
    }
}
