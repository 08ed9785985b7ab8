/*
 * Runs a paged artist search against the server for the text in AppState.searchText and shows the
 * results in a three-column grid. loadArtists builds a request for the current page, and its
 * callback appends each non-empty page to items, advances page, and either creates the adapter or
 * refreshes it depending on reloading. Scrolling calls loadArtists again through the
 * endless-scroll listener, gated by loading and reachedEnd. Submitting a new query from the
 * toolbar SearchView resets page, the flags and items, then loads page one. Tapping a cell opens
 * that artist's albums in a fragment stacked over this one.
 */
package com.eldenor.quran.fragment;

import android.content.Context;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.R;
import com.eldenor.quran.adapter.CategoryAdapter;
import com.eldenor.quran.callback.GenreListCallback;
import com.eldenor.quran.callback.SongPlayCallback;
import com.eldenor.quran.model.Artist;
import com.eldenor.quran.mp3player.MainActivity;
import com.eldenor.quran.network.ArtistListTask;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.EndlessScrollListener;
import com.eldenor.quran.utils.ListHelper;
import com.eldenor.quran.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Paged artist search for the query held in AppState.searchText. Results fill a three-column
 * grid, and more pages load as the user scrolls.
 */
public class ArtistSearchFragment extends androidx.fragment.app.Fragment {

    private RecyclerView recycler;
    private CategoryAdapter adapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * Every artist loaded for the current query, in page order; grid positions index straight into
     * this list.
     */
    private ArrayList<Artist> items;
    private ListHelper connectivityHelper;

    /**
     * Text of the last failure. When the list is empty, showEmptyState picks its layout by
     * comparing this with three string resources, so it must hold one of those strings.
     */
    private String errorMessage;

    /**
     * Next page to request, starting at 1. It advances only after a non-empty page, so a failed or
     * empty response leaves the same page to be asked for again.
     */
    private int page = 1;
    /**
     * Set once a page comes back empty, which stops further scroll loads until a new query clears
     * it.
     */
    private Boolean reachedEnd = false;
    /**
     * False for the first page of a query, so showResults builds a fresh adapter; true for pages
     * pulled in by scrolling, which only refresh the existing adapter.
     */
    private Boolean reloading = false;
    /**
     * True from the moment a scroll load is scheduled until its response is handled, so repeated
     * onLoadMore calls during one fetch start only one load.
     */
    private Boolean loading = false;

