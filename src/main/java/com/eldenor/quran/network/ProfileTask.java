/*
 * The request body is posted to AppState.apiUrl on a worker thread. Each ONLINE_MP3 record's id,
 * name, email and phone are packed into a SongInfo stored in the shared static
 * AppState.currentUser. The listener then receives the completion flag with status and message
 * through StatusCallback.onStatus. The user is published through AppState rather than passed to
 * the callback, so readers of currentUser see the new value only once doInBackground has run.
 */
package com.eldenor.quran.network;

import android.os.AsyncTask;

import com.eldenor.quran.callback.StatusCallback;
import com.eldenor.quran.model.SongInfo;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.HttpUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the user's profile into AppState.currentUser. Returns "1" when parsed and "0" on any
 * exception.
 */
public class ProfileTask extends AsyncTask<String, Void, String> {
    private StatusCallback listener;
    private RequestBody request;
    /**
     * status stays "0" when the array is empty.
     */
    private String status = "0";
    private String message = "";

    public ProfileTask(StatusCallback listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
    }
    @Override
    protected String doInBackground(String... params) {
        return loadProfile(params);
    }

    protected String loadProfile(String[] params) {
        try {
            String result = HttpUtils.post(AppState.apiUrl, request);
            // Parse response
            JSONObject json = new JSONObject(result);
            JSONArray records = json.getJSONArray("ONLINE_MP3");
            // Loop through each json object
            for (int i = 0; i < records.length(); i++) {
                JSONObject c = records.getJSONObject(i);
                // status is taken from each record before user_id is read. A record without
                // user_id therefore still sets status, then throws, ending the load with "0".
                status = c.getString("success");
                String userId = c.getString("user_id");
                if (userId != null) {
                    String name = c.getString("name");
                    String userEmail = c.getString("email");
                    String userPhone = c.getString("phone");
                    // Save user details
                    SongInfo userInfo = new SongInfo(userId, name, userEmail, userPhone);
                    // Each record replaces AppState.currentUser, so the last record's values stay.
                    AppState.currentUser = userInfo;
                } else {
                    status = "0";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
        return "1";
    }

    @Override
    protected void onPostExecute(String s) {
        deliverResult(s);
        super.onPostExecute(s);
    }

    protected void deliverResult(String result) {
        listener.onStatus(result, status, message);
    }

    @Override
    protected void onPreExecute() {
        listener.onFinished();
        super.onPreExecute();
    }
}
