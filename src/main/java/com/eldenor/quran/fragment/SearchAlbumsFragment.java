/*
 * Shows album search results for the text in AppState.searchText as a two-column grid that loads
 * more pages as the user scrolls. A submitted query resets the paging state and calls
 * searchAlbums. searchAlbums sends a "song_search" request of type "album" for the current page.
 * Each accepted response does one of three things: it appends albums and advances page, marks the
 * end of the data, or records an error message. showAlbums and setEmpty then choose between the
 * grid and an error layout whose retry button repeats the request. The page, noMoreData, isRefresh
 * and isLoadingMore fields are shared by the query listener, the scroll listener and the response
 * callback.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.R;
import com.eldenor.quran.adapter.AlbumAdapter;
import com.eldenor.quran.callback.ItemClickCallback;
import com.eldenor.quran.callback.SongListCallback;
import com.eldenor.quran.callback.SongPlayCallback;
import com.eldenor.quran.model.Album;
import com.eldenor.quran.mp3player.MainActivity;
import com.eldenor.quran.mp3player.SongByCatActivity;
import com.eldenor.quran.network.AlbumListTask;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.EndlessScrollListener;
import com.eldenor.quran.utils.ListHelper;
import com.eldenor.quran.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SearchAlbumsFragment extends Fragment {


    /**
     * Holds the results of every page loaded so far; it is cleared only when a new query is
     * submitted.
     */
    private ArrayList<Album> albums;
    private CircularProgressBar progressBar;
    private FrameLayout emptyLayout;
    private String errorMessage;
    /**
     * The next page to request, starting at 1. It advances only after a non-empty page, so an
     * error or empty response leaves it on the same page for a retry.
     */
    private int page = 1;
    private RecyclerView albumsList;
    private ListHelper helper;
    private AlbumAdapter albumsAdapter;

    /**
     * noMoreData stops further page loads after an empty page. isRefresh makes showAlbums reuse
     * the existing adapter instead of creating one. isLoadingMore blocks a second page request
     * while one is still running.
     */
    private Boolean noMoreData = false, isRefresh = false, isLoadingMore = false;


    /**
     * Only a submit starts a search. onQueryTextChange returns false, which leaves typing to the
     * SearchView's default handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (helper.isNetworkAvailable()) {
                // With these three fields reset, the next response is treated as a fresh first
                // page: showAlbums builds a new adapter and scroll loading is allowed again.
                page = 1;
                isRefresh = false;
                noMoreData = false;
                // Spaces are encoded for the request
                AppState.searchText = query.replace(" ", "%20");
                // The old results are removed and the adapter is told at once, so the grid is
                // empty while the new request runs.
                albums.clear();

                if (albumsAdapter != null) {
                    albumsAdapter.notifyDataSetChanged();
                }

                searchAlbums();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };


    /**
     * Requests one page of album results for the current search text and applies the response to
     * the shared fields. Without a network it records the connection error and clears
     * isLoadingMore, so a later scroll can try again.
     */
    private void searchAlbums() {
        if (helper.isNetworkAvailable()) {
            // The query is captured so that it can be compared with AppState.searchText when the
            // response arrives.
            final String query = AppState.searchText;
            new AlbumListTask(new SongListCallback() {
                @Override
                public void onFinished() {
                    // The full-screen progress bar is shown only while no albums are listed, so
                    // the existing grid stays visible for later pages.
                    if (albums.size() == 0) {
                        albums.clear();
                        emptyLayout.setVisibility(View.GONE);
                        albumsList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onListLoaded(String status, String errorCode, String errorDesc, ArrayList<Album> albumItems) {
                    // A response to an earlier query is dropped.
                    if (getActivity() != null && query.equals(AppState.searchText)) {

                        // Status "1" with error code "-1" is reported through an error dialog. Any
                        // status other than "1" is handled as a server error.
                        if (status.equals("1")) {
                            if (errorCode.equals("-1")) {
                                helper.showErrorDialog(getString(R.string.error_unauth_access), errorDesc);
                            } else {
                                if (albumItems.size() != 0) {
                                    // Example: page 1 returns 20 albums, so page becomes 2 and the
                                    // next scroll-triggered request asks for page 2.
                                    page++;
                                    albums.addAll(albumItems);
                                    showAlbums();
                                } else {
                                    // An empty page ends paging until a new submit resets
                                    // noMoreData. setEmpty shows the no-albums message only when
                                    // the list is empty, which means the first page came back
                                    // empty.
                                    noMoreData = true;
                                    errorMessage = getString(R.string.err_no_albums_found);
                                    try {
                                        // albumsAdapter can still be null if no page has loaded
                                        // yet; any exception is caught and printed.
                                        albumsAdapter.hideProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    setEmpty();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            setEmpty();
                        }
                        progressBar.setVisibility(View.GONE);
                        // Reset only while getActivity() is non-null, so no later page loads if a result
                        // arrives when getActivity() is null.
                        isLoadingMore = false;
                    }

                }
            }, helper.buildRequest("song_search", page, "", "", AppState.searchText, "album", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        } else {
            // No request is sent. This message selects the internet error layout in setEmpty.
            errorMessage = getString(R.string.err_internet_not_conn);
            isLoadingMore = false;
            setEmpty();
        }
    }

    /**
     * On the first page the adapter is created and bound. Later pages only call notifyDataSetChanged() on the
     * existing adapter, which already holds the same albums list.
     */
    private void showAlbums() {
        if (!isRefresh) {
            albumsAdapter = new AlbumAdapter(getActivity(), albums, true);
            albumsList.setAdapter(albumsAdapter);
            // albums is non-empty at this point, so setEmpty makes the grid visible and hides the
            // error area.
            setEmpty();
        } else {
            albumsAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Builds the view, wires up the grid and its listeners, then searches right away with the text
     * already in AppState.searchText. The fragment therefore opens on the current query.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);

        // The callback opens SongByCatActivity for the album at the clicked position, taking its
        // id and name from the adapter.
        helper = new ListHelper(getActivity(), new SongPlayCallback() {
            @Override
            public void onPlay(int position, String type) {
                Intent i = new Intent(getActivity(), SongByCatActivity.class);

                i.putExtra("type", getString(R.string.albums));
                i.putExtra("id", albumsAdapter.getItem(position).getId());
                i.putExtra("name", albumsAdapter.getItem(position).getName());
                startActivity(i);

            }
        });
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_albums));

        albums = new ArrayList<>();
        emptyLayout = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_albums);

        albumsList = (RecyclerView) rootView.findViewById(R.id.rv_albums);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        albumsList.setLayoutManager(layoutManager);
        albumsList.setItemAnimator(new DefaultItemAnimator());
        albumsList.setHasFixedSize(true);
        // A load needs both flags clear. isLoadingMore is set before the post, so repeated scroll
        // events do not queue several requests. The page argument is not used; the page field
        // decides what is requested.
        EndlessScrollListener endlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if ((!noMoreData) && !isLoadingMore) {
                    isLoadingMore = true;
                    // The zero-delay post runs the search on a later pass of the main loop, after
                    // the current scroll callback has returned.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Setting isRefresh to true makes showAlbums notify the existing
                            // adapter rather than replace it.
                            isRefresh = true;
                            searchAlbums();
                        }
                    }, 0);
                }
            }
        };
        albumsList.addOnScrollListener(endlessScrollListener);
        albumsList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                helper.handleItemClick(position, "");
            }
        }));

        searchAlbums();

        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Shows the grid when any albums are loaded. Otherwise it refills the empty area with the
     * error layout that errorMessage selects, showing that message and a retry button.
     */
    public void setEmpty() {
        if (albums.size() > 0) {
            albumsList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            albumsList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View inflatedLayout = null;
            // The layout is chosen by comparing errorMessage with the same string resources that
            // the callers assign it from.
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                inflatedLayout = inflater.inflate(R.layout.layout_err_nodata, null);

            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                inflatedLayout = inflater.inflate(R.layout.layout_err_internet, null);


            } else if (errorMessage.equals(getString(R.string.err_server))) {

                inflatedLayout = inflater.inflate(R.layout.layout_err_server, null);

            }


            TextView err_msg = (TextView) inflatedLayout.findViewById(R.id.tv_empty_msg);
            err_msg.setText(errorMessage);
            View btn_try = inflatedLayout.findViewById(R.id.btn_empty_try);
            btn_try.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry repeats the request with the current page and flags unchanged.
                    searchAlbums();
                }
            });
            emptyLayout.addView(inflatedLayout);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Whatever menu items were present are replaced by the search menu alone, and its
        // SearchView is bound to queryListener.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

}
