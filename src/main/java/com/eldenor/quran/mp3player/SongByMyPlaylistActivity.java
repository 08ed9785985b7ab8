/*
 * Shows a fixed song list that is read once at creation, and makes it the shared play queue on a
 * tap. onCreate creates songs, then calls the overridable readSongs and makeAdapter hooks, which
 * set title, category and online for subclasses. The play callback copies the list into AppState
 * only when its category differs from the current queue, and it passes online on to the player.
 * updateEmptyState runs at start and again when the adapter reports the last song removed. The
 * sticky Album event redraws the rows while the screen is visible.
 */
package com.eldenor.quran.mp3player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.R;
import com.eldenor.quran.adapter.SongAdapter;
import com.eldenor.quran.callback.ItemClickCallback;
import com.eldenor.quran.callback.SongPlayCallback;
import com.eldenor.quran.model.Album;
import com.eldenor.quran.model.Playlist;
import com.eldenor.quran.model.Song;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.DatabaseHelper;
import com.eldenor.quran.utils.EventBusHelper;
import com.eldenor.quran.utils.ListHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Songs of one of the user's playlists of online songs (extra "item": Playlist), read from the
 * database. The row menu removes a song from the playlist. A tap plays from this list.
 * The lists of the phone's songs extend it: they read their songs and make their adapter.
 */
public class SongByMyPlaylistActivity extends AppCompatActivity {

    private FrameLayout emptyView;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Created before readSongs runs, because subclasses add to it there, and the adapter shares
     * the same list.
     */
    protected ArrayList<Song> songs;
    private ListHelper helper;
    /**
     * Written into AppState.playlistType when this list becomes the play queue.
     */
    protected String category;
    /**
     * Whether the songs are online ones; the phone's songs play offline.
     */
    protected boolean online = true;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_by_cat);

        songs = new ArrayList<>();
        // readSongs must run before the adapter is made and before any tap, because it sets
        // category and fills songs.
        readSongs();

        helper = new ListHelper(this, new SongPlayCallback() {
            @Override
            public void onPlay(int position, String type) {
                // Subclasses set online to false in readSongs, so the player records the song as
                // recent with the right flag.
                AppState.isOnline = online;
                // A list that is already the queue keeps the queue and only moves the position.
                if (!AppState.playlistType.equals(category)) {
                    AppState.playlist.clear();
                    AppState.playlist.addAll(songs);
                    AppState.playlistType = category;
                    AppState.playlistChanged = true;
                }
                AppState.playPosition = position;

                Intent intent = new Intent(SongByMyPlaylistActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });

        emptyView = (FrameLayout) findViewById(R.id.fl_empty);
        CircularProgressBar progressBar = (CircularProgressBar) findViewById(R.id.pb_song_by_cat);
        // read at once from the database, so there is nothing to wait for
        progressBar.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.rv_song_by_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = makeAdapter(new ItemClickCallback() {
            @Override
            public void onItemClick(int p) {
                helper.handleItemClick(p, "");
            }

            @Override
            public void onFinished() {
                // the last song was removed from the playlist
                updateEmptyState();
            }
        });
        recyclerView.setAdapter(adapter);

        updateEmptyState();
    }

    /**
     * Sets the title and category and fills songs: here the playlist's songs from the database.
     */
    protected void readSongs() {
        Playlist playlist = (Playlist) getIntent().getSerializableExtra("item");
        setTitle(playlist.getName());
        // For example, playlist id "5" gives "myplaylist5" online and "offplaylist5" offline, so
        // same-numbered playlists never share a queue key.
        category = (online ? "myplaylist" : "offplaylist") + playlist.getId();
        // The same online flag picks which of the database's playlist tables is read.
        songs.addAll(new DatabaseHelper(this).getPlaylistSongs(playlist.getId(), online));
    }

    /**
     * The list's adapter, telling callback of taps and of the last song's removal.
     */
    protected RecyclerView.Adapter makeAdapter(ItemClickCallback callback) {
        return new SongAdapter(this, songs, callback, "playlist");
    }

    private void updateEmptyState() {
        if (songs.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // The error layout is rebuilt on each call, so repeated calls never stack views.
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) v.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_songs_found));
            // A database list has nothing to retry, so the button is hidden.
            v.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(v);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering delivers the last sticky event at once; the adapter already exists because
        // onCreate made it.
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
