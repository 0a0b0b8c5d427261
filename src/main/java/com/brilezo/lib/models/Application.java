/*
 * One promoted app as Gson reads it from the apps reply. app_name, icon, banner, app_url and
 * description are copied into string fields with no checks. Any key absent from the JSON leaves
 * its getter returning null, and empty strings pass through unchanged.
 */
package com.brilezo.lib.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One promoted app as the promotion server sends it.
 */
public class Application {

    @SerializedName("app_name")
    @Expose
    private String appName;

    @SerializedName("icon")
    @Expose
    private String icon;

    @SerializedName("banner")
    @Expose
    private String banner;

    @SerializedName("app_url")
    @Expose
    private String appUrl;

    @SerializedName("description")
    @Expose
    private String description;

    public String getAppName() {
        return appName;
    }

    public String getIcon() {
        return icon;
    }

    public String getBanner() {
        return banner;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getDescription() {
        return description;
    }
}
