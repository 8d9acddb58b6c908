/*
 * Plain holder with setters and getters and no JSON parsing; every field stays null until a caller
 * sets it, so readers must expect null for any value not yet set.
 */
package com.belvonor.app.localService.model;

/**
 * Header data of a service shop, filled field by field from the shop page's dataMap.
 */
public class ServiceShopModel {

    private String name;
    private String address;
    private String headImg;
    private String phone;
    /**
     * Longitude and latitude are held as text, not numbers, so any use that needs coordinates must
     * parse them itself and handle blank or non-numeric values.
     */
    private String lng;
    private String lat;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }
}
