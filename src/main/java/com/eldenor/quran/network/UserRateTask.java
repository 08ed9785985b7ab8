/*
 * Fetches the current user's rating by posting the request body to AppState.apiUrl and reading
 * user_rate from each ONLINE_MP3 record. ProgressCallback.onProgress receives the success flag as
 * text plus the rating as an int. Unlike the other tasks, this one returns a Boolean, which
 * deliverRate turns into "true" or "false". It passes empty strings for status and message.
 */
package com.eldenor.quran.network;

import android.os.AsyncTask;

import com.eldenor.quran.callback.ProgressCallback;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.HttpUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRateTask extends AsyncTask<String, Void, Boolean> {
    private ProgressCallback callback;
    private String rateValue = "0";
    RequestBody request;

    public UserRateTask(ProgressCallback listener, RequestBody request) {
        this.callback = listener;
        this.request = request;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return loadRate(params);
    }

    protected Boolean loadRate(String[] params) {
        String result = HttpUtils.post(AppState.apiUrl, request);
        try {
            // Parse response
            JSONObject json = new JSONObject(result);
            JSONArray records = json.getJSONArray("ONLINE_MP3");
            for (int i = 0; i < records.length(); i++) {
                JSONObject c = records.getJSONObject(i);
                rateValue = c.getString("user_rate");
            }
            // true is returned only after every record has been read, and the last record's
            // user_rate is the one kept.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        deliverRate(aBoolean);
        super.onPostExecute(aBoolean);
    }

    protected void deliverRate(Boolean result) {
        // An empty array leaves rateValue at "0", which parses to 0.
        callback.onProgress(String.valueOf(result), "", "", Integer.parseInt(rateValue));
    }

    @Override
    protected void onPreExecute() {
        callback.onFinished();
        super.onPreExecute();
    }
}
