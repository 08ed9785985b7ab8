/*
 * Shows a song list that is either handed over in the intent or paged from the server, and turns
 * it into the shared play queue when a song is tapped. onCreate reads the extras and builds the
 * queue key category from type and id. Banners fill the list at once; the other types call
 * loadSongs now and again from the endless scroll listener. The loading, noResults and refreshing
 * flags keep requests from overlapping and stop paging once the server sends an empty page.
 * updateEmptyState swaps between the list and an error layout chosen by errorMessage. While the
 * screen is visible, the sticky Album event redraws the rows.
 */
package com.eldenor.quran.mp3player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.eldenor.quran.callback.SongsLoadCallback;
import com.eldenor.quran.model.Album;
import com.eldenor.quran.model.Song;
import com.eldenor.quran.network.PlaylistSongsTask;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.EndlessScrollListener;
import com.eldenor.quran.utils.EventBusHelper;
import com.eldenor.quran.utils.ListHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Songs of one banner, category, album or artist. Extras: "type" (the banner, categories, albums
 * or artist string), "id", "name", and for a banner its songs in "songs". The other types load
 * page by page from the server. A tap plays from this list. SongByServerPlaylistActivity reads
 * a server playlist into it instead.
 */
public class SongByCatActivity extends AppCompatActivity {

    private FrameLayout emptyView;
    private CircularProgressBar progressBar;
    private RecyclerView recyclerView;
    private SongAdapter adapter;
    private ArrayList<Song> songs;
    private ListHelper helper;

