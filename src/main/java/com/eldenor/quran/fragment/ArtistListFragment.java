/*
 * Shows a paged three-column grid of artists fetched from the network, and opens an artist's
 * albums or an artist search from it. onCreateView builds the grid and requests the first page.
 * The endless scroll listener requests later pages and uses loading so that only one request is in
 * flight. Each response either appends artists, ends paging, or sets errorMessage, which
 * refreshArtistView turns into an error layout with a retry button. The fields page, noMoreData,
 * reloading and loading carry the paging state between these calls.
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

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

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

public class ArtistListFragment extends Fragment {
    /**
     * refreshArtistView picks its error layout by comparing this text with three string resources,
     * so it must hold one of them whenever the list is empty.
     */
    private String errorMessage;
    /**
     * Page asked for next; it rises only after a response that carries artists, so after pages 1
     * and 2 succeed the next request asks for page 3.
     */
    private int page = 1;
    private Boolean noMoreData = false;
    /**
     * Set before each scroll-triggered load and never cleared here, so from then on
     * updateArtistAdapter only notifies the existing adapter.
     */
    private Boolean reloading = false;
    /**
     * Prevents overlapping requests. The scroll listener sets it, and only a response that arrives
     * while getActivity() is non-null clears it.
     */
    private Boolean loading = false;
    private ListHelper itemClickHelper;
    private RecyclerView artistList;
    private CategoryAdapter artistAdapter;
    private ArrayList<Artist> artists;
    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    private GridLayoutManager gridLayoutManager;

    /**
     * Only submitting acts: the query goes to AppState.searchText and an ArtistSearchFragment is
     * stacked over this one.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // spaces are URL-encoded for the search request
            AppState.searchText = query.replace(" ", "%20");
            ArtistSearchFragment artistSearchFragment = new ArtistSearchFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hiding instead of replacing, together with the back stack entry, means back pops the
            // search and shows this list again with its loaded pages.
            fragmentTransaction.hide(getFragmentManager().findFragmentById(R.id.fragment));
            fragmentTransaction.add(R.id.fragment, artistSearchFragment, ArtistListFragment.this.getString(R.string.search_artist));
            fragmentTransaction.addToBackStack(ArtistListFragment.this.getString(R.string.search_artist));
            fragmentTransaction.commit();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        itemClickHelper = new ListHelper(getActivity(), new SongPlayCallback() {
            @Override
            public void onPlay(final int position, String fromWhere) {
                ArtistAlbumsFragment artistAlbums = new ArtistAlbumsFragment();
                Bundle args = new Bundle();
                // The click position indexes the fragment's own artists list, and the chosen
                // Artist goes to ArtistAlbumsFragment under the "item" key.
                args.putSerializable("item", (Serializable) artists.get(position));
                artistAlbums.setArguments(args);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getFragmentManager().findFragmentById(R.id.fragment));
                fragmentTransaction.add(R.id.fragment, artistAlbums, getString(R.string.albums));
                fragmentTransaction.addToBackStack(getString(R.string.albums));
                // The title is then set through MainActivity, so the host must be that activity.
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });
        // Recreated on every onCreateView while page, noMoreData and reloading keep their values,
        // so a recreated view starts from an empty list but not necessarily from page 1.
        artists = new ArrayList();
        progressBar = view.findViewById(R.id.pb_cat);
        emptyView = view.findViewById(R.id.fl_empty);
        artistList = view.findViewById(R.id.rv_cat);
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The loading item spans gridLayoutManager.getSpanCount() columns, while each artist takes
                // one.
                return artistAdapter.isLoadingItem(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        artistList.setLayoutManager(gridLayoutManager);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);
        artistList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                itemClickHelper.handleItemClick(position, "");
            }
        }));
        // The listener's own page argument is ignored in favour of the field. Posting with a 0 ms
        // delay runs the load after the current scroll callback has returned rather than inside
        // it.
        artistList.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMoreData && !loading) {
                    loading = true;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            reloading = true;
                            loadArtists();
                        }
                    }, 0);
                }
            }
        });

        loadArtists();
        setHasOptionsMenu(true);
        return view;
    }

    private void loadArtists() {
        if (itemClickHelper.isNetworkAvailable()) {
            ArtistListTask artistListTask = new ArtistListTask(new GenreListCallback() {
                @Override
                public void onFinished() {
                    // With nothing loaded yet, onFinished swaps the list and the empty view for
                    // the progress bar; onGenresLoaded hides the bar again.
                    if (artists.size() == 0) {
                        artists.clear();
                        emptyView.setVisibility(View.GONE);
                        artistList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onGenresLoaded(String res, String cod, String msg, ArrayList<Artist> items) {
                    // When getActivity() returns null the whole response is dropped, and loading stays set.
                    if (getActivity() != null) {
                        // res "1" with cod "-1" shows an unauthorized-access dialog; res "1"
                        // otherwise carries items; any other res counts as a server error.
                        if (res.equals("1")) {
                            if (cod.equals("-1")) {
                                itemClickHelper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                            } else {
                                if (items.size() != 0) {
                                    page++;
                                    artists.addAll(items);
                                    //Update Adapter
                                    updateArtistAdapter();
                                } else {
                                    // An empty page ends paging. refreshArtistView keeps the grid
                                    // when artists are already loaded, so the no-data layout
                                    // appears only when the first page is empty.
                                    noMoreData = true;
                                    errorMessage = getString(R.string.err_no_artist_found);
                                    refreshArtistView();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            refreshArtistView();
                        }
                        // Reached after every branch above, the dialog included, so the next
                        // scroll may request again.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, itemClickHelper.buildRequest("artist_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            artistListTask.execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            // Clearing loading here as well lets a later scroll try again once the connection
            // returns.
            loading = false;
            refreshArtistView();
        }
    }

    /**
     * With at least one artist it just shows the grid. Otherwise it rebuilds the empty frame with
     * the layout matching errorMessage, the message text, and a retry button that calls
     * loadArtists again.
     */
    public void refreshArtistView() {
        if (artists.size() > 0) {
            artistList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            artistList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Old children are removed first, so repeated failures leave a single error layout in
            // the frame.
            emptyView.removeAllViews();
            View emptyViews = null;
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
                emptyViews = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyViews = layoutInflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyViews = layoutInflater.inflate(R.layout.layout_err_server, null);
            }

            TextView tv_err = emptyViews.findViewById(R.id.tv_empty_msg);
            tv_err.setText(errorMessage);

            emptyViews.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    loadArtists();
                }
            });
            emptyView.addView(emptyViews);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Any items already in the menu are dropped before the search menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(queryListener);
    }

    //update artist list adapter
    private void updateArtistAdapter() {
        // The first successful load (reloading false) creates the adapter over artists and
        // attaches it; scroll loads only call notifyDataSetChanged on it.
        if (!reloading) {
            artistAdapter = new CategoryAdapter(getActivity(), artists);
            artistList.setAdapter(artistAdapter);
            refreshArtistView();
        } else {
            artistAdapter.notifyDataSetChanged();
        }
    }
}
