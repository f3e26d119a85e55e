package com.cynonex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A credential descriptor: the base64 credential id and its type ("public-key").
 */
public class ExcludeCredential {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("type")
    @Expose
    private String type;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
