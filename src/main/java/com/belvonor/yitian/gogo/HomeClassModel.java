/*
 * Home-screen category parsed by ClassModel. getClassLogo returns the value of getClassImage.
 */
package com.belvonor.yitian.gogo;

import com.belvonor.yitian.gogo.product.ClassModel;

import org.json.JSONObject;

/**
 * A category of the home screen (MobileAreaClassInit), read as a ClassModel (id, name, img); its
 * image is the category logo.
 */
public class HomeClassModel extends ClassModel {

    public HomeClassModel(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getClassLogo() {
        // This is the same value as getClassImage.
        return getClassImage();
    }
}
