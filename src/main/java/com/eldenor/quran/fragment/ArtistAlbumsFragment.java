/*
 * Shows an artist's name, an all-songs button and a two-column grid of that artist's albums,
 * loaded page by page through AlbumListTask with the artist's id. The Artist comes from the
 * fragment arguments. Depending on the type string it receives, onPlay opens SongByCatActivity
 * either for the whole artist or for one album. loadAlbums issues each request, and its callback
 * appends results, advances page, and refreshes the grid or the empty state. An
 * EndlessScrollListener asks for later pages, guarded by the loading and noMoreData flags. A
 * submitted search hides the current fragment behind a SearchAlbumsFragment on the back stack.
 */
package com.eldenor.quran.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.R;
import com.eldenor.quran.adapter.AlbumAdapter;
import com.eldenor.quran.callback.SongListCallback;
import com.eldenor.quran.callback.SongPlayCallback;
import com.eldenor.quran.model.Album;
import com.eldenor.quran.model.Artist;
import com.eldenor.quran.mp3player.SongByCatActivity;
import com.eldenor.quran.network.AlbumListTask;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.EndlessScrollListener;
import com.eldenor.quran.utils.ListHelper;
import com.eldenor.quran.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ArtistAlbumsFragment extends androidx.fragment.app.Fragment {
    private AlbumAdapter adapter;
    private ArrayList<Album> albums;
    /**
     * Read from the arguments in onCreateView. Its name fills the header, and its id goes into
     * every request and into the all-songs intent.
     */
    private Artist artist;
    private ListHelper helper;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private RecyclerView recyclerView;
    private TextView artistName;
    private LinearLayout allSongsButton;
    /**
     * Starts at 1 and advances only when a page returns items, so a retry after a failure asks for
     * the same page.
     */
    private int page = 1;
    /**
     * Set on the first empty page and never reset. It stops onLoadMore from requesting more.
     */
    private Boolean noMoreData = false;
    /**
     * False until a scroll-triggered load. It tells updateAdapter whether to create the adapter or
     * notify it.
     */
    private Boolean paging = false;
    /**
     * Prevents overlapping requests from onLoadMore. It is cleared once a response is handled or
     * the network check fails.
     */
    private Boolean loading = false;
    /**
     * Holds one of the three error strings that updateEmptyState matches to choose a layout.
     */
    private String errorMessage;
    private GridLayoutManager layoutManager;
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Spaces are encoded as "%20" before the query goes into the shared AppState field, so
            // "abdul basit" becomes "abdul%20basit".
            AppState.searchText = s.replace(" ", "%20");
            SearchAlbumsFragment fragment = new SearchAlbumsFragment();
            // Hide the current fragment and show the search results on the back stack
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides whichever fragment is in the R.id.fragment container before the search
            // fragment is added over it.
            fragmentTransaction.hide(getFragmentManager().findFragmentById(R.id.fragment));
            fragmentTransaction.add(R.id.fragment, fragment, ArtistAlbumsFragment.this.getString(R.string.search_albums));
            fragmentTransaction.addToBackStack(ArtistAlbumsFragment.this.getString(R.string.search_albums));
            fragmentTransaction.commit();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Only a submitted query acts; returning false lets the SearchView handle typing
            // itself.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums_by_art, container, false);

        helper = new ListHelper(getActivity(), new SongPlayCallback() {
            @Override
            public void onPlay(int position, String type) {
                Intent i = new Intent(getActivity(), SongByCatActivity.class);
                // "all" opens every song of the artist, "" opens the tapped album
                switch (type) {
                    case "all":
                        i.putExtra("type", getString(R.string.artist));
                        // On this path the position is ignored, and the artist's own id and name
                        // are sent with the artist string as type.
                        i.putExtra("id", artist.getId());
                        i.putExtra("name", artist.getName());
                        break;
                    case "":
                        i.putExtra("type", getString(R.string.albums));
                        i.putExtra("id", adapter.getItem(position).getId());
                        i.putExtra("name", adapter.getItem(position).getName());
                        break;
                }
                // A type other than "all" or "" adds no extras here, yet the activity is still
                // started.
                startActivity(i);
            }
        });

        albums = new ArrayList<>();
        // The arguments must hold an Artist under "item". It is read before loadAlbums runs,
        // because every request sends its id.
        artist = (Artist) getArguments().getSerializable("item");

        progressBar = view.findViewById(R.id.pb_albums);
        emptyContainer = view.findViewById(R.id.fl_empty);
        artistName = view.findViewById(R.id.tv_artist);
        allSongsButton = view.findViewById(R.id.ll_artist_all_songs);
        recyclerView = view.findViewById(R.id.rv_albums);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // A loading row fills both columns; album cells take one column each.
                return adapter.isLoadingItem(i) ? layoutManager.getSpanCount() : 1;
            }
        });
        // Turns off nested-scroll dispatch, so this list's scrolling is not passed to enclosing
        // scrolling parents.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        artistName.setText(artist.getName());

        allSongsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes type "all", which onPlay's switch treats as the artist-wide case; the 0
                // position is unused there.
                helper.handleItemClick(0, "all");
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // An empty type selects the single-album branch in onPlay, which uses the tapped
                // position.
                helper.handleItemClick(position, "");
            }
        }));

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(final int page, int totalItemsCount) {
                // Requests only while more pages may exist and no request is pending. loading is
                // set immediately so further scroll events are ignored.
                if (!noMoreData && !loading) {
                    loading = true;
                    Handler handler = new Handler();
                    // Posting with zero delay runs the load on a later turn of this thread's
                    // message queue, after the scroll callback finishes. paging is set before the
                    // load so the existing adapter is notified.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            paging = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });

        // The first request runs with paging false, so its results create the adapter.
        loadAlbums();
        // Required for onCreateOptionsMenu to run and attach the search listener.
        setHasOptionsMenu(true);

        return view;
    }

    private void loadAlbums() {
        // If the network check fails, only the internet error is recorded. The grid stays if
        // albums are already shown, since the error layout appears only for an empty list.
        if (helper.isNetworkAvailable()) {
            AlbumListTask task = new AlbumListTask(new SongListCallback() {
                @Override
                public void onFinished() {
                    // The spinner replaces the grid and the empty layout only before anything has
                    // loaded.
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onListLoaded(String status, String errorCode, String message, ArrayList<Album> albumItems) {
                    // Results are dropped unless getActivity() is non-null.
                    if (getActivity() != null) {
                        // Any status other than "1" is shown as a server error.
                        if (status.equals("1")) {
                            // Error code "-1" opens the unauthorized-access dialog without
                            // changing the list, page or noMoreData.
                            if (errorCode.equals("-1")) {
                                helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                if (albumItems.size() != 0) {
                                    page = page + 1;
                                    albums.addAll(albumItems);
                                    updateAdapter();
                                } else {
                                    // An empty page ends paging. The try also covers an empty
                                    // first page, when adapter has not been created yet.
                                    noMoreData = true;
                                    errorMessage = getString(R.string.err_no_albums_found);
                                    try {
                                        adapter.hideProgress();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    updateEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        // Runs for every handled response so the spinner hides and loading is
                        // released for the next page.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, helper.buildRequest(
                    "artist_album_list",
                    page,
                    "",
                    artist.getId(),
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    null));
            // The request carries action "artist_album_list", the current page and the artist's id
            // as its fourth argument; page is also passed to execute.
            task.execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            loading = false;
            updateEmptyState();
        }
    }

    private void updateAdapter() {
        if (!paging) {
            // Created once, on the first successful page. The following updateEmptyState call then
            // shows the grid because the list is not empty.
            adapter = new AlbumAdapter(getActivity(), albums, true);
            recyclerView.setAdapter(adapter);
            updateEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void updateEmptyState() {
        if (albums.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyContent = null;
            // errorMessage is matched by string equality against the resources, so it must hold
            // one of these three values whenever the list is empty.
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                emptyContent = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyContent = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyContent = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView tvMessage = emptyContent.findViewById(R.id.tv_empty_msg);
            tvMessage.setText(errorMessage);

            View btnTry = emptyContent.findViewById(R.id.btn_empty_try);
            btnTry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry requests the current page again for the same artist.
                    loadAlbums();
                }
            });

            emptyContainer.addView(emptyContent);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu first so that only the items from menu_search are shown while this
        // fragment supplies the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }
}
