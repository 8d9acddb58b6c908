/*
 * Implements Serializable so a whole entry can be put into an Intent or Bundle extra; every field
 * is a String and each can be read or replaced through its getter and setter.
 */
package com.belvonor.app.localbusiness;

import java.io.Serializable;

/**
 * One shop of the nearby good shops (周边好店) list, as LocalStoreFragment reads it from surroundingGoodShop:
 * id, servicename, imghead, the region ids and the count of its goods (ccount).
 */
public class LocalGoodShopEntity implements Serializable {

    private String id;
    /**
     * The two region ids are kept side by side, and this class does not relate them, so the code
     * that filters decides which one it compares.
     */
    private String region_id;
    private String region_idEx;
    private String servicename;
    private String imghead;
    /**
     * The goods count is text, so convert it with a guard: Integer.parseInt on empty or
     * non-numeric text throws NumberFormatException.
     */
    private String ccount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRegion_id() {
        return region_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public String getRegion_idEx() {
        return region_idEx;
    }

    public void setRegion_idEx(String region_idEx) {
        this.region_idEx = region_idEx;
    }

    public String getServicename() {
        return servicename;
    }

    public void setServicename(String servicename) {
        this.servicename = servicename;
    }

    public String getImghead() {
        return imghead;
    }

    public void setImghead(String imghead) {
        this.imghead = imghead;
    }

    public String getCcount() {
        return ccount;
    }

    public void setCcount(String ccount) {
        this.ccount = ccount;
    }
}
