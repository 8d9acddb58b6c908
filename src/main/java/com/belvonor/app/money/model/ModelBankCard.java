/*
 * Holds one bank card record that can be built from JSON or written back to it. The JSON
 * constructor reads each key into a field and wraps the nested bank object in a ModelBank.
 * toJsonObject writes the same keys back, so a card read from JSON can be sent on in the same
 * shape. The other two constructors build cards locally and leave every field not given at its
 * default.
 */
package com.belvonor.app.money.model;

import com.belvonor.app.tool.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelBankCard extends JsonWrapper {

    /**
     * String fields start as empty strings and bank as an empty ModelBank, so cards from the
     * no-arg and two-argument constructors have no null fields.
     */
    private String bandnameadds = "";
    private ModelBank bank = new ModelBank();
    private String banknumber = "";
    private String cardType = "";
    private String cradname = "";
    private String id = "";
    private String idCard = "";
    private String mobile = "";
    private String org = "";
    private boolean validation = false;
    private String expiredDate = "";
    private String cvv2 = "";
    private String provinceName = "";
    private String cityName = "";


    public ModelBankCard() {
        super();
    }

    /**
     * Only id and cardType are set; every other field keeps its default.
     */
    public ModelBankCard(String id, String cardType) {
        super();
        this.cardType = cardType;
        this.id = id;
    }

    /**
     * Keys must stay exactly as spelled, including cradname and bandnameadds, because toJsonObject
     * writes them back under the same names.
     */
    public ModelBankCard(JSONObject jsonObject) {
        super(jsonObject);
        bandnameadds = getString("bandnameadds");
        banknumber = getString("banknumber");
        cardType = getString("cardType");
        cradname = getString("cradname");
        id = getString("id");
        idCard = getString("idCard");
        org = getString("org");
        mobile = getString("mobile");
        expiredDate = getString("expiredDate");
        cvv2 = getString("cvv2");
        // The nested bank is wrapped in its own ModelBank, not kept as raw JSON.
        bank = new ModelBank(getJSONObject("bank"));
        validation = getBoolean("validation");
        provinceName = getString("provinceName");
        cityName = getString("cityName");
    }

    public String getBandnameadds() {
        return bandnameadds;
    }

    public void setBandnameadds(String bandnameadds) {
        this.bandnameadds = bandnameadds;
    }

    public ModelBank getBank() {
        return bank;
    }

    public void setBank(ModelBank bank) {
        this.bank = bank;
    }

    public String getBanknumber() {
        return banknumber;
    }

    public void setBanknumber(String banknumber) {
        this.banknumber = banknumber;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCradname() {
        return cradname;
    }

    public void setCradname(String cradname) {
        this.cradname = cradname;
    }

    public String getCvv2() {
        return cvv2;
    }

    public void setCvv2(String cvv2) {
        this.cvv2 = cvv2;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public boolean isValidation() {
        return validation;
    }

    public void setValidation(boolean validation) {
        this.validation = validation;
    }

    /**
     * provinceName and cityName come only from JSON and have no setters.
     */
    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    /**
     * Builds a new object on each call, so later changes to the card do not alter an object
     * already returned; if a put throws, the error is only logged and the partly filled object is
     * returned.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bandnameadds", bandnameadds);
            jsonObject.put("banknumber", banknumber);
            jsonObject.put("cardType", cardType);
            jsonObject.put("cradname", cradname);
            jsonObject.put("id", id);
            jsonObject.put("idCard", idCard);
            jsonObject.put("org", org);
            jsonObject.put("mobile", mobile);
            jsonObject.put("expiredDate", expiredDate);
            jsonObject.put("cvv2", cvv2);
            // The bank is written through its own getJsonObject, so it stays a nested object.
            jsonObject.put("bank", bank.getJsonObject());
            jsonObject.put("validation", validation);
            jsonObject.put("provinceName", provinceName);
            jsonObject.put("cityName", cityName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
