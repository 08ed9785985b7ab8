/*
 * Sends a login request body to AppState.apiUrl in the background. It reads the ONLINE_MP3 array
 * for the success flag, the message and, on success, the user's id and name. These go with a
 * completion flag to SongsRequestCallback.onSongsFetched on the UI thread.
 */
package com.eldenor.quran.network;

import android.os.AsyncTask;

import com.eldenor.quran.callback.SongsRequestCallback;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.HttpUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Void, String> {
    private SongsRequestCallback listener;
    private RequestBody request;
    private String userId = "";
    private String userName = "";
    private String status = "0";
    private String message = "";

    public LoginTask(SongsRequestCallback callback, RequestBody request) {
        this.listener = callback;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... params) {
        return loadLogin(params);
    }

    protected String loadLogin(String[] params) {
        try {
            String result = HttpUtils.post(AppState.apiUrl, request);
            JSONObject json = new JSONObject(result);
            JSONArray records = json.getJSONArray("ONLINE_MP3");
            for (int i = 0; i < records.length(); i++) {
                JSONObject c = records.getJSONObject(i);
                status = c.getString("success");
                // The user fields are read only when success is the text "1". A record with
                // success "0" needs no user_id or name, and userId and userName then stay empty
                // strings.
                if (status.equals("1")) {
                    userId = c.getString("user_id");
                    userName = c.getString("name");
                }
                // msg is read after the user fields, so a missing user_id on success throws before
                // message is set.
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
        listener.onSongsFetched(result, status, message, userId, userName);
    }

    @Override
    protected void onPreExecute() {
        listener.onFinished();
        super.onPreExecute();
    }
}
