/*
 * Loads app-wide settings. The task builds its own app_details request through ListHelper, posts
 * it to AppState.apiUrl, and copies the reply into static AppState fields: ad ids and switches,
 * the interstitial click count, download permission, package name and an About record. The
 * callback gets only the completion flag, status and message, while the settings themselves are
 * shared through AppState.
 */
package com.eldenor.quran.network;

import android.content.Context;
import android.os.AsyncTask;

import com.eldenor.quran.callback.ResultCallback;
import com.eldenor.quran.model.About;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.HttpUtils;
import com.eldenor.quran.utils.ListHelper;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDetailsTask extends AsyncTask<String, Void, String> {
    private ListHelper helper;
    private ResultCallback listener;
    private String status = "0";
    private String message = "";

    public AppDetailsTask(Context context, ResultCallback callback) {
        this.listener = callback;
        // The ListHelper is built once from the given context and is used only to create the
        // request in the background.
        this.helper = new ListHelper(context);
    }

    @Override
    protected String doInBackground(String... params) {
        return loadAppDetails(params);
    }

    protected String loadAppDetails(String[] params) {
        try {
            // Create a request
            RequestBody request = helper.buildRequest("app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null);
            // Send request
            String result = HttpUtils.post(AppState.apiUrl, request);
            // Parse response
            JSONObject json = new JSONObject(result);
            // Unlike the list tasks, a reply without ONLINE_MP3 is not an error here. Nothing is
            // parsed, status stays "0", and the flag is still "1".
            if (json.has("ONLINE_MP3")) {
                // Get json array
                JSONArray records = json.getJSONArray("ONLINE_MP3");
                // Loop through each json object
                for (int i = 0; i < records.length(); i++) {
                    JSONObject c = records.getJSONObject(i);
                    if (!c.has("success")) {
                        String appName = c.getString("app_name");
                        String appLogo = c.getString("app_logo");
                        String appDescription = c.getString("app_description");
                        String appVersion = c.getString("app_version");
                        String appAuthor = c.getString("app_author");
                        String appContact = c.getString("app_contact");
                        String appEmail = c.getString("app_email");
                        String appWebsite = c.getString("app_website");
                        String appPrivacy = c.getString("app_privacy_policy");
                        String appDevelopedBy = c.getString("app_developed_by");

                        // AppState fields are written one at a time. If a later key is missing or
                        // malformed, the fields already set from this record keep their new values
                        // and the rest keep their old ones.
                        AppState.bannerAdId = c.getString("banner_ad_id");
                        AppState.interstitialAdId = c.getString("interstital_ad_id");
                        // Boolean.parseBoolean is true only for the text "true" in any letter
                        // case, so a value such as "1" or "yes" turns the switch off.
                        AppState.bannerAdEnabled = Boolean.parseBoolean(c.getString("banner_ad"));
                        AppState.interstitialAdEnabled = Boolean.parseBoolean(c.getString("interstital_ad"));
                        AppState.publisherId = c.getString("publisher_id");
                        // A non-numeric click count makes parseInt throw and the flag becomes "0".
                        // By then the ad ids, switches and publisher id above are already updated,
                        // but download permission, package name and about are not.
                        AppState.interstitialAdClick = Integer.parseInt(c.getString("interstital_ad_click"));
                        AppState.songDownloadEnabled = Boolean.parseBoolean(c.getString("song_download"));
                        AppState.packageName = c.getString("package_name");
                        AppState.about = new About(appName, appLogo, appDescription, appVersion, appAuthor, appContact, appEmail, appWebsite, appPrivacy, appDevelopedBy);
                    } else {
                        status = c.getString("success");
                        message = c.getString("msg");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
        return "1";
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
        super.onPostExecute(result);
    }

    protected void deliverResult(String result) {
        listener.onResult(result, status, message);
    }

    @Override
    protected void onPreExecute() {
        listener.onFinished();
        super.onPreExecute();
    }
}
