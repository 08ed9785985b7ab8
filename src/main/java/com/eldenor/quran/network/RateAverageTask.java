/*
 * Posts a rating request body to AppState.apiUrl and reads success, msg and, when present,
 * rate_avg from each ONLINE_MP3 record. It then passes the completion flag, status, message and
 * the average as an int to ProgressCallback.onProgress.
 */
package com.eldenor.quran.network;

import android.os.AsyncTask;

import com.eldenor.quran.callback.ProgressCallback;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.HttpUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class RateAverageTask extends AsyncTask<String, Void, String> {
    private ProgressCallback listener;
    RequestBody request;
    private String message = "";
    private String status = "0";
    private String rateAverage = "0";

    public RateAverageTask(ProgressCallback listener, RequestBody request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... params) {
        return loadRateAverage(params);
    }

    protected String loadRateAverage(String[] params) {
        // The post happens outside the try block, so only failures while parsing the response are
        // turned into the "0" flag here.
        String result = HttpUtils.post(AppState.apiUrl, request);
        try {
            // Parse response
            JSONObject json = new JSONObject(result);
            JSONArray records = json.getJSONArray("ONLINE_MP3");
            for (int i = 0; i < records.length(); i++) {
                JSONObject c = records.getJSONObject(i);
                status = c.getString("success");
                message = c.getString("msg");
                // rate_avg is optional. Without it, rateAverage keeps its last value, which is "0"
                // by default.
                if(c.has("rate_avg")) {
                    rateAverage = c.getString("rate_avg");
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
        // The average is parsed from text here on the UI thread, so "4" becomes 4 and the default
        // "0" becomes 0.
        listener.onProgress(result, status, message, Integer.parseInt(rateAverage));
    }

    @Override
    protected void onPreExecute() {
        listener.onFinished();
        super.onPreExecute();
    }
}
