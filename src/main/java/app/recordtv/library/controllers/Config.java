/*
 * Holds app-wide settings as mutable static fields with built-in defaults, overwritten from a
 * remote JSON config. While loaded is false, load() downloads the document through HttpHelper,
 * parses it into the static fields and emits "done", or emits "error" when a JSON read fails.
 * After that it emits "done" without a request. A successful parse also starts two background
 * tasks, one filling csvStrings from a comma-separated strings file and one setting
 * detectedCountry. It marks the config loaded without waiting for them, so both values may still
 * hold their defaults just after "done".
 */
package app.recordtv.library.controllers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.recordtv.library.DefaultConfig;
import app.recordtv.library.helpers.Helper;
import app.recordtv.library.helpers.HttpHelper;

import com.google.api.client.util.DateTime;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

public class Config {
    public static final String SUBSCRIPTION_SKU = "com.drarafen.subscription_premium";

    /**
     * Package-private; only parseAndSetConfig changes it.
     */
    static boolean wifi_only = false;
    public static String support_url = "http://www.streaming.example/support.html";
    public static String faq_url = "http://www.streaming.example/faq.html";
    public static String tos_url = "http://www.streaming.example/tos.html";
    public static String privacy_url = "http://www.streaming.example/privacy.html";
    public static String flurry_api_key = "YOUR_FLURRY_API_KEY";
    public static String splunk_api_key = "YOUR_SPLUNK_API_KEY";
    public static String lanviza_api_key = "";
    public static String rec_ver_update = "";
    public static String force_ver_update = "";
    public static String bug_fender_key = "";
    public static String detectedCountry = "";
    /**
     * Key-to-text map that readCSV fills; it stays empty until that task has read the strings
     * file.
     */
    public static HashMap<String, String> csvStrings = new HashMap<>();

    public static String api_root_url = "http://api.streaming.example";

    public static int number_of_referrals_for_free_premium_offer = 5;
    public static double slow_loading_message_delay_in_seconds = 12.0;
    public static int referral_link_expiry_based_on_creation_time_in_minutes = 1440;
    public static int number_of_days_corresponding_to_free_premium_offer = 2;
    public static double shrink_landscape_after_load_in_seconds = 15.0;
    public static int clevertap_delay_time = 0;
    public static boolean clevertap_status = false;
    public static boolean sim_detect_algo = false;

    public static String appid_prod = "";
    public static String appid_test = "";

    public static boolean debugEnableOption = false;

    /**
     * Set only near the end of a parse that gets past all required keys; once it is true, load
     * skips the download.
     */
    public static boolean loaded = false;

    public static int api_version = 2;
    public static String channels_json_url = "";
    public static String strings_url = "";
    public static String country_default = "";

    private static Observable<String> loadConfigRaw(Context context) {
        // A DateTime with a zero offset, that is UTC, is passed as the String.format argument for
        // the config URL template.
        DateTime curTime = new DateTime(System.currentTimeMillis(), 0);
        String url = String.format(DefaultConfig.getConfigURL(context), curTime);
        return new HttpHelper().get(url);
    }

