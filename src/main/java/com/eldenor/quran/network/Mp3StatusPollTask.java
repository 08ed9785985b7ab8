/*
 * Sends the request body to the shared API address off the UI thread, parses the "ONLINE_MP3"
 * array and passes the callback a completion flag with one success/msg pair. onPreExecute calls
 * onFinished before the request, and onPostExecute delivers onStatus afterwards; both run on the
 * UI thread.
 */
package com.eldenor.quran.network;

import android.os.AsyncTask;

import com.eldenor.quran.callback.StatusCallback;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.HttpUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class Mp3StatusPollTask extends AsyncTask<String, Integer, String> {

    private StatusCallback callback;
    private RequestBody request;
    private String status = "0";
    private String message = "";

    public Mp3StatusPollTask(StatusCallback callback, RequestBody request){
        this.callback = callback;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... params) {
        String response;
        String result = "0";
        try {
            response = HttpUtils.post(AppState.apiUrl, request);
            JSONObject object = new JSONObject(response);
            JSONArray array = object.getJSONArray("ONLINE_MP3");
            // Each entry overwrites status and message, so with entries A then B the callback gets
            // B's values.
            for(int i=0; i<array.length(); i++){
                JSONObject obj = array.getJSONObject(i);
                status = obj.getString("success");
                message = obj.getString("msg");

            }
            // Set only after every entry parsed without an exception.
            result = "1";
        } catch (Exception e) {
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
