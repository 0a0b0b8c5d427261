/*
 * Gson target for the categories reply; AppAdsActivity builds tabs only when status equals
 * "success", one per entry of result, in list order.
 */
package com.brilezo.lib.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's answer to the categories call.
 */
public class CategoryList {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("result")
    @Expose
    private List<Category> result;

    public String getStatus() {
        return status;
    }

    public List<Category> getResult() {
        return result;
    }
}
