/*
 * Gson fills status and message from the install-count reply's JSON keys of the same names; a key
 * missing from the reply leaves its getter returning null.
 */
package com.brilezo.lib.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to an install-count post.
 */
public class AppCount {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("message")
    @Expose
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
