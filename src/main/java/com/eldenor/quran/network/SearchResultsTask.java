/*
 * Runs a search request in the background and splits the reply into three lists. Unlike the other
 * tasks here, it reads "ONLINE_MP3" as an object holding the arrays "search_album",
 * "search_artist" and "search_songs". These are parsed in that order into Album, Artist and Song
 * models. onPostExecute passes the flag and all three lists to onSearchResults, with no status/msg
 * pair. onFinished is sent from onPreExecute before the request starts.
 */
package com.eldenor.quran.network;

import android.os.AsyncTask;

import com.eldenor.quran.callback.SearchResultsCallback;
import com.eldenor.quran.model.Album;
import com.eldenor.quran.model.Artist;
import com.eldenor.quran.model.Song;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.HttpUtils;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultsTask extends AsyncTask<String, Integer, String> {

    private SearchResultsCallback callback;
    private RequestBody request;
    /**
     * The three lists are filled only in doInBackground and handed to the callback as they stand,
     * even after a failure.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private ArrayList<Album> albums = new ArrayList<>();
    private ArrayList<Artist> artists = new ArrayList<>();

    public SearchResultsTask(SearchResultsCallback callback, RequestBody request){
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
            // getJSONObject throws if "ONLINE_MP3" is an array, as it is in the other replies, so
            // that shape yields result "0" with all lists empty.
            JSONObject mp3 = object.getJSONObject("ONLINE_MP3");
            JSONArray albumObj = mp3.getJSONArray("search_album");
            for(int i=0; i<albumObj.length(); i++){
                JSONObject obj = albumObj.getJSONObject(i);
                String aid = obj.getString("aid");
                String albumName = obj.getString("album_name");
                String albumImage = obj.getString("album_image");
                String albumImageThumb = obj.getString("album_image_thumb");
                Album album = new Album(aid, albumName, albumImage, albumImageThumb);
                albums.add(album);
            }
            // Each section key is required: if "search_artist" is missing, albums are already
            // filled but artists and songs stay empty and the result stays "0".
            JSONArray artistObj = mp3.getJSONArray("search_artist");
            for(int i=0; i<artistObj.length(); i++){
                JSONObject obj = artistObj.getJSONObject(i);
                String id = obj.getString("id");
                String artistName = obj.getString("artist_name");
                String artistImage = obj.getString("artist_image");
                String artistImageThumb = obj.getString("artist_image_thumb");
                Artist artist = new Artist(id, artistName, artistImage, artistImageThumb);
                artists.add(artist);
            }
            JSONArray songObj = mp3.getJSONArray("search_songs");
            // Song entries are not checked for a "success" key here; every entry must carry all
            // fourteen fields or parsing stops with result "0".
            for(int i=0; i<songObj.length(); i++){
                JSONObject obj = songObj.getJSONObject(i);
                String id = obj.getString("id");
                String cid = obj.getString("cat_id");
                String cat_name = obj.getString("category_name");
                String artist = obj.getString("mp3_artist");
                String title = obj.getString("mp3_title");
                String url = obj.getString("mp3_url");
                String info = obj.getString("mp3_description");
                String duration = obj.getString("mp3_duration");
                // Only spaces are percent-encoded, so "my cover.png" becomes "my%20cover.png".
                String image = obj.getString("mp3_thumbnail_b").replace(" ", "%20");
                String thumb = obj.getString("mp3_thumbnail_s").replace(" ", "%20");
                String ratings = obj.getString("total_rate");
                String ratings_avg = obj.getString("rate_avg");
                String views = obj.getString("total_views");
                String download = obj.getString("total_download");
                // The constructor order differs from the read order: url comes before image and
                // thumb, and title follows thumb.
                Song song = new Song(id, cid, cat_name, artist, url, image, thumb, title, duration, info, ratings, ratings_avg, views, download);
                songs.add(song);
            }
            // Set only once all three sections parsed; empty sections still give "1".
            result = "1";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result){
        callback.onSearchResults(result, songs, artists, albums);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        callback.onFinished();
        super.onPreExecute();
    }

}
