/*
 * Static network and storage helpers. fetchUrl issues a GET and retries when the body is blank.
 * postJson sends a JSON object with ten-second timeouts. decrypt turns Base64 AES ciphertext into
 * text, and the preference pair stores and reads one string. Failures come back as return values,
 * not exceptions: an empty string, "-1" or null, depending on the method.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpClient {

    public static String apiKey = "ThtyhL7JKZopmvdydlqpa0ukWhn";
    /**
     * Key for the single string entry, shared by both preference methods and stored in the
     * package-named private preferences file.
     */
    private static String prefKey = "texx";

    // Save to shared prefers
    public static void savePreferenceValue(Context context, String value) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        sharedPrefs.edit().putString(prefKey, value).commit();
    }

    // Load from shared prefers
    public static String loadPreferenceValue(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        // Returns "ffff" when nothing has been saved yet.
        return sharedPrefs.getString(prefKey, "ffff");
    }

    public static String fetchUrl(String urlStr) throws IOException {

        // Two retries allow at most three GET attempts while the body keeps coming back blank.
        return fetchUrlWithRetry(urlStr, 2);
    }

    private static String fetchUrlWithRetry(String urlStr, int retries)
            throws IOException {

        String back = "";
        HttpURLConnection urlConnection = null;

        try {
            URL url;

            try {
                url = new URL(urlStr);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(false);
                urlConnection.connect();

            } catch (IOException e) {
                // A failure to open or connect returns the empty string at once, with no retry,
                // unlike a blank body.
                return back;
            }

            BufferedReader rd = new BufferedReader(new InputStreamReader(
                    urlConnection.getInputStream()));

            StringBuffer buff = new StringBuffer();
            char[] buffer = new char[1000];
            int num = 0;
            while ((num = rd.read(buffer)) > 0) {
                buff.append(new String(buffer, 0, num));
            }

            rd.close();

            back = buff.toString();

            // Only a blank or whitespace-only body retries, recursing with one fewer retry each
            // time (2, then 1, then 0), after which the blank result is returned.
            if (retries > 0 && (back == null || back.trim().equals(""))) {

                back = fetchUrlWithRetry(urlStr, retries - 1);

            }
        } catch (Exception e) {
            // Any other failure, such as a read error or an error status that makes getInputStream
            // throw, yields "-1".
            return "-1";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return back;
    }

    /**
     * Post to Url
     */

    public static String postJson(String url, JSONObject details) {

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpConnectionParams.setSoTimeout(httpParameters, 10000);

        org.apache.http.client.HttpClient httpclient = new DefaultHttpClient(httpParameters);
        // Stays "-1" when the request throws ClientProtocolException or IOException, and otherwise
        // becomes the response body whatever the HTTP status.
        String result = "-1";

        try {
            // Create a new HttpClient and Post Header
            HttpPost httppost = new HttpPost(url);

            httppost.setHeader("Content-type", "application/json");

            StringEntity se = new StringEntity(details.toString());
            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
                    "application/json"));
            httppost.setEntity(se);

            // Execute HTTP Post Request

            HttpResponse response = httpclient.execute(httppost);

            result = EntityUtils.toString(response.getEntity());
        } catch (ClientProtocolException e) {
        } catch (IOException e) {

        }
        return result;
    }

    //------------ Return decrypted data from encrypted
    public static  String decrypt(String data){
        String decodedValue = null;
        try{
            // The key bytes come from StickerWhitelistChecker.greeting in the default charset. AES
            // needs 16, 24 or 32 bytes, otherwise init throws and null is returned.
            byte[] textBytes = StickerWhitelistChecker.greeting.getBytes();
            SecretKeySpec ks = new SecretKeySpec(textBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, ks);
            byte[] decodebyte= Base64.decode(data, Base64.DEFAULT);
            byte[] decodedByte = cipher.doFinal(decodebyte);
            decodedValue = new String(decodedByte, "UTF-8");
        } catch (Exception e) {
            // Any failure, such as bad Base64, a wrong key or bad padding, returns null, so
            // callers must check for it.
            decodedValue = null;
        }
        return decodedValue;
    }
}
