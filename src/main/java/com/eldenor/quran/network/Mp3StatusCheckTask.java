/*
 * Posts the given request body to the shared API address on a background thread and reads the
 * "ONLINE_MP3" array from the JSON reply. It then reports through the callback whether parsing
 * finished, along with the last entry's success and msg strings. The callback hears onFinished
 * first from onPreExecute, then onStatus from onPostExecute, both on the UI thread.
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
 * Fetches from AppState.apiUrl in the background and hands one status/message pair from
 * "ONLINE_MP3" to the callback.
 */
public class Mp3StatusCheckTask extends AsyncTask<String, Integer, String> {

    private StatusCallback callback;
    private RequestBody request;
    /**
     * These defaults reach the callback unchanged when the array is empty or the reply fails
     * before any entry is read.
     */
    private String status = "0";
    private String message = "";

    public Mp3StatusCheckTask(StatusCallback callback, RequestBody request){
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
            for(int i=0; i<array.length(); i++){
                JSONObject obj = array.getJSONObject(i);
                status = obj.getString("success");
                message = obj.getString("msg");

            }
            // Reached only when the post and every entry parsed; any exception leaves "0".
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
