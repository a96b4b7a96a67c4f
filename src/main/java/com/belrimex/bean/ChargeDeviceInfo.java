/*
 * Holds one device's record as a mutable bean: mostly string readings and codes, a set of int
 * flags and codes, a list of ChargePriceModelTimeListBean entries and a list of GunsBean entries.
 * The fields are private and reached only through their getters and setters, which store and
 * return values unchanged with no checks, copies or conversions. The one derived value is
 * getTypeName, which turns the int type into a fixed Chinese label through a switch. Unlike
 * ChargePoleInfo, this class does not implement Serializable and keeps several flags as ints
 * rather than strings.
 */
package com.belrimex.bean;

import java.util.ArrayList;

public class ChargeDeviceInfo {
    /**
     * Readings and codes like this one are plain strings stored exactly as set. Nothing here
     * parses them, so arithmetic and the handling of blank or null text fall to the caller.
     */
    private String aampere;
    private String assertCode;
    private String avolt;
    private String bampere;
    private String bmsAmpere;
    private String bmsMode;
    private String bmsVolt;
    private String bmsWarning;
    private String bmsWatt;
    private String bvolt;
    private String campere;
    /**
     * This is an int, so an unset value reads as 0, never null. The same holds for each int field
     * in this class, and 0 is also what getTypeName sees for an unset type.
     */
    private int carCondition;
    /**
     * The begin time, end time and price strings sit beside the time list below as independent
     * fields. No code here keeps them in step with any entry of that list.
     */
    private String chargePriceModelTimeBeginTime;
    private String chargePriceModelTimeEndTime;
    /**
     * This stays null until setChargePriceModelTimeList runs, so check it for null before
     * iterating.
     */
    private ArrayList<ChargePriceModelTimeListBean> chargePriceModelTimeList;
    private String chargePriceModelTimePrice;
    private String createTime;
    private String creatorId;
    private String cvolt;
    private String deploy;
    private String description;
    /**
     * deviceIsOnLine and isOnline are two separate ints, and setting one leaves the other
     * unchanged. Readers must use whichever one the setter calls actually fill.
     */
    private int deviceIsOnLine;
    private String deviceSourcecode;
    /**
     * This int is only stored; no code in this class interprets its values.
     */
    private int deviceState;
    /**
     * This is separate from type. getTypeName reads only type, so a value stored here never
     * changes the label.
     */
    private int deviceType;
    private String hardCode;
    private String id;
    private int isDel;
    private int isDispise;
    private int isOnline;
    private int isWebShow;
    private String lastRepairTime;
    private String mac;
    private String manufacturingNo;
    private String maxVolt;
    private String modifyTime;
    private String name;
    private String net;
    /**
     * phase is an int here but a String in ChargePoleInfo, so copying between the two beans needs
     * an explicit conversion.
     */
    private int phase;
    private String power;
    private String priceModelId;
    private String productModel;
    private String realAmpere;
    private String realVolt;
    private String shortName;
    private String soc;
    private String softCode;
    private String sourceCode;
    private String standard;
    private String stationId;
    private int subType;
    private String threeAmpere;
    private String threeVolt;
    /**
     * getTypeName builds its label from this field. Codes 1 to 10 have their own text, and every
     * other value gets the default label.
     */
    private int type;
    private String version;
    private int warning;
    private String wirelessCard;

    /**
     * This stays null until setGuns runs, and like the time list it is held by reference, never
     * copied.
     */
    private ArrayList<GunsBean> guns;

    public String getAampere() {
        return aampere;
    }

    public void setAampere(String aampere) {
        this.aampere = aampere;
    }

    public String getAssertCode() {
        return assertCode;
    }

    public void setAssertCode(String assertCode) {
        this.assertCode = assertCode;
    }

    public String getAvolt() {
        return avolt;
    }

    public void setAvolt(String avolt) {
        this.avolt = avolt;
    }

    public String getBampere() {
        return bampere;
    }

    public void setBampere(String bampere) {
        this.bampere = bampere;
    }

    public String getBmsAmpere() {
        return bmsAmpere;
    }

    public void setBmsAmpere(String bmsAmpere) {
        this.bmsAmpere = bmsAmpere;
    }

    public String getBmsMode() {
        return bmsMode;
    }

    public void setBmsMode(String bmsMode) {
        this.bmsMode = bmsMode;
    }

    public String getBmsVolt() {
        return bmsVolt;
    }

    public void setBmsVolt(String bmsVolt) {
        this.bmsVolt = bmsVolt;
    }

    public String getBmsWarning() {
        return bmsWarning;
    }

    public void setBmsWarning(String bmsWarning) {
        this.bmsWarning = bmsWarning;
    }

    public String getBmsWatt() {
        return bmsWatt;
    }

    public void setBmsWatt(String bmsWatt) {
        this.bmsWatt = bmsWatt;
    }

    public String getBvolt() {
        return bvolt;
    }

    public void setBvolt(String bvolt) {
        this.bvolt = bvolt;
    }

    public String getCampere() {
        return campere;
    }

    public void setCampere(String campere) {
        this.campere = campere;
    }

    public int getCarCondition() {
        return carCondition;
    }

    public void setCarCondition(int carCondition) {
        this.carCondition = carCondition;
    }

    public String getChargePriceModelTimeBeginTime() {
        return chargePriceModelTimeBeginTime;
    }

    public void setChargePriceModelTimeBeginTime(String chargePriceModelTimeBeginTime) {
        this.chargePriceModelTimeBeginTime = chargePriceModelTimeBeginTime;
    }

    public String getChargePriceModelTimeEndTime() {
        return chargePriceModelTimeEndTime;
    }

    public void setChargePriceModelTimeEndTime(String chargePriceModelTimeEndTime) {
        this.chargePriceModelTimeEndTime = chargePriceModelTimeEndTime;
    }