    public ArtistSearchFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_categories, container, false);


        // onPlay receives a grid position and uses it as an index into items.
        connectivityHelper = new ListHelper(getActivity(), new SongPlayCallback()
        {
            @Override
            public void onPlay(int position, String type)
            {
                // proceed to the artist's albums list
                ArtistAlbumsFragment artistAlbums = new ArtistAlbumsFragment();
                Bundle aBundle = new Bundle();

                // The artist is passed under the key "item"; the cast to Serializable fails at run
                // time unless Artist implements it.
                aBundle.putSerializable("item", (Serializable) items.get(position));
                artistAlbums.setArguments(aBundle);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                // Hiding rather than replacing keeps this fragment, its list and its scroll
                // position alive, so popping the back stack shows the same results without
                // building the view again.
                transaction.hide(getFragmentManager().findFragmentById(R.id.fragment));
                transaction.add(R.id.fragment, artistAlbums, getString(R.string.albums));
                // The back-stack entry lets Back undo both the add and the hide in one step.
                transaction.addToBackStack(getString(R.string.albums));
                transaction.commit();

                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_artist));
        items = new ArrayList<>();
        emptyContainer = ((FrameLayout) view.findViewById(R.id.fl_empty));
        progressBar = ((CircularProgressBar) view.findViewById(R.id.pb_cat));
        recycler = ((RecyclerView) view.findViewById(R.id.rv_cat));

        final GridLayoutManager gridManager = new GridLayoutManager(getActivity(), 3);

        recycler.setLayoutManager(gridManager);
        recycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recycler.setHasFixedSize(true);

        recycler.addOnScrollListener(new EndlessScrollListener(gridManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                // The listener's page argument is not used; the field page decides what is
                // fetched. The loading check keeps a second request from starting while one is
                // pending.
                if(!reachedEnd && !loading) {
                    loading = true;
                    // Posting with zero delay runs the load on a later pass of this thread's
                    // message loop instead of inside the scroll callback.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            reloading = true;
                            loadArtists();
                        }
                    },0);
                }
            }
        });

        recycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {

                        // Only the position is passed on; connectivityHelper was built with the
                        // onPlay callback above.
                        connectivityHelper.handleItemClick(position, "");
                    }
                }));

        // Loads page one of the current AppState.searchText as soon as the view exists.
        loadArtists();

        // Lets onCreateOptionsMenu add the search action to the toolbar.
        setHasOptionsMenu(true);
		
        return view;
    }

    /*
    * ==========================================================================================
    * METHODS TO LOAD ARTISTS FROM API
    * ==========================================================================================
    * */

    private void loadArtists() {

        // Without a network no request is built; the empty state shows the internet error, whose
        // retry button calls this method again.
        if(connectivityHelper.isNetworkAvailable()) {

            // The search text at the moment of the request, kept so the response can be compared
            // with the text current when it arrives.
            final String query = AppState.searchText;
            GenreListCallback callback = new GenreListCallback()
            {
                @Override
                public void onFinished()
                {
                    // The spinner replaces the grid only while nothing has loaded yet; when later
                    // pages load, the grid stays visible.
                    if(items.size() == 0) {
                        items.clear();

                        emptyContainer.setVisibility(View.GONE);
                        recycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onGenresLoaded(String status, String errType, String errMsg, ArrayList<Artist> artists)
                {
                    // A response can arrive when getActivity() gives null; it is dropped then, before any
                    // view or string lookup. So is a response to an earlier query.
                    if(getActivity() == null || !query.equals(AppState.searchText))
                        return;

                    // Any status other than "1" ends in the server error view. Within "1", errType
                    // "-1" opens a dialog with the server's message and leaves the list untouched.
                    if (status.equals("1"))
                    {
                        if (errType.equals("-1"))
                        {
                            connectivityHelper.showErrorDialog(getString(R.string.error_unauth_access), errMsg);
                        }
                        else
                        {
                            // Example: page 1 returns 12 artists, so items holds 12 and page
                            // becomes 2; if page 2 then returns none, reachedEnd is set and page
                            // stays 2.
                            if(artists.size() != 0) {

                                ++page;
                                items.addAll(artists);
                                showResults();
                            }
                            else {

                                reachedEnd = true;
                                // If earlier pages are already in items, showEmptyState only keeps
                                // the grid visible; the no-artist layout appears only when the
                                // query found nothing at all.
                                errorMessage = getString(R.string.err_no_artist_found);
                                showEmptyState();
                            }

                        }
                    }
                    else
                    {
                        errorMessage = getString(R.string.err_server);
                        showEmptyState();
                    }

                    // Reached for every response that was not dropped, so the spinner and the
                    // loading guard are cleared on results, on an empty page, on the dialog path
                    // and on the server error.
                    progressBar.setVisibility(View.GONE);
                    loading = false;
                }
            };

            // The request carries the page field and AppState.searchText as they are at the moment
            // of the call.
            new ArtistListTask(callback,
                connectivityHelper.buildRequest("song_search", page, "", "", AppState.searchText, "artist", "", "", "","", "","", "", "", "","", "", null)).execute();

        } else {

            // loading is cleared here too, since no callback will run for a request that was never
            // sent.
            errorMessage = getString(R.string.err_internet_not_conn);
            loading = false;
            showEmptyState();
        }
    }

    private void showResults() {

        // For the first page a new adapter over items is set, and showEmptyState then swaps the
        // empty container for the grid; later pages only notify the adapter that items grew.
        if (!reloading) {

            adapter = new CategoryAdapter(getActivity(), items);
            recycler.setAdapter(adapter);
            showEmptyState();

        } else {

            adapter.notifyDataSetChanged();
        }
    }

    public void showEmptyState()
    {
        // A non-empty list takes priority over errorMessage, so a failure on a later page leaves
        // the loaded results on screen.
        if (items.size() > 0) {
            recycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);

        } else {
            recycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);

            // Drops the previous error view so repeated failures don't stack layouts in the
            // container.
            emptyContainer.removeAllViews();

            LayoutInflater mInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView, btnTryAgain;
            TextView tvmsg;

            mView = null;

            // Each of the three layouts must contain tv_empty_msg and btn_empty_try, since both
            // are looked up below.
            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {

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

                    // Retry reuses page, the flags and AppState.searchText as they stand.
                    loadArtists();
                }
            });

            emptyContainer.addView(mView);
        }
    }

    /*
    * ==========================================================================================
    * END OF METHODS TO LOAD ARTISTS FROM API
    * ==========================================================================================
    * */


    /*
    * ==========================================================================================
    * METHODS FOR SEARCH
    * ==========================================================================================
    * */

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        // Returning false leaves typing to the SearchView's default handling; nothing is searched
        // until submit.
        @Override
        public boolean onQueryTextChange(String newText) {

            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {

            // Offline, the previous query, page and results stay as they are and only a toast is
            // shown.
            if(connectivityHelper.isNetworkAvailable()) {

                // Resets paging so the next response is treated as page one of a fresh list with a
                // new adapter.
                page = 1;
                reloading = false;
                reachedEnd = false;
                // Spaces become %20 before the text goes into requests, e.g. "al fatiha" is stored
                // as "al%20fatiha". Once this is stored, a response to the older query no longer
                // matches and is dropped.
                AppState.searchText = query.replace(" ", "%20");

                items.clear();

                // Clearing items and notifying the adapter empties the grid at once, before the
                // new results arrive.
                if(adapter != null)
                    adapter.notifyDataSetChanged();

                loadArtists();
            }
            else
            {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            // Returning true tells the SearchView the submit was handled.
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

        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(queryListener);
    }

    /*
    * ==========================================================================================
    * END OF METHODS FOR SEARCH
    * ==========================================================================================
    * */
}
