/*
 * Posts a prepared request body to AppState.apiUrl on a background thread. It reads the success
 * and msg fields from each record of the ONLINE_MP3 array and hands them, with a completion flag,
 * to a StatusCallback on the UI thread. The flag is "1" when the post and parse finish without an
 * exception and "0" otherwise. It says nothing about the server's own success value, which travels
 * separately in status.
 */
package com.eldenor.quran.network;

import android.os.AsyncTask;

import com.eldenor.quran.callback.StatusCallback;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.HttpUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionResultTask extends AsyncTask<String, Void, String> {
    private StatusCallback listener;
    private RequestBody request;
    /**
     * These defaults reach the callback unchanged when the array is empty or the call fails before
     * any record is read.
     */
    private String status = "0";
    private String message = "";

    public ActionResultTask(StatusCallback callback, RequestBody request) {
        this.listener = callback;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... params) {
        return loadActionResult(params);
    }

    protected String loadActionResult(String[] params) {
        try {
            String result = HttpUtils.post(AppState.apiUrl, request);
            // Parse response
            JSONObject json = new JSONObject(result);
            JSONArray records = json.getJSONArray("ONLINE_MP3");
            // Loop through each json object
            for (int i = 0; i < records.length(); i++) {
                JSONObject c = records.getJSONObject(i);
                status = c.getString("success");
                message = c.getString("msg");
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
