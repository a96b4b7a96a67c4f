/*
 * Bean for the province data: each province holds its cities, and each city holds its area names.
 * getPickerViewText gives the province name for a picker.
 */
package com.belrimex.bean;

import java.util.ArrayList;

/**
 * A province of assets/province_data.json: [{"name":..,"city":[{"name":..,"area":[..]}]}].
 */
public class JsonBean {

    private String name;
    private ArrayList<CityBean> city;

    public ArrayList<CityBean> getCityList() {
        return city;
    }

    public String getPickerViewText() {
        return name;
    }

    public static class CityBean {

        private String name;
        private ArrayList<String> area;

        public String getName() {
            return name;
        }

        public ArrayList<String> getArea() {
            return area;
        }
    }
}
