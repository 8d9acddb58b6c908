/*
 * Serializable holder for one carousel theme: its id and name plus paired mobile and terminal
 * image and URL strings. Because it is Serializable, it can travel as an Intent extra;
 * ObvaraActivityViewActivity reads it under the "theme" key. The six-argument constructor takes
 * its parameters in a different order from the field declarations, and the no-argument constructor
 * leaves every field null for the setters to fill.
 */
package com.belvonor.app.shoppingmall.widget.model;

import java.io.Serializable;

public class CarouselGalleryAdapterEntity implements Serializable {

    private String moblieImg;
    private String terminalImg;
    private String themeId;
    private String themeName;
    private String moblieUrl;
    private String terminalUrl;

    public String getMoblieImg() {
        return moblieImg;
    }

    public String getTerminalImg() {
        return terminalImg;
    }

    public String getThemeId() {
        return themeId;
    }

    public String getThemeName() {
        return themeName;
    }

    public String getMoblieUrl() {
        return moblieUrl;
    }

    public String getTerminalUrl() {
        return terminalUrl;
    }

    public void setMoblieImg(String moblieImg) {
        this.moblieImg = moblieImg;
    }

    public void setMoblieUrl(String moblieUrl) {
        this.moblieUrl = moblieUrl;
    }

    public void setTerminalUrl(String terminalUrl) {
        this.terminalUrl = terminalUrl;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public void setTerminalImg(String terminalImg) {
        this.terminalImg = terminalImg;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, and a null field prints as 'null'.
        return "CarouselGalleryAdapterEntity{" +
                "moblieImg='" + moblieImg + '\'' +
                ", terminalImg='" + terminalImg + '\'' +
                ", themeId='" + themeId + '\'' +
                ", themeName='" + themeName + '\'' +
                ", moblieUrl='" + moblieUrl + '\'' +
                ", terminalUrl='" + terminalUrl + '\'' +
                '}';
    }

    /**
     * Parameter order is mobile image, terminal URL, mobile URL, theme name, theme id, terminal
     * image. Because all six are Strings, a caller who swaps two of them gets no compile error.
     */
    public CarouselGalleryAdapterEntity(String moblieImg, String terminalUrl, String moblieUrl, String themeName, String themeId, String terminalImg) {
        this.moblieImg = moblieImg;
        this.terminalUrl = terminalUrl;
        this.moblieUrl = moblieUrl;
        this.themeName = themeName;
        this.themeId = themeId;
        this.terminalImg = terminalImg;
    }

    public CarouselGalleryAdapterEntity() {
    }

}
