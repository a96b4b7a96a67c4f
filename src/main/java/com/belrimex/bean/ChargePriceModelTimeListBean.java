package com.belrimex.bean;

/**
 * An entry of ChargeDeviceInfo.chargePriceModelTimeList; no screen reads its members.
 */
public class ChargePriceModelTimeListBean {

}
