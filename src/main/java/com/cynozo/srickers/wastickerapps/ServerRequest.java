/*
 * Reports a one-time download event for a package to a remote endpoint. reportDownload checks a
 * stored flag and connectivity, then starts ReportTask. The task builds the check request,
 * decrypts the endpoint URL, sends the request as a GET query through HttpClient.fetchUrl, and
 * sets the flag once the reply carries result.status and result.msg. Because the flag persists in
 * the package-named preferences, one success stops later reports, while a failure is retried on
 * the next call.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.IOException;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequest {

    Context context;

    //encryption
    private static String secretPart1 = "Is ";
    private static String secretPart2 = "MySecure";
    /**
     * Its bytes form the AES key used by decrypt, and they must total 16, 24 or 32 bytes for
     * cipher init to succeed.
     */
    private static String secretKey = "This "+secretPart1+secretPart2;

    private static String downloadedPrefKey = "isdownload";

    public ServerRequest(Context context) {
        this.context = context;
    }


    public void reportDownload(String packageName) {
        // Does nothing when an earlier report already succeeded or when no network is up.
        if (!isDownloaded(context)) {
            if (isNetworkAvailable()) {
                try {
                    // "1" is the request type.
                    new ReportTask("1", packageName).execute();
                }catch (Exception e){

                }
            }
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // isConnectedOrConnecting also counts a network that is still coming up as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    class ReportTask extends AsyncTask<Void, Void, Void> {

        private String type;
        private String packageName;

        private ReportTask(String type, String packageName) {
            this.type = type;
            this.packageName = packageName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(Void... param) {
            String data = CheckRequestBuilder.buildCheckRequest(type, packageName).toString();
            String response;
            try {


                String url = decrypt("DtOCUJxINhg8B20CPC92XOwjq/sczFMSgGuEhJYj+BZh80JS3wVwYOMQOXAyebxEUarQONkEpJcJ\n" +
                                        "4LP30i1JmA==");


                // The request JSON is URL-encoded into a str parameter appended straight onto the
                // decrypted prefix, so that prefix must supply any ? or & separator.
                response = HttpClient.fetchUrl(url + "str=" +
                        URLEncoder.encode(data, "utf-8"));

            } catch (IOException e) {
                e.printStackTrace();
                response = "-1";
            }
            // A "-1" or empty reply is not a JSON object, so parsing it throws and lands in the
            // catch below without setting the flag.
            if (response != null) {
                try {

                    JSONObject reply = new JSONObject(response);
                    if (reply.has("result")) {
                        JSONObject result = reply.getJSONObject("result");
                        if (result.has("status") && result.has("msg")) {
                            // Only the presence of both keys counts as success, and their values
                            // are not examined.
                            setDownloadedFlag(context, true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    //-- Function to set downloaded flags
    public static void setDownloadedFlag(Context context, boolean isDownloaded) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        // commit() writes synchronously, so the flag is stored before the background task
        // finishes.
        sharedPrefs.edit().putBoolean(downloadedPrefKey, isDownloaded).commit();
    }

    //-- Function to check if app is downloaded to your system earlier
    public static boolean isDownloaded(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean(downloadedPrefKey, false);
    }

    //---- Return decrypted data from encrypted
    public String decrypt(String data){
        String decodedValue = null;
        try{
            byte[] textBytes = secretKey.getBytes();
            SecretKeySpec ks = new SecretKeySpec(textBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, ks);
            byte[] decodebyte= Base64.decode(data, Base64.DEFAULT);
            byte[] decodedByte = cipher.doFinal(decodebyte);
            decodedValue = new String(decodedByte, "UTF-8");
        } catch (Exception e) {
            decodedValue = null;
        }
        return decodedValue;
    }
}
