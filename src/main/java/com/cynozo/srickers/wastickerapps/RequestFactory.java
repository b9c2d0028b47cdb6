package com.cynozo.srickers.wastickerapps;

import org.json.JSONObject;

public class RequestFactory {

    /**
     * Same shape as CheckRequestBuilder.buildCheckRequest plus "cid". Null values drop their key,
     * and a failure returns an empty object.
     */
    public static JSONObject buildCheckRequestWithCid(String serial, String pkg, String cid) {
        JSONObject detail = new JSONObject();
        try {
            JSONObject request = new JSONObject();
            request.put("checkno", serial);
            request.put("packegnamme", pkg);
            request.put("cid", cid);
            detail.put("req", request);
        } catch (Exception e) {

        }
        return detail;
    }
}