    /**
     * What the list is of (banner, categories, albums, artist or "playlist") and its id.
     */
    protected String type, id;
    /**
     * Written into AppState.playlistType when this list becomes the play queue.
     */
    private String category;
    /**
     * Must be set before updateEmptyState runs with an empty list, because it picks the error
     * layout and its text.
     */
    private String errorMessage;
    /**
     * The next server page to ask for; it advances only after a page that brought songs.
     */
    private int page = 1;
    private Boolean noResults = false, refreshing = false, loading = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_by_cat);

        readExtras();
        // For example, type "categories" with id "7" gives "categories7", a key unique per list,
        // so playing from another list or another id replaces the queue.
        category = type + id;

        helper = new ListHelper(this, new SongPlayCallback() {
            @Override
            public void onPlay(int position, String type) {
                AppState.isOnline = true;
                // If this list is already the queue, it is left as it is and only the position
                // changes, so a tap does not copy the songs again.
                if (!AppState.playlistType.equals(category)) {
                    AppState.playlist.clear();
                    AppState.playlist.addAll(songs);
                    AppState.playlistType = category;
                    AppState.playlistChanged = true;
                }
                // The position is an index into songs, which matches the queue because the queue
                // was copied from this list.
                AppState.playPosition = position;

                Intent intent = new Intent(SongByCatActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });

        songs = new ArrayList<>();
        emptyView = (FrameLayout) findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) findViewById(R.id.pb_song_by_cat);
        recyclerView = (RecyclerView) findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        if (type.equals(getString(R.string.banner))) {
            // a banner brings its songs along, nothing to load
            songs.addAll((ArrayList<Song>) getIntent().getSerializableExtra("songs"));
            progressBar.setVisibility(View.GONE);
            errorMessage = getString(R.string.err_no_songs_found);
            showList();
        } else {
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int p, int totalItemsCount) {
                    // loading blocks a second request while one is running, and noResults stops
                    // paging after an empty page.
                    if (!noResults && !loading) {
                        loading = true;
                        // The load is posted to the main thread with no delay, so it runs after
                        // the scroll callback returns instead of inside it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // From the first extra page on, refreshing lets loaded songs
                                // update the queue when this list is playing.
                                refreshing = true;
                                loadSongs();
                            }
                        }, 0);
                    }
                }
            });
            loadSongs();
        }
    }

    /**
     * Reads type, id and the title from the intent.
     */
    protected void readExtras() {
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        setTitle(getIntent().getStringExtra("name"));
    }

    private void loadSongs() {
        if (helper.isNetworkAvailable()) {
            String method, catId = "", artistId = "", albumId = "", playlistId = "";
            // The type picks the server method and fills only its matching id slot; any type other
            // than categories, artist or "playlist" is treated as an album.
            if (type.equals(getString(R.string.categories))) {
                method = "cat_songs";
                catId = id;
            } else if (type.equals(getString(R.string.artist))) {
                method = "artist_songs";
                artistId = id;
            } else if (type.equals("playlist")) {
                method = "playlist_songs";
                playlistId = id;
            } else {
                method = "album_songs";
                albumId = id;
            }

            new PlaylistSongsTask(new SongsLoadCallback() {
                @Override
                public void onFinished() {
                    // The spinner replaces the list only when nothing has loaded yet, so later
                    // pages load behind the visible rows.
                    if (songs.size() == 0) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSongsLoaded(String result, String status, String message, ArrayList<Song> items) {
                    if (result.equals("1")) {
                        // Status "-1" shows the server's message in an error dialog and changes
                        // neither the list nor the page.
                        if (status.equals("-1")) {
                            helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                        } else if (items.size() != 0) {
                            songs.addAll(items);
                            // keep the queue in step when more songs of the playing list arrive
                            if (refreshing && AppState.playlistType.equals(category)) {
                                AppState.playlist.clear();
                                AppState.playlist.addAll(songs);
                            }
                            // For example, a first page of songs moves page from 1 to 2, so the
                            // next scroll asks for page 2.
                            page = page + 1;
                            showList();
                        } else {
                            // An empty page ends paging for good, since onLoadMore checks
                            // noResults. Songs already shown stay, because updateEmptyState only
                            // swaps views when the list is empty.
                            noResults = true;
                            errorMessage = getString(R.string.err_no_songs_found);
                            updateEmptyState();
                        }
                    } else {
                        errorMessage = getString(R.string.err_server);
                        updateEmptyState();
                    }
                    // Both lines run after every reply, whatever the result, so a failed page can
                    // still be asked for again.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            }, helper.buildRequest(method, page, catId, artistId, "", "", albumId, "", playlistId, "", "", "", "", "", "", "", "", null)).execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            // loading is cleared offline as well, otherwise a later scroll could never load again.
            loading = false;
            updateEmptyState();
        }
    }

    private void showList() {
        if (adapter == null) {
            // The adapter keeps the songs list itself, so later pages only need
            // notifyDataSetChanged.
            adapter = new SongAdapter(this, songs, new ItemClickCallback() {
                @Override
                public void onItemClick(int p) {
                    // The tap goes to helper, which was built with the play callback above.
                    helper.handleItemClick(p, "");
                }

                @Override
                public void onFinished() {
                }
            }, "online");
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        updateEmptyState();
    }

    private void updateEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Old content is removed first, so repeated calls do not stack error layouts.
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View innerView;
            // The layout is chosen by comparing the message with the string resources; any other
            // message, such as no songs found, gets the no-data layout.
            if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                innerView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                innerView = inflater.inflate(R.layout.layout_err_server, null);
            } else {
                innerView = inflater.inflate(R.layout.layout_err_nodata, null);
            }

            TextView textViewEmptyMessage = (TextView) innerView.findViewById(R.id.tv_empty_msg);
            textViewEmptyMessage.setText(errorMessage);
            View retry = innerView.findViewById(R.id.btn_empty_try);
            if (type.equals(getString(R.string.banner))) {
                // A banner has nothing to reload, so its retry button is hidden.
                retry.setVisibility(View.GONE);
            } else {
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry requests the same page again, because page advances only on
                        // success.
                        loadSongs();
                    }
                });
            }

            emptyView.addView(innerView);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering at start delivers the last sticky Album event at once, so rows redraw for
        // the current song when the screen comes back.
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
        // The event can arrive before the first page has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
