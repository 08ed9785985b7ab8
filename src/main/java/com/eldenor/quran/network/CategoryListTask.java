/*
 * Loads categories by posting the request body given to the constructor to AppState.apiUrl in
 * doInBackground. Each ONLINE_MP3 record becomes a Category of cid, name and image. onPostExecute
 * forwards the list, status, message and completion flag to PlaylistCallback.onPlaylistsLoaded.
 * Each task instance holds its own list and status fields, and AsyncTask runs an instance only
 * once, so each load needs a new task.
 */
package com.eldenor.quran.network;

import android.os.AsyncTask;

import com.eldenor.quran.callback.PlaylistCallback;
import com.eldenor.quran.model.Category;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.HttpUtils;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListTask extends AsyncTask<String, Void, String> {
    private PlaylistCallback listener;
    private RequestBody request;
    private ArrayList<Category> categories = new ArrayList<Category>();
    private String status = "0";
    private String message = "";

    public CategoryListTask(PlaylistCallback callback, RequestBody request) {
        this.listener = callback;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... params) {
        return loadCategories(params);
    }

    protected String loadCategories(String[] params) {
        try {
            String result = HttpUtils.post(AppState.apiUrl, request);
            JSONObject json = new JSONObject(result);
            JSONArray records = json.getJSONArray("ONLINE_MP3");
            // Loop through each json object
            for (int i = 0; i < records.length(); i++) {
                JSONObject c = records.getJSONObject(i);
                // If several status records appear, the last one's success and msg win because
                // each overwrites the fields. For example, success "1" then "0" delivers status
                // "0".
                if (!c.has("success")) {
                    String cid = c.getString("cid");
                    String categoryName = c.getString("category_name");
                    String categoryImage = c.getString("category_image");
                    Category category = new Category(cid, categoryName, categoryImage);
                    categories.add(category);
                } else {
                    status = c.getString("success");
                    message = c.getString("msg");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Categories parsed before the exception remain in the list and are delivered.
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
        listener.onPlaylistsLoaded(result, status, message, categories);
    }

    @Override
    protected void onPreExecute() {
        listener.onFinished();
        super.onPreExecute();
    }
}
