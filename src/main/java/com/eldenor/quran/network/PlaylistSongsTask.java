/*
 * Loads a song list. The request is posted to the shared API address in the background, and each
 * "ONLINE_MP3" entry becomes a Song. The list, a completion flag and any success/msg pair then go
 * to the callback on the UI thread. Entries carrying a "success" key are read as status rows
 * instead of songs, so one reply can mix both. onFinished is called from onPreExecute before the
 * request starts.
 */
package com.eldenor.quran.network;

import android.os.AsyncTask;

import com.eldenor.quran.callback.SongsLoadCallback;
import com.eldenor.quran.model.Song;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.HttpUtils;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistSongsTask extends AsyncTask<String, Integer, String> {

    private SongsLoadCallback callback;
    /**
     * Filled only by doInBackground and passed whole to onSongsLoaded; after a mid-list exception
     * it holds the songs parsed before the failure.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private RequestBody request;
    private String status = "0";
    private String message = "";

    public PlaylistSongsTask(SongsLoadCallback callback, RequestBody request){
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
            // the songs may come wrapped in a "songs_list" array inside the first entry
            if(array.length() > 0){
                // The unwrap is checked only on the first entry; if that entry holds "songs_list",
                // the loop below walks the inner array and ignores the other outer entries.
                if(array.getJSONObject(0).has("songs_list")){
                    array = array.getJSONObject(0).getJSONArray("songs_list");
                }
            }

            for(int i=0; i<array.length(); i++){
                JSONObject obj = array.getJSONObject(i);
                if(!obj.has("success")) {
                    String id = obj.getString("id");
                    String cid = obj.getString("cat_id");
                    String cat_name = obj.getString("category_name");
                    String artist = obj.getString("mp3_artist");
                    String title = obj.getString("mp3_title");
                    String url = obj.getString("mp3_url");
                    String info = obj.getString("mp3_description");
                    String duration = obj.getString("mp3_duration");
                    // Spaces in the image addresses are percent-encoded, so "a b.jpg" becomes
                    // "a%20b.jpg"; other characters are left unchanged.
                    String image = obj.getString("mp3_thumbnail_b").replace(" ", "%20");
                    String thumb = obj.getString("mp3_thumbnail_s").replace(" ", "%20");
                    String ratings = obj.getString("total_rate");
                    String ratings_avg = obj.getString("rate_avg");
                    String views = obj.getString("total_views");
                    String download = obj.getString("total_download");
                    // The constructor order differs from the read order: url comes before image
                    // and thumb, and title follows thumb.
                    Song song = new Song(id, cid, cat_name, artist, url, image, thumb, title, duration, info, ratings, ratings_avg, views, download);
                    songs.add(song);
                }else{
                    // Each status row overwrites the previous one, so only the last one reaches
                    // the callback.
                    status = obj.getString("success");
                    message = obj.getString("msg");
                }
            }
            result = "1";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result){
        callback.onSongsLoaded(result, status, message, songs);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        callback.onFinished();
        super.onPreExecute();
    }

}
