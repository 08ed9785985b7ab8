/*
 * Loads the home screen data in one request posted to AppState.apiUrl. Here the ONLINE_MP3 value
 * is an object rather than an array, and four arrays are read from it in fixed order: home_banner,
 * latest_artist, latest_album and trending_songs. Each array fills its own list field, and
 * deliverResult hands all four lists with the completion flag to ResultsCallback.onAllLoaded. No
 * status or msg is read, so the callback learns of failure only through the "0" flag. A missing
 * key or field stops parsing at that point, leaving earlier lists filled and later ones empty.
 */
package com.eldenor.quran.network;

import android.os.AsyncTask;

import com.eldenor.quran.callback.ResultsCallback;
import com.eldenor.quran.model.Album;
import com.eldenor.quran.model.Artist;
import com.eldenor.quran.model.CategoryInfo;
import com.eldenor.quran.model.Song;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.HttpUtils;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeTask extends AsyncTask<String, Void, String> {
    private ResultsCallback listener;
    private RequestBody request;
    private ArrayList<CategoryInfo> banners = new ArrayList<CategoryInfo>();
    private ArrayList<Album> albums = new ArrayList<Album>();
    private ArrayList<Artist> artists = new ArrayList<Artist>();
    private ArrayList<Song> songs = new ArrayList<Song>();

    public HomeTask(ResultsCallback callback, RequestBody request) {
        this.listener = callback;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... params) {
        return loadHome(params);
    }

    protected String loadHome(String[] params) {
        try {
            String result = HttpUtils.post(AppState.apiUrl, request);
            JSONObject json = new JSONObject(result);
            // The outer object is replaced by the inner ONLINE_MP3 object, so every later
            // getJSONArray looks up keys inside it. A response whose ONLINE_MP3 is an array makes
            // getJSONObject throw, and the task returns "0" with all lists empty.
            json = json.getJSONObject("ONLINE_MP3");
            // Get json array
            JSONArray records = json.getJSONArray("home_banner");
            // Loop through each json object
            for (int i = 0; i < records.length(); i++) {
                JSONObject c = records.getJSONObject(i);
                String id = c.getString("bid");
                String title = c.getString("banner_title");
                String sortInfo = c.getString("banner_sort_info");
                String image = c.getString("banner_image");
                String totalSongs = c.getString("total_songs");
                // Every banner must carry a songs_list array, even an empty one, or getJSONArray
                // throws. Its songs are built into a fresh list that belongs to that banner only.
                JSONArray songList = c.getJSONArray("songs_list");
                ArrayList<Song> mInnerSongs = new ArrayList<Song>();
                for (int j = 0; j < songList.length(); j++) {
                    JSONObject innerObj = songList.getJSONObject(j);
                    String mId = innerObj.getString("id");
                    String mCatId = innerObj.getString("cat_id");
                    String mCategoryName = innerObj.getString("category_name");
                    String mArtist = innerObj.getString("mp3_artist");
                    String mTitle = innerObj.getString("mp3_title");
                    String mUrl = innerObj.getString("mp3_url");
                    String mDescription = innerObj.getString("mp3_description");
                    String mDuration = innerObj.getString("mp3_duration");
                    String mImageThumbB = innerObj.getString("mp3_thumbnail_b");
                    String mImageThumbS = innerObj.getString("mp3_thumbnail_s");
                    String mTotalRate = innerObj.getString("total_rate");
                    String mRateAvg = innerObj.getString("rate_avg");
                    String mTotalViews = innerObj.getString("total_views");
                    String mTotalDownload = innerObj.getString("total_download");
                    // Only spaces are encoded, so a thumbnail "img/my song.jpg" becomes
                    // "img/my%20song.jpg" while every other character passes through unchanged.
                    mImageThumbB = mImageThumbB.replace(" ", "%20");
                    mImageThumbS = mImageThumbS.replace(" ", "%20");
                    // Arguments follow the Song constructor's order, not the order the fields are
                    // read. The url comes before the two thumbnails and the title after them, so
                    // adding a field means matching that order.
                    Song song = new Song(mId, mCatId, mCategoryName, mArtist, mUrl, mImageThumbB, mImageThumbS, mTitle, mDuration, mDescription, mTotalRate, mRateAvg, mTotalViews, mTotalDownload);
                    mInnerSongs.add(song);
                }
                // totalSongs is kept as the server's text and is not compared with the number of
                // songs actually parsed for this banner.
                CategoryInfo banner = new CategoryInfo(id, title, image, sortInfo, totalSongs, mInnerSongs);
                banners.add(banner);

            }
            JSONArray extraRecords = json.getJSONArray("latest_artist");
            // Loop through each json object
            for (int i = 0; i < extraRecords.length(); i++) {
                JSONObject c = extraRecords.getJSONObject(i);
                String id = c.getString("id");
                String artistName = c.getString("artist_name");
                String artistImage = c.getString("artist_image");
                String artistImageThumb = c.getString("artist_image_thumb");
                Artist artist = new Artist(id, artistName, artistImage, artistImageThumb);
                artists.add(artist);
            }
            // extraRecords is reused for each following array. The order of these blocks decides
            // which lists are filled when a later key is missing.
            extraRecords = json.getJSONArray("latest_album");
            for (int i = 0; i < extraRecords.length(); i++) {
                JSONObject c = extraRecords.getJSONObject(i);
                String aid = c.getString("aid");
                String albumName = c.getString("album_name");
                String albumImage = c.getString("album_image");
                String albumImageThumb = c.getString("album_image_thumb");
                Album album = new Album(aid, albumName, albumImage, albumImageThumb);
                albums.add(album);
            }
            extraRecords = json.getJSONArray("trending_songs");
            for (int i = 0; i < extraRecords.length(); i++) {
                JSONObject innerObj = extraRecords.getJSONObject(i);
                String mId = innerObj.getString("id");
                String mCatId = innerObj.getString("cat_id");
                String mCategoryName = innerObj.getString("category_name");
                String mArtist = innerObj.getString("mp3_artist");
                String mTitle = innerObj.getString("mp3_title");
                String mUrl = innerObj.getString("mp3_url");
                String mDescription = innerObj.getString("mp3_description");
                String mDuration = innerObj.getString("mp3_duration");
                String mImageThumbB = innerObj.getString("mp3_thumbnail_b");
                String mImageThumbS = innerObj.getString("mp3_thumbnail_s");
                // Same space encoding as the banner songs, applied here before the count fields
                // are read.
                mImageThumbB = mImageThumbB.replace(" ", "%20");
                mImageThumbS = mImageThumbS.replace(" ", "%20");
                String mTotalRate = innerObj.getString("total_rate");
                String mRateAvg = innerObj.getString("rate_avg");
                String mTotalViews = innerObj.getString("total_views");
                String mTotalDownload = innerObj.getString("total_download");
                Song song = new Song(mId, mCatId, mCategoryName, mArtist, mUrl, mImageThumbB, mImageThumbS, mTitle, mDuration, mDescription, mTotalRate, mRateAvg, mTotalViews, mTotalDownload);
                songs.add(song);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Lists already filled by this point are still delivered, so the callback may get
            // partial data together with a "0" flag.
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
        listener.onAllLoaded(result, banners, albums, artists, songs);
    }

    @Override
    protected void onPreExecute() {
        listener.onFinished();
        super.onPreExecute();
    }
}
