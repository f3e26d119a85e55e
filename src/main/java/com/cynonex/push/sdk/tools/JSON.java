package com.cynonex.push.sdk.tools;

import org.json.JSONObject;

public class JSON {

    /**
     * The object's text with "\/" back to "/", "" for null.
     */
    public static String toString(JSONObject object) {
        return object == null ? "" : object.toString().replace("\\/", "/");
    }
}