    public String getChargePriceModelTimePrice() {
        return chargePriceModelTimePrice;
    }

    public void setChargePriceModelTimePrice(String chargePriceModelTimePrice) {
        this.chargePriceModelTimePrice = chargePriceModelTimePrice;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCvolt() {
        return cvolt;
    }

    public void setCvolt(String cvolt) {
        this.cvolt = cvolt;
    }

    public String getDeploy() {
        return deploy;
    }

    public void setDeploy(String deploy) {
        this.deploy = deploy;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDeviceIsOnLine() {
        return deviceIsOnLine;
    }

    public void setDeviceIsOnLine(int deviceIsOnLine) {
        this.deviceIsOnLine = deviceIsOnLine;
    }

    public String getDeviceSourcecode() {
        return deviceSourcecode;
    }

    public void setDeviceSourcecode(String deviceSourcecode) {
        this.deviceSourcecode = deviceSourcecode;
    }

    public int getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(int deviceState) {
        this.deviceState = deviceState;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getHardCode() {
        return hardCode;
    }

    public void setHardCode(String hardCode) {
        this.hardCode = hardCode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public int getIsDispise() {
        return isDispise;
    }

    public void setIsDispise(int isDispise) {
        this.isDispise = isDispise;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public int getIsWebShow() {
        return isWebShow;
    }

    public void setIsWebShow(int isWebShow) {
        this.isWebShow = isWebShow;
    }

    public String getLastRepairTime() {
        return lastRepairTime;
    }

    public void setLastRepairTime(String lastRepairTime) {
        this.lastRepairTime = lastRepairTime;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getManufacturingNo() {
        return manufacturingNo;
    }

    public void setManufacturingNo(String manufacturingNo) {
        this.manufacturingNo = manufacturingNo;
    }

    public String getMaxVolt() {
        return maxVolt;
    }

    public void setMaxVolt(String maxVolt) {
        this.maxVolt = maxVolt;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getPriceModelId() {
        return priceModelId;
    }

    public void setPriceModelId(String priceModelId) {
        this.priceModelId = priceModelId;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public String getRealAmpere() {
        return realAmpere;
    }

    public void setRealAmpere(String realAmpere) {
        this.realAmpere = realAmpere;
    }

    public String getRealVolt() {
        return realVolt;
    }

    public void setRealVolt(String realVolt) {
        this.realVolt = realVolt;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getSoc() {
        return soc;
    }

    public void setSoc(String soc) {
        this.soc = soc;
    }

    public String getSoftCode() {
        return softCode;
    }

    public void setSoftCode(String softCode) {
        this.softCode = softCode;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getThreeAmpere() {
        return threeAmpere;
    }

    public void setThreeAmpere(String threeAmpere) {
        this.threeAmpere = threeAmpere;
    }

    public String getThreeVolt() {
        return threeVolt;
    }

    public void setThreeVolt(String threeVolt) {
        this.threeVolt = threeVolt;
    }

    public int getType() {
        return type;
    }

    /**
     * getTypeName computes its label on each call rather than caching it, so a new type shows up
     * at once.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getWarning() {
        return warning;
    }

    public void setWarning(int warning) {
        this.warning = warning;
    }

    public String getWirelessCard() {
        return wirelessCard;
    }

    public void setWirelessCard(String wirelessCard) {
        this.wirelessCard = wirelessCard;
    }

    /**
     * Returns the stored list object itself, or null if none was set. Changes made through the
     * returned list alter this bean.
     */
    public ArrayList<ChargePriceModelTimeListBean> getChargePriceModelTimeList() {
        return chargePriceModelTimeList;
    }

    /**
     * Keeps the caller's list reference, so later edits the caller makes to that list show through
     * the getter.
     */
    public void setChargePriceModelTimeList(ArrayList<ChargePriceModelTimeListBean> chargePriceModelTimeList) {
        this.chargePriceModelTimeList = chargePriceModelTimeList;
    }

    /**
     * Same reference behaviour as the time list: no copy is made, and the result is null when
     * unset.
     */
    public ArrayList<GunsBean> getGuns() {
        return guns;
    }

    public void setGuns(ArrayList<GunsBean> guns) {
        this.guns = guns;
    }

    /**
     * Maps type to a fixed Chinese label on every call. For example, type 2 gives 交流充电桩 (AC
     * charging pile) and type 7 gives 地锁 (ground lock), while 0 from an unset field, or 11, hits
     * the default and gives 其他 (other). Every branch assigns a literal, so the result is never
     * null or empty.
     */
    public String getTypeName() {
        // This empty value never reaches the return, because the default branch assigns a label
        // for every unmatched code.
        String str = "";

        // Every case ends in break. Dropping one would fall through and overwrite str with the
        // next case's label; for example, type 1 would come out as 交流充电桩.
        switch (this.getType()) {
            case 1:
                // Codes 1 and 2 split charging piles into DC (直流) and AC (交流).
                str = "直流充电桩";
                break;
            case 2:
                str = "交流充电桩";
                break;
            case 3:
                // Codes 3 to 10 label other equipment: meter, network device, power supply device,
                // light box, ground lock, billboard, sign board and lighting.
                str = "电表";
                break;
            case 4:
                str = "网络设备";
                break;
            case 5:
                str = "供电设备";
                break;
            case 6:
                str = "灯箱";
                break;
            case 7:
                str = "地锁";
                break;
            case 8:
                str = "广告牌";
                break;
            case 9:
                str = "标示牌";
                break;
            case 10:
                str = "照明灯";
                break;
            // This branch catches 0, negatives and anything above 10, so a new type code shows as
            // 其他 until a case is added for it.
            default:
                str = "其他";
                break;
        }
        return str;
    }

}
