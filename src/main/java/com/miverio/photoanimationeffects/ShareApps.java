/*
 * Holds the label, package name and icon of one entry in the share grid.
 */
package com.miverio.photoanimationeffects;

import android.graphics.drawable.Drawable;

public class ShareApps {

    String appName;
    Drawable icon;

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    /**
     * Left null for the "More" entry, which onItemClick sends without a package.
     */
    String packName;

    public void setAppName(String appName) {

        this.appName = appName;
    }

    public void setIcon(Drawable icon) {

        this.icon = icon;
    }

    public String getAppName() {

        return appName;
    }

    public Drawable getIcon() {

        return icon;
    }

}
