/*
 * Shows a paged, endlessly scrolling song list fetched over the network and starts playback of a
 * tapped song. onCreateView builds the helper, views and scroll listener, then calls loadSongs.
 * Each reply either appends songs, advances page and goes through showSongs, or sets errorMessage
 * and shows an error layout through updateEmptyView. The scroll listener appends a null
 * placeholder row and triggers further loads, guarded by isLoading and noMoreData. Playback and
 * search share state with the rest of the app through static AppState fields, and the fragment
 * listens on the event bus only between onStart and onStop.
 */
package com.eldenor.quran.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.R;
import com.eldenor.quran.adapter.SongAdapter;
import com.eldenor.quran.callback.ItemClickCallback;
import com.eldenor.quran.callback.SongPlayCallback;
import com.eldenor.quran.callback.SongsLoadCallback;
import com.eldenor.quran.model.Album;
import com.eldenor.quran.model.Playlist;
import com.eldenor.quran.model.Song;
import com.eldenor.quran.mp3player.PlayerService;
import com.eldenor.quran.network.PlaylistSongsTask;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.EndlessScrollListener;
import com.eldenor.quran.utils.EventBusHelper;
import com.eldenor.quran.utils.ListHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByCategoryFragment extends Fragment {
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    private RecyclerView songList;

    private ArrayList<Song> songs;
    private String category = "all";
    private String errorMessage;
    private ListHelper songHelper;
    private SongAdapter songAdapter;

    /**
     * Next page to request. It starts at 1 and grows by one only after a non-empty batch, so a
     * retry after a failure asks for the same page again.
     */
    private int page = 1;
    /**
     * Set once a batch comes back empty; after that the scroll listener no longer asks for more.
     */
    private Boolean noMoreData = false;
    /**
     * False during the first load, so showSongs builds the adapter. The scroll listener sets it,
     * and later loads then only notify the existing adapter and drop the placeholder row.
     */
    private Boolean loadingMore = false;
    /**
     * Held true from the scroll trigger until a reply or a no-network result, so a burst of scroll
     * events sends at most one request.
     */
    private Boolean isLoading = false;


    /**
     * Sends a request for the current page when the network is up, with the reply arriving through
     * the SongsLoadCallback below. Without a network it shows the no-internet layout instead.
     */
    private void loadSongs() {
        if (songHelper.isNetworkAvailable()) {
            PlaylistSongsTask playlistLoader = new PlaylistSongsTask(new SongsLoadCallback() {
                @Override
                public void onSongsLoaded(String status, String message, String data, ArrayList<Song> songData) {
                    // A reply that arrives after the fragment has lost its activity cannot use
                    // getString or the views, so it is skipped and isLoading is left unchanged.
                    if (getActivity() != null) {
                        // Status "1" is a reply the code can read, and message "-1" inside it
                        // means unauthorized access: a dialog with data is shown instead of songs.
                        // Any other status is treated as a server error.
                        if (status.equals("1")) {
                            if (message.equals("-1")) {
                                songHelper.showErrorDialog(getString(R.string.error_unauth_access), data);
                            } else {
                                if (songData.size() != 0) {
                                    songs.addAll(songData);
                                    // Keep the playing queue in sync when more songs
                                    // of the currently playing category are loaded
                                    if (loadingMore && AppState.playlistType.equals(category)) {
                                        AppState.playlist.clear();
                                        AppState.playlist.addAll(songs);

                                        try {
                                            // The Playlist object carries only empty strings and
                                            // null; it is posted as a signal that the shared queue
                                            // changed.
                                            EventBusHelper.getBus().post(new Playlist("","", null));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Only a non-empty batch advances page; for example, after
                                    // pages 1 and 2 have loaded, page is 3.
                                    page = page + 1;
                                    showSongs();
                                } else {
                                    // An empty batch ends paging. updateEmptyView shows the
                                    // no-data layout only when no songs were loaded before;
                                    // otherwise the list stays visible.
                                    noMoreData = true;
                                    errorMessage = getString(R.string.err_no_songs_found);
                                    updateEmptyView();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        // The spinner is hidden and isLoading cleared on every reply handled while
                        // attached, whatever its status.
                        progressBar.setVisibility(View.GONE);
                        isLoading = false;
                    }
                }

                @Override
                public void onFinished() {
                    // During a load-more, the last row is removed. onLoadMore appended a null
                    // placeholder as the last row before the request started. notifyItemRemoved is
                    // given the new size because it equals the index of the removed row.
                    if (loadingMore) {
                        songs.remove(songs.size() - 1);
                        songAdapter.notifyItemRemoved(songs.size());
                    }

                    // With nothing loaded, both the list and the empty view are hidden and the
                    // spinner is shown.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, songHelper.buildRequest("all_songs", page, "", "", "",
                "", "", "","", "", "", "",
                "", "", "", "", "", null));

            playlistLoader.execute();
        } else {
            // A load-more without a request drops its placeholder row, so the next scroll retries.
            if (songs.remove(null)) {
                songAdapter.notifyItemRemoved(songs.size());
            }
            isLoading = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
        }
    }

    /**
     * On the first load, this creates the adapter over the shared songs list in "online" mode and
     * installs it. On later loads the adapter already reads the same list, so a change notice is
     * enough.
     */
    private void showSongs() {
        if (!loadingMore) {
            songAdapter = new SongAdapter(getActivity(), songs, new ItemClickCallback() {
                @Override
                public void onItemClick(int p) {
                    // Taps are passed to songHelper with the position and an empty type string.
                    songHelper.handleItemClick(p, "");
                }

                @Override
                public void onFinished() {}
            }, "online");

            songList.setAdapter(songAdapter);

            updateEmptyView();
        } else {
            songAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        // songHelper must exist before loadSongs runs, since loadSongs checks the network and
        // builds the request through it.
        songHelper = new ListHelper(getActivity(), new SongPlayCallback() {
            @Override
            public void onPlay(int position, String type) {
                AppState.isOnline = true;
                AppState.playRequested = true;
                // Only create playlist if item is from different category
                if (!AppState.playlistType.equals(category)) {
                    AppState.playlist.clear();
                    AppState.playlist.addAll(songs);
                    AppState.playlistType = category;
                    AppState.playlistChanged = true;
                }

                AppState.playPosition = position;

                // ACTION_PLAY is sent to PlayerService only after the AppState flags and position
                // above are set.
                Intent serviceIntent = new Intent(getActivity(), PlayerService.class);
                serviceIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(serviceIntent);
            }
        });

        // Created before the scroll listener and the first loadSongs, both of which add to it.
        songs = new ArrayList<Song>();

        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_song_by_cat);
        songList = (RecyclerView) view.findViewById(R.id.rv_song_by_cat);

        // Layout manager
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(manager);

        // Performance enchanment
        songList.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that changes to its items do not change its own size, so it can skip
        // a full relayout.
        songList.setHasFixedSize(true);

        songList.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The listener's own page argument is ignored; the fragment's page field picks the
                // batch.
                if (!noMoreData && !isLoading) {
                    isLoading = true;
                    // A null row at the end stands for the loading row; with 20 songs it is
                    // inserted at index 20.
                    songs.add(null);
                    songAdapter.notifyItemInserted(songs.size() - 1);

                    // A zero-delay post on this thread's looper runs the load after the scroll
                    // callback returns, not inside it.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            loadingMore = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

        // Initial load of page 1. Because loadingMore is still false, showSongs creates the
        // adapter.
        loadSongs();

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Shows the list when it has rows, otherwise the empty container. When the list is empty,
     * errorMessage must hold one of the three error strings compared below, since that choice
     * picks the layout.
     */
    public void updateEmptyView() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);

            // inflate view and set it into empty container
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = null;

            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                v = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                v = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                v = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView msg = (TextView) v.findViewById(R.id.tv_empty_msg);
            msg.setText(errorMessage);

            View tryAgain = v.findViewById(R.id.btn_empty_try);
            // Try again repeats loadSongs for the current page.
            tryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSongs();
                }
            });
            emptyContainer.addView(v);
        }
    }

    /**
     * Opens the search screen when a query is submitted.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Spaces become %20 before the query is stored in AppState.searchText.
            AppState.searchText = query.replace(" ", "%20");
            SearchSongsFragment fragment = new SearchSongsFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The search fragment is added over the hidden current fragment and put on the back
            // stack, so Back removes it and shows the hidden one again.
            transaction.hide(getFragmentManager().findFragmentById(R.id.fragment));
            transaction.add(R.id.fragment, fragment, getString(R.string.search));
            transaction.addToBackStack(getString(R.string.search));
            transaction.commit();
            // Returning false lets SearchView also run its default submit action.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Returning true marks text changes as handled, so typing does nothing until the query
            // is submitted.
            return true;
        }
    };

    // Search menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or other fragments, so only the search
        // item shows.
        menu.clear();

        inflater.inflate(R.menu.menu_search, menu);

        // Getting the 'search' MenuItem
        MenuItem search = menu.findItem(R.id.menu_search);

        // Shown in the app bar when there is room; the search field collapses back into its icon.
        MenuItemCompat.setShowAsAction(search, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // Getting the SearchView through MenuItem
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    /**
     * Sticky main-thread subscriber: an Album posted while the fragment was stopped is delivered
     * on registration in onStart. The adapter is null until the first batch arrives, and the event
     * is removed afterwards so it is not delivered again on the next registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album item) {
        // Refresh the list
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        // Consume the sticky event
        EventBusHelper.getBus().removeStickyEvent(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits deliveries to the visible
        // period; sticky events wait for the next onStart.
        EventBusHelper.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }
}
