/*
 * Holds a charging pole's record as a Serializable bean in which every field, whether reading,
 * code, flag or type, is a String. Each getter and setter stores or returns its value unchanged
 * with no parsing, checks or copying, so an unset field reads as null. The fields largely match
 * ChargeDeviceInfo, but this class adds qrState and rate. It lacks the price time fields, the
 * price and guns lists, deviceIsOnLine, deviceType and deviceSourcecode, and it has no
 * getTypeName. Because flags and codes are text here, moving values to or from ChargeDeviceInfo's
 * int fields takes an explicit parse or toString.
 */
package com.belrimex.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. That value changes
 * when fields are added, removed or renamed, and older serialized instances then fail to read.
 */
public class ChargePoleInfo implements Serializable {

    /**
     * Readings such as this one are stored as the exact text set. Callers that need numbers must
     * parse them and handle null and non-numeric values themselves.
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
     * carCondition is a String here but an int in ChargeDeviceInfo, so an unset value here is null
     * rather than 0.
     */
    private String carCondition;
    private String createTime;
    private String creatorId;
    private String cvolt;
    private String deploy;
    private String description;
    /**
     * deviceState and the is* flags below are text, so compare them with equals. Using == on two
     * Strings tests identity and can fail even when the contents match.
     */
    private String deviceState;
    private String hardCode;
    private String id;
    private String isDel;
    private String isDispise;
    private String isOnline;
    private String isWebShow;
    private String lastRepairTime;
    private String mac;
    private String manufacturingNo;
    private String maxVolt;
    private String modifyTime;
    private String name;
    private String net;
    /**
     * phase is text here. Converting it to ChargeDeviceInfo's int phase needs Integer.parseInt,
     * which throws NumberFormatException for null or non-numeric text.
     */
    private String phase;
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
    private String subType;
    private String threeAmpere;
    private String threeVolt;
    /**
     * type is kept as raw text with no label mapping in this class. To reuse ChargeDeviceInfo's
     * labels it must first be parsed to an int, so "2" would become 2.
     */
    private String type;
    private String version;
    private String warning;
    private String wirelessCard;
    /**
     * qrState and rate exist only in this bean and have no counterpart in ChargeDeviceInfo, so
     * data copied from that class leaves them null.
     */
    private String qrState;
    private String rate;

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

    /**
     * Returns null if never set, unlike the int getter in ChargeDeviceInfo, which returns 0.
     */
    public String getCarCondition() {
        return carCondition;
    }

    public void setCarCondition(String carCondition) {
        this.carCondition = carCondition;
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

    public String getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(String deviceState) {
        this.deviceState = deviceState;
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

    public String getIsDel() {
        return isDel;
    }

    /**
     * Accepts any text, including null or empty, and enforces no value range.
     */
    public void setIsDel(String isDel) {
        this.isDel = isDel;
    }

    public String getIsDispise() {
        return isDispise;
    }

    public void setIsDispise(String isDispise) {
        this.isDispise = isDispise;
    }

    /**
     * Returns the stored text as is. There is no deviceIsOnLine field here, so this is the only
     * online flag in this bean.
     */
    public String getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public String getIsWebShow() {
        return isWebShow;
    }

    public void setIsWebShow(String isWebShow) {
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

    /**
     * Returns the text as set, or null; no range is enforced.
     */
    public String getPhase() {
        return phase;
    }

    public void setPhase(String phase) {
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

    /**
     * Returns a plain stored value; nothing here checks that it matches any station.
     */
    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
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

    /**
     * Returns the raw type text, possibly null, without checking it against any set of allowed
     * codes.
     */
    public String getType() {
        return type;
    }

    /**
     * Any text is accepted, including codes outside any known set, and nothing converts or
     * validates it.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getWarning() {
        return warning;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    public String getWirelessCard() {
        return wirelessCard;
    }

    public void setWirelessCard(String wirelessCard) {
        this.wirelessCard = wirelessCard;
    }

    public String getQrState() {
        return qrState;
    }

    /**
     * Stores the text as given with no check; passing null clears it.
     */
    public void setQrState(String qrState) {
        this.qrState = qrState;
    }

    public String getRate() {
        return rate;
    }

    /**
     * Stores rate as given. Nothing here validates its format or range, so numeric use needs
     * parsing.
     */
    public void setRate(String rate) {
        this.rate = rate;
    }
}
