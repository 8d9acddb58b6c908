/*
 * Serializable holder for one product class entry: an id, a display name and a raw JSONObject.
 * LocalClassFragment fills the id and name from parsed response strings.
 */
package com.belvonor.app.localbusiness;

import java.io.Serializable;

import org.json.JSONObject;

public class LocalClassEntity implements Serializable{

    private String id;
    /**
     * Stored and returned as the same JSONObject reference; neither accessor makes a copy.
     */
    private JSONObject retailClassTypeBean;
    private String retailProdTypeValueName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public JSONObject getRetailClassTypeBean() {
        return retailClassTypeBean;
    }

    public void setRetailClassTypeBean(JSONObject retailClassTypeBean) {
        this.retailClassTypeBean = retailClassTypeBean;
    }

    public String getRetailProdTypeValueName() {
        return retailProdTypeValueName;
    }

    public void setRetailProdTypeValueName(String retailProdTypeValueName) {
        this.retailProdTypeValueName = retailProdTypeValueName;
    }
    /**
     * Prints the id and name in quotes and the JSONObject without quotes through string
     * concatenation, so a null bean shows as null. For example: LocalClassEntity{id='12',
     * retailProdTypeValueName='Tea', retailClassTypeBean=null}.
     */
    @Override
    public String toString() {
        return "LocalClassEntity{" +
                "id='" + id + '\'' +
                ", retailProdTypeValueName='" + retailProdTypeValueName + '\'' +
                ", retailClassTypeBean=" + retailClassTypeBean +
                '}';
    }
    /**
     * Nested bean that no shown code uses.
     */
    public static class RetailClassTypeBean {

        /**
         * Both fields stay null until their setters run; there is no constructor that takes
         * values.
         */
        private String id;
        private String retailProductType;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getRetailProductType() {
            return retailProductType;
        }

        public void setRetailProductType(String retailProductType) {
            this.retailProductType = retailProductType;
        }

        /**
         * Output starts with a lower-case retailClassTypeBean prefix, for example
         * retailClassTypeBean{id='3', retailProductType='x'}.
         */
        @Override
        public String toString() {
            return "retailClassTypeBean{" +
                    "id='" + id + '\'' +
                    ", retailProductType='" + retailProductType + '\'' +
                    '}';
        }
    }
}
