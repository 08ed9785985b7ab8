/*
 * Fetches playlists. doInBackground posts the request to the shared API address and builds a
 * Playlist2 from each "ONLINE_MP3" entry that lacks a "success" key; from entries that have one,
 * it keeps the last success/msg pair. onPostExecute then passes the flag, status, message and list
 * to onReciterLoaded. onFinished is sent from onPreExecute before the request.
 */
package com.eldenor.quran.network;

import android.os.AsyncTask;

import com.eldenor.quran.callback.ReciterListCallback;
import com.eldenor.quran.model.Playlist2;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.HttpUtils;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistsLoadTask extends AsyncTask<String, Integer, String> {

    private ReciterListCallback callback;
    /**
     * Holds playlists in reply order; stays empty when the reply has only a status entry or fails
     * early.
     */
    private ArrayList<Playlist2> playlists = new ArrayList<>();
    private RequestBody request;
    private String status = "0";
    private String message = "";

    public PlaylistsLoadTask(ReciterListCallback callback, RequestBody request){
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
                if(!obj.has("success")) {
                    // The playlist id is read from "pid", not "id"; any missing key throws and
                    // turns the result into "0".
                    String id = obj.getString("pid");
                    String playlistName = obj.getString("playlist_name");
                    String playlistImage = obj.getString("playlist_image");
                    String playlistImageThumb = obj.getString("playlist_image_thumb");
                    Playlist2 playlist2 = new Playlist2(id, playlistName, playlistImage, playlistImageThumb);
                    playlists.add(playlist2);
                }else{
                    status = obj.getString("success");
                    message = obj.getString("msg");
                }
            }
            // Marks that the whole reply parsed, even when the list is empty.
            result = "1";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result){
        callback.onReciterLoaded(result, status, message, playlists);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        callback.onFinished();
        super.onPreExecute();
    }

}
