package com.cynozo.srickers.wastickerapps;

import org.json.JSONObject;

public class CheckRequestBuilder {

    /**
     * Builds {"req":{"checkno":serial,"packegnamme":pkg}}. A null value makes put drop that key,
     * and any exception leaves an empty object.
     */
    public static JSONObject buildCheckRequest(String serial, String pkg) {
        JSONObject detail = new JSONObject();
        try {
            JSONObject json1 = new JSONObject();
            json1.put("checkno", serial);
            json1.put("packegnamme", pkg);
            detail.put("req", json1);
        } catch (Exception e) {

        }
        return detail;
    }
}
