/*
 * Shows a two-column grid of albums that it fetches page by page through AlbumListTask, and opens
 * SongByCatActivity for a tapped album or a search fragment for a submitted query. loadAlbums
 * starts each request, and its callback appends the results to the albums list, advances page, and
 * calls updateAdapter or updateEmptyState. An EndlessScrollListener asks for further pages. The
 * scroll listener and the request callback both read and write page and the flags loading,
 * noMoreData and paging. When nothing is listed, updateEmptyState shows an error layout chosen by
 * errorMessage, and its retry button calls loadAlbums again.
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
import com.eldenor.quran.mp3player.SongByCatActivity;
import com.eldenor.quran.network.AlbumListTask;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.EndlessScrollListener;
import com.eldenor.quran.utils.ListHelper;
import com.eldenor.quran.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumListFragment extends androidx.fragment.app.Fragment {
    private AlbumAdapter adapter;
    private ArrayList<Album> albums;
    private ListHelper helper;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private RecyclerView recyclerView;
    /**
     * Page number sent with each request. It starts at 1 and advances only after a page comes back
     * with items, so a failed or retried request asks for the same page again.
     */
    private int page = 1;
    /**
     * Set once a page comes back empty, and never cleared. After that, onLoadMore starts no more
     * requests.
     */
    private Boolean noMoreData = false;
    /**
     * Stays false until the first scroll-triggered load. updateAdapter uses it to choose between
     * building a new adapter and notifying the existing one.
     */
    private Boolean paging = false;
    /**
     * Keeps onLoadMore from overlapping requests. It is set there and cleared when a response is
     * handled or when no network is found.
     */
    private Boolean loading = false;
    /**
     * Holds one of three error strings, which updateEmptyState compares to pick a layout.
     */
    private String errorMessage;
    private GridLayoutManager layoutManager;
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Spaces become "%20" before the query is stored in the app-wide AppState field, so
            // "al fatiha" is stored as "al%20fatiha".
            AppState.searchText = s.replace(" ", "%20");
            SearchAlbumsFragment fragment = new SearchAlbumsFragment();
            // Hide the current fragment and show the search results on the back stack
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides whatever fragment currently occupies the R.id.fragment container, which is not
            // necessarily this one.
            fragmentTransaction.hide(getFragmentManager().findFragmentById(R.id.fragment));
            fragmentTransaction.add(R.id.fragment, fragment, AlbumListFragment.this.getString(R.string.search_albums));
            fragmentTransaction.addToBackStack(AlbumListFragment.this.getString(R.string.search_albums));
            fragmentTransaction.commit();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves typing to the SearchView's default handling; only a submitted
            // query acts.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        // onPlay ignores its type argument. It opens SongByCatActivity for the album at the given
        // position, with the albums string as type and that album's id and name as extras.
        helper = new ListHelper(getActivity(), new SongPlayCallback() {
            @Override
            public void onPlay(int position, String type) {
                Intent i = new Intent(getActivity(), SongByCatActivity.class);
                i.putExtra("type", getString(R.string.albums));
                i.putExtra("id", adapter.getItem(position).getId());
                i.putExtra("name", adapter.getItem(position).getName());
                startActivity(i);
            }
        });

        // This same list object is later handed to AlbumAdapter, so pages appended to it appear
        // after notifyDataSetChanged without a new adapter.
        albums = new ArrayList<>();

        progressBar = view.findViewById(R.id.pb_albums);
        emptyContainer = view.findViewById(R.id.fl_empty);
        recyclerView = view.findViewById(R.id.rv_albums);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // A loading row spans the full width, both columns, while each album takes one of
                // the two columns.
                return adapter.isLoadingItem(i) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                helper.handleItemClick(position, "");
            }
        }));

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(final int page, int totalItemsCount) {
                // A request starts only when more pages may exist and none is in flight. loading
                // is set at once, before the deferred call, so repeated scroll callbacks cannot
                // queue a second request.
                if (!noMoreData && !loading) {
                    loading = true;
                    Handler handler = new Handler();
                    // A zero delay still defers the work to a later pass of this thread's message
                    // queue, so it runs after the current scroll callback returns. paging is set
                    // first so that updateAdapter reuses the adapter.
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

        // The first page is requested with loading unset and paging still false, so its results
        // build the adapter.
        loadAlbums();
        // Without this, onCreateOptionsMenu is not called and the search box is never wired up.
        setHasOptionsMenu(true);

        return view;
    }

    private void loadAlbums() {
        // With no network, no request is made and the internet error is recorded. Albums already
        // listed stay visible, because updateEmptyState swaps layouts only when the list is empty.
        if (helper.isNetworkAvailable()) {
            AlbumListTask task = new AlbumListTask(new SongListCallback() {
                @Override
                public void onFinished() {
                    // Shows the spinner in place of both the grid and the empty layout only while
                    // nothing has loaded yet; later pages leave the view unchanged.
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
                        // A status of "1" means the request succeeded; any other status is shown
                        // as a server error.
                        if (status.equals("1")) {
                            // Error code "-1" shows the unauthorized-access dialog and leaves the
                            // list and page as they were.
                            if (errorCode.equals("-1")) {
                                helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                if (albumItems.size() != 0) {
                                    page = page + 1;
                                    albums.addAll(albumItems);
                                    updateAdapter();
                                } else {
                                    // An empty page marks the end of the data. The try also covers
                                    // the first page coming back empty, when no adapter has been
                                    // created yet.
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
                        // Reached for every handled response, including the dialog case, so the
                        // spinner is hidden and the next page can be requested.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, helper.buildRequest(
                    "album_list",
                    page,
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
                    "",
                    "",
                    null));
            // page goes both into the request built above and into the task's execute argument.
            task.execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            loading = false;
            updateEmptyState();
        }
    }

    private void updateAdapter() {
        if (!paging) {
            // Built only for the first successful page. updateEmptyState then sees a nonempty list
            // and shows the grid.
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
            // The layout is chosen by comparing errorMessage with the resource strings, so
            // errorMessage must already hold one of these three values whenever the list is empty.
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
                    // Retry repeats the request for the current page and keeps paging and
                    // noMoreData as they are.
                    loadAlbums();
                }
            });

            emptyContainer.addView(emptyContent);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in the menu, so only the items from menu_search
        // remain.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }
}
