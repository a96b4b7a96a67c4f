package com.belrimex.bean;

/**
 * Data of the SMS code answer; the screens read nothing from it.
 */
public class CodeInfo {

}
