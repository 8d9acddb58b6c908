/*
 * Holds one brand's id, name and logo, either copied from a JSON object through the JsonParser
 * base's getString lookups or set directly with a local drawable resource for the logo. Every
 * field starts at an empty string or the loading_default drawable, so each constructor leaves the
 * fields it skips at those defaults.
 */
package obvara.consumer.main.ui.model;

import com.belvonor.app.tool.JsonParser;
import com.belvonor.yitian.gogo.R;

import org.json.JSONObject;

/**
 * 品牌
 */
public class ModelBrand extends JsonParser {

    //品牌ID
    private String brandId = "";
    //品牌名称
    private String brandName = "";
    //品牌logo
    private String brandLogo = "";

    /**
     * Only the three-argument constructor changes this, so brands built from JSON keep the default
     * drawable and carry their logo as brandLogo instead.
     */
    private int brandLogoRes = R.drawable.loading_default;

    public ModelBrand() {
    }

    public ModelBrand(String brandId, String brandName, int brandLogoRes) {
        this.brandId = brandId;
        this.brandName = brandName;
        this.brandLogoRes = brandLogoRes;
    }

    public ModelBrand(JSONObject jsonObject) {
        super(jsonObject);
        brandName = getString("brandName");
        brandId = getString("brandId");
        brandLogo = getString("brandLogo");
    }

    public String getBrandId() {
        return brandId;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public String getBrandName() {
        return brandName;
    }

    public int getBrandLogoRes() {
        return brandLogoRes;
    }
}
