/*
 * Gson target for the apps-of-a-category reply: a status string plus result, the Application
 * entries in the order the JSON array lists them; result stays null when the key is absent.
 */
package com.brilezo.lib.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's answer to the apps-of-a-category call.
 */
public class ApplicationList {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("result")
    @Expose
    private List<Application> result;

    public String getStatus() {
        return status;
    }

    public List<Application> getResult() {
        return result;
    }
}