    /**
     * Required keys are read with getX, which throws JSONException when a key is missing or has
     * the wrong type; optional keys use optX with fallbacks. Fields are assigned one at a time, so
     * a throw midway leaves the earlier fields updated, the later ones unchanged and loaded false.
     */
    private static void parseAndSetConfig(String strConfig) throws JSONException {
        JSONObject json = null;
        try {
            json = new JSONObject(strConfig);
            wifi_only = json.getBoolean("wifi_only");
            support_url = json.getString("support_url");
            faq_url = json.getString("faq_url");
            tos_url = json.getString("tos_url");
            privacy_url = json.getString("privacy_url");
            api_root_url = json.getString("api_root_url");
            api_version = json.getInt("api_version");
            debugEnableOption = json.getBoolean("enable_debug_option");
            flurry_api_key = json.optString("flurry_key", "");
            splunk_api_key = json.optString("splunk_key", "");
            bug_fender_key = json.optString("bug_fender_key", "");
            lanviza_api_key = json.optString("lanviza_api_key", "");
            rec_ver_update = json.getString("recommended_update_version");
            force_ver_update = json.getString("force_update_version");
            appid_prod = json.optString("appid_prod", "");
            appid_test = json.optString("appid_test", "");
            clevertap_status = json.optBoolean("clevertap_status", false);

            number_of_referrals_for_free_premium_offer = json.getInt("number_of_referrals_for_free_premium_offer");
            slow_loading_message_delay_in_seconds = json.getDouble("slow_loading_message_delay_in_seconds");
            referral_link_expiry_based_on_creation_time_in_minutes = json.getInt("referral_link_expiry_based_on_creation_time_in_minutes");
            number_of_days_corresponding_to_free_premium_offer = json.getInt("number_of_days_corresponding_to_free_premium_offer");
            shrink_landscape_after_load_in_seconds = json.getDouble("shrink_landscape_after_load_in_seconds");
            country_default = json.getString("default_country");
            strings_url = json.getString("strings_url");
            // optBoolean with no fallback yields false when the key is absent.
            sim_detect_algo = json.optBoolean("SIM_for_country_detection_algo_for_first_query");
            // Trimmed so that whitespace around the URL in the JSON is removed.
            channels_json_url = json.getString("channels_json_url").trim();

            // get strings.csv
            new readCSV().execute(strings_url);
            // get country detected
            new detectCountry().execute(api_root_url + "/users/country?time_stamp=" + Helper.randomCookie());
            // Both tasks have only been started at this point, not finished.
            loaded = true;

        } catch (JSONException e) {
            // Only JSONException propagates, and load turns it into "error"; any other exception
            // is printed and the method returns normally.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits a single string: "done" on success or when already loaded, "error" when a required
     * config field cannot be read.
     */
    public static Observable<String> load(Context context) {
        if (!loaded) {
            // switchMap turns each downloaded config string into a one-value observable carrying
            // the parse outcome.
            return loadConfigRaw(context).switchMap(new Func1<String, Observable<String>>() {
                @Override
                public Observable<String> call(String strConfig) {
                    try {
                        parseAndSetConfig(strConfig);
                        return Observable.just("done");
                    } catch (JSONException e) {
                        return Observable.just("error");
                    }
                }
            });
        } else {
            return Observable.just("done");
        }
    }

    /**
     * Runs a GET on its URL in the background, joins the body when the status is 200, and stores
     * the "user_country_short" field in detectedCountry. On any failure the field ends up as "".
     */
    static class detectCountry extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            StringBuilder builder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            // The caller appends a random time_stamp parameter to the URL it passes as params[0].
            HttpGet httpGet = new HttpGet(params[0]);
            try {
                HttpResponse response = client.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    // readLine strips line breaks, so a JSON body that spans several lines is
                    // joined into one string.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } else {
                    Log.e("error getting country", "Failed to download file");
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // A non-200 status or a failed request leaves the builder empty; new
                // JSONObject("") then throws, and the catch sets "".
                detectedCountry = new JSONObject(builder.toString()).getString("user_country_short");
            } catch (JSONException e) {
                detectedCountry = "";
                e.printStackTrace();
            }
            return detectedCountry;
        }
    }

    /**
     * Downloads the strings file and splits each line on commas into csvStrings, using the first
     * field as the key and the second as the value. For example, "title,Hello,x" stores title →
     * Hello and drops the third field. Lines without a comma are skipped, and a repeated key
     * overwrites its earlier value.
     */
    static class readCSV extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            try {
                HttpClient client = new DefaultHttpClient();
                HttpContext localContext = new BasicHttpContext();
                HttpGet httpGet = new HttpGet(params[0]);
                HttpResponse response = client.execute(httpGet, localContext);
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                try {
                    for (String line; (line = reader.readLine()) != null; ) {
                        String[] splitted = line.split(",");
                        if (splitted.length > 1) csvStrings.put(splitted[0], splitted[1]);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }
}
