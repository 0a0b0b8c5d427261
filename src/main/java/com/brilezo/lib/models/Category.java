/*
 * One category from the categories reply; AppAdsActivity uses categoryName as a tab title and
 * hands the whole object to that tab's fragment.
 */
package com.brilezo.lib.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One app category of the promotion server.
 */
public class Category {

    @SerializedName("app_cat_id")
    @Expose
    private String appCatId;

    @SerializedName("category_name")
    @Expose
    private String categoryName;

    public String getAppCatId() {
        return appCatId;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
