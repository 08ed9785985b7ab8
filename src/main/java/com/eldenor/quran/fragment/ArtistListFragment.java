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
import androidx.core.h.g;
import androidx.fragment.app.d;
import androidx.fragment.app.p;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.c;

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
 * Shows artists in a three-column grid and loads them one page at a time. page starts at 1 and
 * only advances after a page comes back with items.
 */
public class ArtistListFragment extends d {
    private String errorMessage;
    private int page = 1;
    /**
     * Set once a page comes back empty. After that, scrolling requests nothing more.
     */
    private Boolean noMoreData = false;
    /**
     * Set before every load after the first, so later pages notify the existing adapter instead of
     * replacing it. Nothing ever clears it.
     */
    private Boolean reloading = false;
    /**
     * Prevents overlapping requests. The scroll listener sets it, and only a response that arrives
     * while p() is non-null clears it.
     */
    private Boolean loading = false;
    private ListHelper itemClickHelper;
    private RecyclerView artistList;
    private CategoryAdapter artistAdapter;
    private ArrayList<Artist> artists;
    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    private GridLayoutManager gridLayoutManager;

    SearchView.c queryListener = new SearchView.c() {

        // Each call saves the text in AppState and opens a new ArtistSearchFragment. Only spaces
        // are rewritten; all other characters are stored as typed.
        @Override
        public boolean a(String newText) {
            // spaces are URL-encoded for the search request
            AppState.searchText = newText.replace(" ", "%20");
            ArtistSearchFragment artistSearchFragment = new ArtistSearchFragment();
            p fragmentTransaction = t().a();
            fragmentTransaction.c(4097);
            fragmentTransaction.b(t().d().get(t().c()));
            fragmentTransaction.a(R.id.fragment, artistSearchFragment, ArtistListFragment.this.a(R.string.search_artist));
            fragmentTransaction.a(ArtistListFragment.this.a(R.string.search_artist));
            fragmentTransaction.b();
            return true;
        }

        @Override
        public boolean b(String query) {
            return false;
        }
    };

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        itemClickHelper = new ListHelper(p(), new SongPlayCallback() {
            @Override
            public void onPlay(final int position, String fromWhere) {
                ArtistAlbumsFragment artistAlbums = new ArtistAlbumsFragment();
                Bundle args = new Bundle();
                // The Artist must be Serializable at runtime, or this cast throws. Indexing
                // artists directly works because the adapter is built over this same list.
                args.putSerializable("item", (Serializable) artists.get(position));
                artistAlbums.g(args);
                p fragmentAdapter = t().a();
                fragmentAdapter.c(4097);
                fragmentAdapter.b(t().d().get(t().c()));
                fragmentAdapter.a(R.id.fragment, artistAlbums, a(R.string.albums));
                fragmentAdapter.a(a(R.string.albums));
                fragmentAdapter.b();
                ((MainActivity) p()).f().a(a(R.string.albums));
            }
        });
        artists = new ArrayList();
        progressBar = view.findViewById(R.id.pb_cat);
        emptyView = view.findViewById(R.id.fl_empty);
        artistList = view.findViewById(R.id.rv_cat);
        gridLayoutManager = new GridLayoutManager(p(), 3);
        gridLayoutManager.a(new GridLayoutManager.c() {
            @Override
            public int a(int position) {
                // The loading item spans gridLayoutManager.b() columns, while each artist takes
                // one.
                return artistAdapter.isLoadingItem(position) ? gridLayoutManager.b() : 1;
            }
        });
        artistList.setLayoutManager(gridLayoutManager);
        artistList.setItemAnimator(new c());
        artistList.setHasFixedSize(true);
        artistList.a(new RecyclerItemClickListener(p(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                itemClickHelper.handleItemClick(position, "");
            }
        }));
        // The page parameter shadows the field. loadArtists always uses the fragment's own
        // counter.
        artistList.a(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMoreData && !loading) {
                    loading = true;
                    // Even with a zero delay, the load runs on a later pass of the main loop,
                    // outside the scroll callback.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            reloading = true;
                            loadArtists();
                        }
                    }, 0);
                }
            }
        });

        // The first load runs with reloading still false, so it creates the adapter.
        loadArtists();
        c(true);
        return view;
    }

    /**
     * Requests the current page. With no network it shows the offline view and leaves loading
     * untouched.
     */
    private void loadArtists() {
        if (itemClickHelper.isNetworkAvailable()) {
            ArtistListTask artistListTask = new ArtistListTask(new GenreListCallback() {
                @Override
                public void onFinished() {
                    // The list is hidden and the spinner shown only while no artist is loaded yet.
                    if (artists.size() == 0) {
                        artists.clear();
                        emptyView.setVisibility(View.GONE);
                        artistList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onGenresLoaded(String res, String cod, String msg, ArrayList<Artist> items) {
                    // When p() returns null the whole response is dropped, and loading stays set.
                    if (p() != null) {
                        if (res.equals("1")) {
                            // An unauthorised code only shows a dialog. page and the list stay as
                            // they were.
                            if (cod.equals("-1")) {
                                itemClickHelper.showErrorDialog(a(R.string.error_unauth_access), msg);
                            } else {
                                if (items.size() != 0) {
                                    page++;
                                    artists.addAll(items);
                                    //Update Adapter
                                    updateArtistAdapter();
                                } else {
                                    // An empty page ends paging. If it is the first page, this
                                    // also leads to the "no artist" view.
                                    noMoreData = true;
                                    errorMessage = a(R.string.err_no_artist_found);
                                    refreshArtistView();
                                }
                            }
                        } else {
                            // A failed response leaves page unchanged, so the next attempt asks
                            // for the same page.
                            errorMessage = a(R.string.err_server);
                            refreshArtistView();
                        }
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, itemClickHelper.buildRequest("artist_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            artistListTask.execute(String.valueOf(page));
        } else {
            errorMessage = a(R.string.err_internet_not_conn);
            refreshArtistView();
        }
    }

    public void refreshArtistView() {
        if (artists.size() > 0) {
            artistList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            artistList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            View emptyViews = null;
            LayoutInflater layoutInflater = (LayoutInflater) n().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // errorMessage is matched by its text. It has to equal one of these three strings for
            // a view to be inflated.
            if (errorMessage.equals(a(R.string.err_no_artist_found))) {
                emptyViews = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(a(R.string.err_internet_not_conn))) {
                emptyViews = layoutInflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(a(R.string.err_server))) {
                emptyViews = layoutInflater.inflate(R.layout.layout_err_server, null);
            }

            TextView tv_err = emptyViews.findViewById(R.id.tv_empty_msg);
            tv_err.setText(errorMessage);

            emptyViews.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Retries the page that failed, since page was not advanced.
                    loadArtists();
                }
            });
            emptyView.addView(emptyViews);
        }
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        g.a(menu.findItem(R.id.menu_search),
                9);
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(queryListener);
    }

    //update artist list adapter
    private void updateArtistAdapter() {
        // Before the first non-empty page there is no adapter. Later pages only notify it, because
        // it already holds the same artists list.
        if (!reloading) {
            artistAdapter = new CategoryAdapter(p(), artists);
            artistList.setAdapter(artistAdapter);
            refreshArtistView();
        } else {
            artistAdapter.c();
        }
    }
}
