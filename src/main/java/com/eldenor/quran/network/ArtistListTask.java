/*
 * Fetches artists by posting the supplied request body to AppState.apiUrl off the UI thread and
 * building an Artist from each ONLINE_MP3 record. The list goes with status, message and a "1"/"0"
 * completion flag through GenreListCallback.onGenresLoaded. onPreExecute calls the listener's
 * onFinished before the request is sent, and onPostExecute delivers the results afterwards, so the
 * callback sees those two calls in that order.
 */
package com.eldenor.quran.network;

import android.os.AsyncTask;

import com.eldenor.quran.callback.GenreListCallback;
import com.eldenor.quran.model.Artist;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.HttpUtils;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArtistListTask extends AsyncTask<String, Void, String> {
    private GenreListCallback listener;
    private RequestBody request;
    private ArrayList<Artist> artists = new ArrayList<Artist>();
    private String status = "0";
    private String message = "";

    public ArtistListTask(GenreListCallback callback, RequestBody request) {
        this.listener = callback;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... params) {
        return loadArtists(params);
    }

    protected String loadArtists(String[] params) {
        try {
            String result = HttpUtils.post(AppState.apiUrl, request);
            JSONObject json = new JSONObject(result);
            JSONArray records = json.getJSONArray("ONLINE_MP3");
            // Loop through each json object
            for (int i = 0; i < records.length(); i++) {
                JSONObject c = records.getJSONObject(i);
                // Records with a success key carry status and msg instead of artist data. Every
                // other record needs id, artist_name, artist_image and artist_image_thumb, or
                // getString throws and the whole load returns "0".
                if (!c.has("success")) {
                    String id = c.getString("id");
                    String artistName = c.getString("artist_name");
                    String artistImage = c.getString("artist_image");
                    String artistImageThumb = c.getString("artist_image_thumb");
                    Artist artist = new Artist(id, artistName, artistImage, artistImageThumb);
                    artists.add(artist);
                } else {
                    status = c.getString("success");
                    message = c.getString("msg");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Artists added before the exception are still passed on to the callback.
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
        listener.onGenresLoaded(result, status, message, artists);
    }

    @Override
    protected void onPreExecute() {
        listener.onFinished();
        super.onPreExecute();
    }
}
