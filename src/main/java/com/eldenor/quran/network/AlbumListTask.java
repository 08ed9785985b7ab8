/*
 * Fetches an album list by posting the given request to AppState.apiUrl in the background. Each
 * record of the ONLINE_MP3 array becomes an Album, and the albums go with a status, message and
 * completion flag to a SongListCallback on the UI thread. The list, status and message are
 * instance fields filled by the worker thread. deliverResult reads them only after doInBackground
 * has returned, an order AsyncTask guarantees.
 */
package com.eldenor.quran.network;

import android.os.AsyncTask;

import com.eldenor.quran.callback.SongListCallback;
import com.eldenor.quran.model.Album;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.HttpUtils;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumListTask extends AsyncTask<String, Void, String> {
    private SongListCallback listener;
    private RequestBody request;
    private ArrayList<Album> albums = new ArrayList<Album>();
    private String status = "0";
    private String message = "";

    public AlbumListTask(SongListCallback callback, RequestBody request) {
        this.listener = callback;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... params) {
        return loadAlbums(params);
    }

    protected String loadAlbums(String[] params) {
        try {
            // Send request
            String result = HttpUtils.post(AppState.apiUrl, request);
            // Parse response
            JSONObject json = new JSONObject(result);
            JSONArray records = json.getJSONArray("ONLINE_MP3");
            // Loop through each json object
            for (int i = 0; i < records.length(); i++) {
                JSONObject c = records.getJSONObject(i);
                // A record carrying a success key is a status record, not an album, so the array
                // may mix both kinds. For example [{aid...}, {success:"0", msg:"No data"}] yields
                // one album and status "0".
                if (!c.has("success")) {
                    String aid = c.getString("aid");
                    String albumName = c.getString("album_name");
                    String albumImage = c.getString("album_image");
                    String albumImageThumb = c.getString("album_image_thumb");
                    Album album = new Album(aid, albumName, albumImage, albumImageThumb);
                    albums.add(album);
                } else {
                    status = c.getString("success");
                    message = c.getString("msg");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Albums parsed before the failure stay in the list and are still delivered with
            // result "0".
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
        listener.onListLoaded(result, status, message, albums);
    }

    @Override
    protected void onPreExecute() {
        listener.onFinished();
        super.onPreExecute();
    }
}
