/*
 * Holds one promoted app's name, package and icon URL, bound by Gson from the JSON keys app_name,
 * app_package and icon_url; CrossPromotionList carries a list of these.
 */
package com.bramerel.sharekit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppsList {

    /**
     * Any field whose key is missing from the JSON stays null.
     */
    @Expose
    @SerializedName("app_name")
    private String appName;
    @Expose
    @SerializedName("app_package")
    private String appPackage;
    @Expose
    @SerializedName("icon_url")
    private String iconUrl;

    public String getAppName() {
        return this.appName;
    }

    public String getAppPackage() {
        return this.appPackage;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public void setAppName( String appName) {
        this.appName = appName;
    }

    public void setAppPackage( String appPackage) {
        this.appPackage = appPackage;
    }

    public void setIconUrl( String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
