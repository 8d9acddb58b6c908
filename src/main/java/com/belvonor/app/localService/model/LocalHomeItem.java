/*
 * Plain holder for one home list entry: a LocalItemType tag plus five lists of parsed models, each
 * with a getter and a setter. Nothing is parsed here, and every field starts null. Each setter
 * keeps the caller's list reference rather than a copy, so later changes to that list show through
 * the getter.
 */
package com.belvonor.app.localService.model;

import java.util.List;

public class LocalHomeItem {
    /**
     * Exposed as getCategoryModelList and setCategoryModelList; the m prefix appears only on the
     * field.
     */
    private List<CategoryModel> mCategoryModelList;
    private List<AdvertiseModel> adList;
    private List<LocalServiceListModel> datalist;//新服务
    private List<LocalCategoryModel> localCategoryModelList;
    private LocalItemType localItemType;

    public List<LocalServiceThemeModel> getThemeAdlist() {
        return themeAdlist;
    }

    public void setThemeAdlist(List<LocalServiceThemeModel> themeAdlist) {
        this.themeAdlist = themeAdlist;
    }

    /**
     * Declared below its accessors; field order has no effect here because no field in this class
     * has an initializer.
     */
    private List<LocalServiceThemeModel> themeAdlist;//主题馆
    public List<LocalServiceListModel> getDatalist() {
        return datalist;
    }
    public void setDatalist(List<LocalServiceListModel> datalist) {
        this.datalist = datalist;
    }

    public LocalItemType getLocalItemType() {
        return localItemType;
    }

    public void setLocalItemType(LocalItemType localItemType) {
        this.localItemType = localItemType;
    }

    public List<AdvertiseModel> getAdList() {
        return adList;
    }

    public void setAdList(List<AdvertiseModel> adList) {
        this.adList = adList;
    }

    public List<LocalCategoryModel> getLocalCategoryModelList() {
        return localCategoryModelList;
    }

    public void setLocalCategoryModelList(List<LocalCategoryModel> localCategoryModelList) {
        this.localCategoryModelList = localCategoryModelList;
    }

    public List<CategoryModel> getCategoryModelList() {
        return mCategoryModelList;
    }

    public void setCategoryModelList(List<CategoryModel> mCategoryModelList) {
        this.mCategoryModelList = mCategoryModelList;
    }

}
