package com.cynozo.srickers.wastickerapps;

import android.os.Build;

import org.json.JSONObject;

/** The request text the app's report and app-data calls send: the request type, the package and the device. */
public class DeviceInfo {

    /** {"req":{"checkno":type,"packegnamme":pkg,"model":...,"manufacturer":...,"sdk":...}}; a failure gives "{}". */
    public static String buildRequestData(String type, String packageName) {
        JSONObject detail = new JSONObject();
        try {
            JSONObject json1 = new JSONObject();
            json1.put("checkno", type);
            json1.put("packegnamme", packageName);
            json1.put("model", Build.MODEL);
            json1.put("manufacturer", Build.MANUFACTURER);
            json1.put("sdk", Build.VERSION.SDK_INT);
            detail.put("req", json1);
        } catch (Exception e) {

        }
        return detail.toString();
    }
}
