/*
 * Holds one agency's profile (address, images, number, id, name, type, phones, contacts, two
 * totals and a notice) read from a JSON object. The JSON constructor hands the object to
 * JsonWrapper and then copies each field with getString under a key spelled exactly like the
 * field. The empty constructor leaves every field null for callers who fill it through the
 * setters.
 */
package com.belvonor.app.shop.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONObject;

public class SupplyScAgency extends JsonWrapper {
    private String agencyAddress;
    private String agencyBackImg;
    private String agencyHeadImg;
    private String agencyNumber;
    private String agencyId;
    private String agencyName;
    private String agencyType;
    private String agencyPhone;
    private String agencyContactsPhone;
    private String agencyContacts;
    /**
     * The two totals are kept as text exactly as getString returns them; nothing here turns them
     * into numbers.
     */
    private String agriculturaltotal;
    private String localtotal;
    private String agencyNotice;


    /**
     * Every field stays null until a setter runs; the contacts, contacts phone and notice have no
     * setters, so they stay null on this path.
     */
    public SupplyScAgency() {
    }

    /**
     * Each key string must match the server's key, not the Java field; renaming a field without
     * keeping its key string would leave that field unfilled.
     */
    public SupplyScAgency(JSONObject jsonObject) {
        super(jsonObject);
        agencyAddress = getString("agencyAddress");
        agencyBackImg = getString("agencyBackImg");
        agencyHeadImg = getString("agencyHeadImg");
        agencyNumber = getString("agencyNumber");
        agencyId = getString("agencyId");
        agencyName = getString("agencyName");
        agencyType = getString("agencyType");
        agencyPhone = getString("agencyPhone");
        agencyContactsPhone = getString("agencyContactsPhone");
        agencyContacts = getString("agencyContacts");
        agriculturaltotal = getString("agriculturaltotal");
        localtotal = getString("localtotal");
        agencyNotice = getString("agencyNotice");
    }

    public String getAgriculturaltotal() {
        return agriculturaltotal;
    }

    public void setAgriculturaltotal(String agriculturaltotal) {
        this.agriculturaltotal = agriculturaltotal;
    }

    public String getLocaltotal() {
        return localtotal;
    }

    public void setLocaltotal(String localtotal) {
        this.localtotal = localtotal;
    }

    public String getAgencyPhone() {
        return agencyPhone;
    }

    /**
     * agencyContactsPhone, agencyContacts and agencyNotice have getters but no setters, so only
     * the JSON constructor can fill them.
     */
    public String getAgencyContactsPhone() {
        return agencyContactsPhone;
    }

    public String getAgencyContacts() {
        return agencyContacts;
    }

    public void setAgencyPhone(String agencyPhone) {
        this.agencyPhone = agencyPhone;
    }

    public String getAgencyAddress() {
        return agencyAddress;
    }

    public void setAgencyAddress(String agencyAddress) {
        this.agencyAddress = agencyAddress;
    }

    public String getAgencyHeadImg() {
        return agencyHeadImg;
    }

    public void setAgencyHeadImg(String agencyHeadImg) {
        this.agencyHeadImg = agencyHeadImg;
    }

    public String getAgencyBackImg() {
        return agencyBackImg;
    }

    public void setAgencyBackImg(String agencyBackImg) {
        this.agencyBackImg = agencyBackImg;
    }

    public String getAgencyNumber() {
        return agencyNumber;
    }

    public void setAgencyNumber(String agencyNumber) {
        this.agencyNumber = agencyNumber;
    }

    public String getAgencyId() {
        return agencyId;
    }

    public void setAgencyId(String agencyId) {
        this.agencyId = agencyId;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    public String getAgencyType() {
        return agencyType;
    }

    public void setAgencyType(String agencyType) {
        this.agencyType = agencyType;
    }

    public String getAgencyNotice() {
        return agencyNotice;
    }
}
