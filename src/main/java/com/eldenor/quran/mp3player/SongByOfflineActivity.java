package com.eldenor.quran.mp3player;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.R;
import com.eldenor.quran.adapter.OfflineSongAdapter;
import com.eldenor.quran.callback.ItemClickCallback;
import com.eldenor.quran.callback.SongPlayCallback;
import com.eldenor.quran.model.Album;
import com.eldenor.quran.model.Song;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.EventBusHelper;
import com.eldenor.quran.utils.ListHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The phone's songs of one album or artist, read from the media store. Extras: "id" (the media
 * store album or artist id), "name", "type" (the albums or artist string). Each song's image is
 * its album id and its url the file path. A tap plays from this list.
 */
public class SongByOfflineActivity extends AppCompatActivity {

    private FrameLayout emptyView;
    private RecyclerView recyclerView;
    private OfflineSongAdapter adapter;
    private ArrayList<Song> songs;
    private ListHelper helper;
    /**
     * Written into AppState.playlistType when this list becomes the play queue.
     */
    private String category;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_by_cat);

        String id = getIntent().getStringExtra("id");
        String type = getIntent().getStringExtra("type");
        setTitle(getIntent().getStringExtra("name"));
        category = "offline" + type + id;

        helper = new ListHelper(this, new SongPlayCallback() {
            @Override
            public void onPlay(int position, String c) {
                AppState.isOnline = false;
                if (!AppState.playlistType.equals(category)) {
                    AppState.playlist.clear();
                    AppState.playlist.addAll(songs);
                    AppState.playlistType = category;
                    AppState.playlistChanged = true;
                }
                AppState.playPosition = position;

                Intent intent = new Intent(SongByOfflineActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });

        songs = new ArrayList<>();
        if (type.equals(getString(R.string.artist))) {
            loadSongs(MediaStore.Audio.Media.ARTIST_ID, id);
        } else {
            loadSongs(MediaStore.Audio.Media.ALBUM_ID, id);
        }

        emptyView = (FrameLayout) findViewById(R.id.fl_empty);
        CircularProgressBar progressBar = (CircularProgressBar) findViewById(R.id.pb_song_by_cat);
        progressBar.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.rv_song_by_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new OfflineSongAdapter(this, songs, new ItemClickCallback() {
            @Override
            public void onItemClick(int p) {
                helper.handleItemClick(p, "");
            }

            @Override
            public void onFinished() {
            }
        }, "offline");
        recyclerView.setAdapter(adapter);

        updateEmptyState();
    }

    /**
     * Reads the songs whose column (album or artist id) equals id.
     */
    private void loadSongs(String column, String id) {
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA
        };
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                column + "=?", new String[]{id}, MediaStore.Audio.Media.TITLE + " ASC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String songId = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                String albumId = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                long millis = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                String duration = String.format("%02d:%02d", millis / 60000, (millis / 1000) % 60);
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                songs.add(new Song(songId, albumId, album, artist, path, albumId, albumId, title, duration,
                        "", "0", "0", "0", "0"));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    private void updateEmptyState() {
        if (songs.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) v.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_songs_found));
            v.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(v);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBusHelper.getBus().register(this);
    }

    @Override
    protected void onStop() {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }

    /**
     * The playing song changed: redraw the rows. The sticky event stays for the main screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album album) {
        adapter.notifyDataSetChanged();
    }
}
