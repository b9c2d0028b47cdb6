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
            JSONObject json1 = new JSONObject();
            json1.put("checkno", serial);
            json1.put("packegnamme", pkg);
            json1.put("cid", cid);
            detail.put("req", json1);
        } catch (Exception e) {

        }
        return detail;
    }
}
