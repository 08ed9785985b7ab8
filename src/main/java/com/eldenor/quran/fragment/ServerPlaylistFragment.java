/*
 * Loads pages of playlists from the server into a two-column grid and filters the loaded ones
 * locally from the toolbar search. loadPlaylists requests the current page; its callback appends
 * each non-empty page, advances page, and either builds the AlbumsAdapter or refreshes it
 * according to reloading. The endless-scroll listener asks for the next page until an empty page
 * sets reachedEnd, after which it tells the adapter to hide its progress. Typed search text is
 * never sent to the server; it goes to the adapter's filter over what is already loaded. Tapping a
 * playlist opens SongByServerPlaylistActivity with that entry.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.R;
import com.eldenor.quran.adapter.AlbumsAdapter;
import com.eldenor.quran.callback.ReciterListCallback;
import com.eldenor.quran.callback.SongPlayCallback;
import com.eldenor.quran.model.Playlist2;
import com.eldenor.quran.mp3player.SongByServerPlaylistActivity;
import com.eldenor.quran.network.PlaylistsLoadTask;
import com.eldenor.quran.utils.EndlessScrollListener;
import com.eldenor.quran.utils.ListHelper;
import com.eldenor.quran.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ServerPlaylistFragment extends androidx.fragment.app.Fragment {

    private RecyclerView recycler;
    private AlbumsAdapter adapter;
    private CircularProgressBar progressBar;
    /**
     * All playlists fetched so far, in page order; the adapter is built over this list.
     */
    private ArrayList<Playlist2> items;
    private FrameLayout emptyContainer;
    private GridLayoutManager gridManager;
    private ListHelper connectivityHelper;

    /**
     * Assigned in onCreateOptionsMenu, the same place queryListener is attached, so it is set
     * before the listener reads it.
     */
    private SearchView searchView;

    /**
     * When the list is empty this must equal one of the three error strings that showEmptyState
     * compares against.
     */
    private String errorMessage;

    /**
     * Next page to fetch, starting at 1 and advanced only after a non-empty response.
     */
    private int page = 1;
    /**
     * Set by the first empty page; from then on scrolling hides the adapter's progress instead of
     * loading.
     */
    private Boolean reachedEnd = false;
    /**
     * False until the first scroll load; showResults uses it to choose between building a new
     * adapter and notifying the existing one.
     */
    private Boolean reloading = false;

    public ServerPlaylistFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        connectivityHelper = new ListHelper(getActivity(), new SongPlayCallback()
        {
            @Override
            public void onPlay(int position, String type)
            {
                // open the songs of the selected playlist

                Intent playlistIntent = new Intent(getActivity(), SongByServerPlaylistActivity.class);
                playlistIntent.putExtra("type", getString(R.string.playlist));

                // The entry is taken from the adapter by position rather than from items.
                playlistIntent.putExtra("item", adapter.getAlbum(position));
                startActivity(playlistIntent);
            }
        });

        items = new ArrayList<>();

        emptyContainer = ((FrameLayout) view.findViewById(R.id.fl_empty));
        progressBar = ((CircularProgressBar) view.findViewById(R.id.pb_albums));
        recycler = ((RecyclerView) view.findViewById(R.id.rv_albums));

        gridManager = new GridLayoutManager(getActivity(), 2);
        // Footer positions take their span from gridManager.getSpanCount(); every other cell takes one of the
        // two columns.
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isFooter(position) ? gridManager.getSpanCount() : 1;
            }
        });

        recycler.setLayoutManager(gridManager);
        recycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recycler.setHasFixedSize(true);

        recycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {

                        // Only the position is passed on; connectivityHelper was built with the
                        // onPlay callback above.
                        connectivityHelper.handleItemClick(position, "");
                    }
                }));

        recycler.addOnScrollListener(new EndlessScrollListener(gridManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                // Only reachedEnd gates the next request here; once it is set, the adapter is told
                // to hide its progress instead.
                if(!reachedEnd) {
                    // Zero delay still defers the load to a later pass of this thread's message
                    // loop, outside the scroll callback.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            // Marks this as a follow-up page, so showResults appends through the
                            // existing adapter.
                            reloading = true;
                            loadPlaylists();
                        }
                    }, 0);
                }
                else {
                    adapter.hideProgress();
                }
            }
        });

        // Loads page one as soon as the view exists.
        loadPlaylists();

        // Lets onCreateOptionsMenu add the search action.
        setHasOptionsMenu(true);
		
        return view;
    }

    /*
    * ==========================================================================================
    * METHODS TO LOAD PLAYLISTS FROM API
    * ==========================================================================================
    * */

    private void loadPlaylists() {

        // Offline, the internet error view is shown with a retry button that calls this method
        // again.
        if(connectivityHelper.isNetworkAvailable()) {

            ReciterListCallback callback = new ReciterListCallback()
            {
                @Override
                public void onFinished()
                {
                    // The spinner replaces the grid only while nothing has loaded; later pages
                    // keep the grid visible.
                    if(items.size() == 0) {
                        items.clear();

                        emptyContainer.setVisibility(View.GONE);
                        recycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onReciterLoaded(String status, String errType, String errMsg, ArrayList<Playlist2> playlists)
                {

                    // A response that arrives when getActivity() gives null is dropped before any view or
                    // string lookup.
                    if(getActivity() == null)
                        return;

                    // The request carries no search text, so only a detached fragment is checked
                    // above. Any status other than "1" ends in the server error view; errType "-1"
                    // opens a dialog with the server's message and leaves the list as it is.
                    if (status.equals("1"))
                    {
                        if (errType.equals("-1"))
                        {
                            connectivityHelper.showErrorDialog(getString(R.string.error_unauth_access), errMsg);
                        }
                        else
                        {
                            // Example: page 1 yields 10 playlists, so items has 10 and page
                            // becomes 2; an empty page 2 sets reachedEnd and leaves page at 2.
                            if(playlists.size() != 0) {

                                ++page;
                                items.addAll(playlists);
                                showResults();
                            }
                            else {

                                reachedEnd = true;
                                errorMessage = getString(R.string.err_no_playlist_found);

                                // adapter is still null when the very first page is empty, since
                                // only showResults creates it; the catch prints that failure and
                                // the no-playlist view is still shown.
                                try {
                                    adapter.hideProgress();
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // If earlier pages loaded, this only keeps the grid visible.
                                showEmptyState();
                            }

                        }
                    }
                    else
                    {
                        errorMessage = getString(R.string.err_server);
                        showEmptyState();
                    }

                    // Reached for every response that was not dropped, so the spinner is hidden on
                    // every outcome.
                    progressBar.setVisibility(View.GONE);
                }
            };

            // The page goes both into the request from buildRequest and into the task's execute
            // argument.
            new PlaylistsLoadTask(callback,
                connectivityHelper.buildRequest("playlist", page, "", "", "", "", "", "", "","", "", "", "", "", "", "", "", null)).execute(String.valueOf(page));

        } else {

            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    private void showResults() {

        // For the first page a new adapter is set and showEmptyState reveals the grid; later pages
        // only notify the adapter that items grew.
        if (!reloading) {

            adapter = new AlbumsAdapter(getActivity(), items);
            recycler.setAdapter(adapter);
            showEmptyState();

        } else {

            adapter.notifyDataSetChanged();
        }
    }

    public void showEmptyState()
    {
        // A non-empty list takes priority over errorMessage, so a failure after earlier pages
        // leaves them on screen.
        if (items.size() > 0) {
            recycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);

        } else {
            recycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);

            // Drops any previous error view so repeated failures don't stack layouts.
            emptyContainer.removeAllViews();

            LayoutInflater mInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView, btnTryAgain;
            TextView tvmsg;

            mView = null;

            // Each of the three layouts must contain tv_empty_msg and btn_empty_try, since both
            // are looked up below.
            if (errorMessage.equals(getString(R.string.err_no_playlist_found))) {

                mView = mInflater.inflate(R.layout.layout_err_nodata, null);

            } else if (errorMessage
                    .equals(getString(R.string.err_internet_not_conn))) {

                mView = mInflater.inflate(R.layout.layout_err_internet, null);

            } else if (errorMessage.equals(getString(R.string.err_server))) {

                mView = mInflater.inflate(R.layout.layout_err_server, null);
            }

            tvmsg = ((TextView) mView.findViewById(R.id.tv_empty_msg));
            tvmsg.setText(errorMessage);

            btnTryAgain = mView.findViewById(R.id.btn_empty_try);
            btnTryAgain.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Retry reuses page and the flags as they stand.
                    loadPlaylists();
                }
            });

            emptyContainer.addView(mView);
        }
    }

    /*
    * ==========================================================================================
    * END OF METHODS TO LOAD PLAYLISTS FROM API
    * ==========================================================================================
    * */


    /*
    * ==========================================================================================
    * METHODS FOR SEARCH
    * ==========================================================================================
    * */

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {

            // Returning false leaves submit to the SearchView's default handling; filtering
            // happens as text changes.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {

            // Filters only once an adapter exists and the search view is expanded; the filter runs
            // over playlists already loaded and no request is sent.
            if(adapter != null && !searchView.isIconified()) {

                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }

            // Returning true marks the text change as handled.
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu before menu_search is inflated.
        menu.clear();

        inflater.inflate(R.menu.menu_search, menu);

        // The item shows as a toolbar icon when there is room and keeps its SearchView collapsed
        // into that icon until tapped.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // Retrieve the SearchView and attach the query listener
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /*
    * ==========================================================================================
    * END OF METHODS FOR SEARCH
    * ==========================================================================================
    * */
}
