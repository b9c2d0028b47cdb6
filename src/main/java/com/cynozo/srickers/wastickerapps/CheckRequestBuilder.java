/*
 * Builds the JSON body {"req": {"checkno": serial, "packegnamme": pkg}}, and if anything throws,
 * it returns the outer object empty.
 */
package com.cynozo.srickers.wastickerapps;

import org.json.JSONObject;

public class CheckRequestBuilder {

    public static JSONObject buildCheckRequest(String serial, String pkg) {
        JSONObject detail = new JSONObject();
        try {
            JSONObject request = new JSONObject();
            request.put("checkno", serial);
            request.put("packegnamme", pkg);
            detail.put("req", request);
        } catch (Exception e) {

        }
        return detail;
    }
}
