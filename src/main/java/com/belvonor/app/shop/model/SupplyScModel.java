/*
 * Builds the data for a supply store page from one JSON object: lists of sales, flash-sale items,
 * coupons, themes and recommendations, plus a single agency. Both constructors create every list
 * empty first, so the getters return a list rather than null unless a setter later replaces it.
 * The JSON constructor reads the arrays in a fixed order inside one try block, so a parse failure
 * stops all the reads after it. The setters swap in whole lists rather than copying them.
 */
package com.belvonor.app.shop.model;

import com.belvonor.app.cart.model.ModelCoupon;
import com.belvonor.app.tool.JsonWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "sale" and "seckill" arrays are both parsed into SupplyScSales, so one item type serves both
 * lists.
 */
public class SupplyScModel extends JsonWrapper {

    private List<SupplyScSales> sales;
    private List<ModelCoupon> coupons;

    private List<SupplyScSales> skills;
    private List<SupplyScThemes> themes;
    private List<SupplyScRecomm> recomms;

    private SupplyScAgency agency;


    /**
     * Leaves agency null; only the JSON constructor or setAgency fills it.
     */
    public SupplyScModel() {
        coupons = new ArrayList<>();
        sales = new ArrayList<>();
        skills = new ArrayList<>();
        themes = new ArrayList<>();

        recomms = new ArrayList<>();
    }

    public SupplyScModel(JSONObject jsonObject) {
        super(jsonObject);
        // The lists are created before the try block, so a JSONException partway through still
        // leaves every list non-null, with the later ones simply empty.
        coupons = new ArrayList<>();
        sales = new ArrayList<>();
        skills = new ArrayList<>();
        themes = new ArrayList<>();

        recomms = new ArrayList<>();
        try {
            // The locals named sales and agency shadow the fields, which is why the field writes
            // below use this.
            JSONArray sales = getJSONArray("sale");
            for (int i = 0, length = sales.length(); i < length; i++) {
                this.sales.add(new SupplyScSales(sales.getJSONObject(i)));
            }
            JSONArray agency = getJSONArray("agency");
            // Only the first element of the "agency" array is used; if that array is empty,
            // getJSONObject(0) throws JSONException, so coupons, skills, themes and recomms all
            // stay empty and agency stays null.
            this.agency = new SupplyScAgency(agency.getJSONObject(0));


            JSONArray couponList = getJSONArray("coupon");
            for (int i = 0, length = couponList.length(); i < length; i++) {
                coupons.add(new ModelCoupon(couponList.getJSONObject(i)));
            }

            JSONArray skillList = getJSONArray("seckill");
            for (int i = 0, length = skillList.length(); i < length; i++) {
                skills.add(new SupplyScSales(skillList.getJSONObject(i)));
            }

            JSONArray theme = getJSONArray("theme");
            for (int i = 0, length = theme.length(); i < length; i++) {
                themes.add(new SupplyScThemes(theme.getJSONObject(i)));
            }


            JSONArray recomm = getJSONArray("recommend");
            for (int i = 0, length = recomm.length(); i < length; i++) {
                recomms.add(new SupplyScRecomm(recomm.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<SupplyScRecomm> getRecomms() {
        return recomms;
    }

    public void setRecomms(List<SupplyScRecomm> recomms) {
        this.recomms = recomms;
    }

    public List<ModelCoupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<ModelCoupon> coupons) {
        this.coupons = coupons;
    }

    public SupplyScAgency getAgency() {
        return agency;
    }

    public void setAgency(SupplyScAgency agency) {
        this.agency = agency;
    }

    public List<SupplyScSales> getSales() {
        return sales;
    }

    public void setSales(List<SupplyScSales> sales) {
        this.sales = sales;
    }

    public List<SupplyScSales> getSkills() {
        return skills;
    }

    public void setSkills(List<SupplyScSales> skills) {
        this.skills = skills;
    }

    public List<SupplyScThemes> getThemes() {
        return themes;
    }

    public void setThemes(List<SupplyScThemes> themes) {
        this.themes = themes;
    }


}
