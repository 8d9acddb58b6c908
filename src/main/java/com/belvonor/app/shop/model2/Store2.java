package com.belvonor.app.shop.model2;

import com.belvonor.app.shop.model.SupplyScAgency;

import org.json.JSONObject;

/**
 * The store header of the shop home page: the "agency" row of supplierStoreHomePage, which
 * SupplyScAgency also reads, under the names the newer shop screens use. Type 2 is a service
 * centre (服务中心), type 3 a service station (服务站).
 */
public class Store2 extends SupplyScAgency {

    private int type;
    private boolean supportInvite;

    public Store2(JSONObject jsonObject) {
        super(jsonObject);
        type = getInt("agencyType");
        supportInvite = getBoolean("supportInvite");
    }

    public String getName() {
        return getAgencyName();
    }

    public String getImage() {
        return getAgencyHeadImg();
    }

    public String getBackgroundImage() {
        return getAgencyBackImg();
    }

    public String getAddress() {
        return getAgencyAddress();
    }

    public String getServicePhone() {
        return getAgencyPhone();
    }

    public String getContactsPhone() {
        return getAgencyContactsPhone();
    }

    public String getContacts() {
        return getAgencyContacts();
    }

    public int getType() {
        return type;
    }

    /** Number of local goods (本地商品) of the store. */
    public String getLocalGoodsCount() {
        return getLocaltotal();
    }

    /** Number of specialty goods (农特产品) of the store. */
    public String getSpecialtyGoodsCount() {
        return getAgriculturaltotal();
    }

    public boolean isSupportInvite() {
        return supportInvite;
    }
}
