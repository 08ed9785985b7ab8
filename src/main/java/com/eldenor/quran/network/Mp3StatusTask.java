/*
 * Posts one request and reports its outcome through a StatusCallback in two steps: onFinished from
 * onPreExecute before the network call, then onStatus from onPostExecute with the result flag and
 * the parsed status pair. Only doInBackground touches the network; status and message are fields
 * so that values read there reach onPostExecute.
 */
package com.eldenor.quran.network;

import android.os.AsyncTask;

import com.eldenor.quran.callback.StatusCallback;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.HttpUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the request against AppState.apiUrl off the UI thread and reports one status/message
 * pair from the "ONLINE_MP3" array.
 */
public class Mp3StatusTask extends AsyncTask<String, Integer, String> {

    private StatusCallback callback;
    private RequestBody request;
    private String status = "0";
    private String message = "";

    public Mp3StatusTask(StatusCallback callback, RequestBody request){
        this.callback = callback;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... params) {
        String response;
        // Starts as "0" so that a failed post, malformed JSON, or a missing "ONLINE_MP3" key or
        // "success"/"msg" field all report failure.
        String result = "0";
        try {
            response = HttpUtils.post(AppState.apiUrl, request);
            JSONObject object = new JSONObject(response);
            JSONArray array = object.getJSONArray("ONLINE_MP3");
            for(int i=0; i<array.length(); i++){
                JSONObject obj = array.getJSONObject(i);
                status = obj.getString("success");
                message = obj.getString("msg");

            }
            result = "1";
        } catch (Exception e) {
            // The exception is only logged; status and message keep whatever the loop stored
            // before it failed.
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result){
        callback.onStatus(result, status, message);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        callback.onFinished();
        super.onPreExecute();
    }

}
