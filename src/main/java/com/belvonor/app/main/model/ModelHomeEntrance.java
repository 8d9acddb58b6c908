/*
 * Immutable description of one home-grid button: all five values are fixed in the constructor and
 * read back through getters, with no setters to change them.
 */
package com.belvonor.app.main.model;

/**
 * One entrance of the home grid: the label under the icon, the title of the screen it opens, the
 * Fragment class it opens (or a key such as "ticket" that HomeMainFragment handles itself), the icon
 * and whether the user has to log in first.
 */
public class ModelHomeEntrance {

    private String name;
    private String title;
    /**
     * Holds either a Fragment class name or a plain key, so code that opens an entrance must
     * recognise its keys before treating the text as a class name.
     */
    private String fragmentName;
    private int image;
    private boolean needLogin;

    public ModelHomeEntrance(String name, String title, String fragmentName, int image, boolean needLogin) {
        this.name = name;
        this.title = title;
        this.fragmentName = fragmentName;
        this.image = image;
        this.needLogin = needLogin;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getFragmentName() {
        return fragmentName;
    }

    public int getImage() {
        return image;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }
}
