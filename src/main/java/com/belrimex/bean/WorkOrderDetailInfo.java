/*
 * Describes one work order in full: its codes, state, source, people and times, the ids of its
 * station and device, and the nested station, device, pole and report objects. A nested object
 * stays null when the answer omits it, so callers check it before reading through it.
 * ReportViewBean holds the submitted work report with its remarks, times, files and linked charge
 * orders.
 */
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
    /**
     * stationId and deviceId are held apart from the nested station and device, so an id can still
     * be read when the matching object is null.
     */
    private String stationId;
    private String deviceId;
    private String deviceSourceCode;
    private StationInfo station;
    private DeviceInfo device;
    /**
     * device and devicePole have different types and either may be null, so each needs its own
     * null check.
     */
    private ChargePoleInfo devicePole;
    private ReportViewBean reportView; //null until a report is submitted

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getState() {
        return state;
    }

    public String getSource() {
        return source;
    }

    public String getGiveTime() {
        return giveTime;
    }

    public String getAdminName() {
        return adminName;
    }

    public String getHappenTime() {
        return happenTime;
    }

    public String getReqFinishTime() {
        return reqFinishTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getVersion() {
        return version;
    }

    public String getRemark() {
        return remark;
    }

    public String getStationId() {
        return stationId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceSourceCode() {
        return deviceSourceCode;
    }

    public StationInfo getStation() {
        return station;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public ChargePoleInfo getDevicePole() {
        return devicePole;
    }

    public ReportViewBean getReportView() {
        return reportView;
    }

    /**
     * The submitted work report of the order.
     */
    public static class ReportViewBean {

        private String workBeforeRemark;
        private String workRemark;
        private String workResultRemark;
        /**
         * Report times are plain strings; when they follow the yyyy-MM-dd HH:mm(:ss) pattern,
         * DateUtils.getTimeExpend gives the seconds between workStartTime and another time.
         */
        private String workStartTime;
        /**
         * otherWorkOrderIds is one string, not a list; any separator inside it is left to the code
         * that reads it.
         */
        private String otherWorkOrderIds;
        private String parkPriceInfo;
        private String openTime;
        /**
         * files and chargeOrders stay null when the report has none, so loop over them only after
         * a null check.
         */
        private ArrayList<FileInfo> files;
        private ArrayList<ChargeOrderInfo> chargeOrders;

        public String getWorkBeforeRemark() {
            return workBeforeRemark;
        }

        public String getWorkRemark() {
            return workRemark;
        }

        public String getWorkResultRemark() {
            return workResultRemark;
        }

        public String getWorkStartTime() {
            return workStartTime;
        }

        public String getOtherWorkOrderIds() {
            return otherWorkOrderIds;
        }

        public String getParkPriceInfo() {
            return parkPriceInfo;
        }

        public String getOpenTime() {
            return openTime;
        }

        public ArrayList<FileInfo> getFiles() {
            return files;
        }

        public ArrayList<ChargeOrderInfo> getChargeOrders() {
            return chargeOrders;
        }
    }
}
