/*
 * Runs one combined search for the text in AppState.searchText and shows the songs, artists and
 * albums it returns as three horizontal rows, each with its count. A submitted query clears all
 * three lists and calls searchSongs. Its accepted response fills the lists and builds new adapters
 * through setupAdapters. setEmpty then shows only the non-empty rows, or an error layout with a
 * retry button when all three are empty. Tapping a song replaces the shared playlist in AppState
 * and starts PlayerService; tapping an artist or album goes through ListHelper to onPlay, which
 * opens SongByCatActivity. The row labels open full search fragments on top of this one.
 */
package com.eldenor.quran.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.R;
import com.eldenor.quran.adapter.HomeAlbumAdapter;
import com.eldenor.quran.adapter.HomeArtistAdapter;
import com.eldenor.quran.adapter.RecentSongAdapter;
import com.eldenor.quran.callback.ItemClickCallback;
import com.eldenor.quran.callback.SearchResultsCallback;
import com.eldenor.quran.callback.SongPlayCallback;
import com.eldenor.quran.model.Album;
import com.eldenor.quran.model.Artist;
import com.eldenor.quran.model.Song;
import com.eldenor.quran.mp3player.MainActivity;
import com.eldenor.quran.mp3player.PlayerService;
import com.eldenor.quran.mp3player.SongByCatActivity;
import com.eldenor.quran.network.SearchResultsTask;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.ListHelper;
import com.eldenor.quran.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SearchSongsFragment extends Fragment {


    /**
     * The three lists are filled together from one response and cleared together on a new submit.
     */
    private ArrayList<Song> songs;
    private ArrayList<Artist> artists;
    private ArrayList<Album> albums;

    private CircularProgressBar progressBar;
    private FrameLayout emptyLayout;
    private LinearLayout searchLayout, songsLayout, artistsLayout, albumsLayout;
    private TextView artistsLabel, albumsLabel, songsAllLabel, artistsTotal, albumsTotal, songsTotal;

    /**
     * Selects the layout that setEmpty inflates. It is assigned before every call that can reach
     * the empty branch.
     */
    private String errorMessage;
    private RecyclerView songsList;
    private RecyclerView artistsList;
    private RecyclerView albumsList;
    private ListHelper helper;

    private RecentSongAdapter songsAdapter;
    private HomeArtistAdapter artistsAdapter;
    private HomeAlbumAdapter albumsAdapter;
    private SearchView searchView;



    /**
     * Only a submit starts a search. Returning true consumes the submit, and returning false from
     * onQueryTextChange leaves typing to the SearchView.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (helper.isNetworkAvailable()) {
                // Spaces are encoded for the request
                AppState.searchText = query.replace(" ", "%20");
                // All three lists are cleared and any existing adapters are notified, so the rows
                // are emptied before the new request is sent.
                songs.clear();
                artists.clear();
                albums.clear();
                if (songsAdapter != null) {
                    songsAdapter.notifyDataSetChanged();
                }

                if(albumsAdapter!=null)
                {
                    albumsAdapter.notifyDataSetChanged();
                }

                if(artistsAdapter!=null)
                {
                    artistsAdapter.notifyDataSetChanged();
                }
                searchSongs();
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
     * Sends a single "song_search" request for page 1 with an empty type, so one response carries
     * all three kinds of result. There is no paging here; the full lists are reached through the
     * fragments opened from the row labels.
     */
    private void searchSongs() {
        if (helper.isNetworkAvailable()) {
            // The query is captured so that a response belonging to an earlier query can be
            // discarded.
            final String query = AppState.searchText;
            new SearchResultsTask(new SearchResultsCallback() {
                @Override
                public void onFinished() {
                    // Only songs is cleared here. The results area and the error area are hidden
                    // while the progress bar runs.
                    songs.clear();
                    emptyLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSearchResults(String status, ArrayList<Song> songItems, ArrayList<Artist> artistItems, ArrayList<Album> albumItems) {
                    // Results are applied only while getActivity() is non-null. The progress bar is hidden
                    // either way. A response to an earlier query is not applied.
                    if (getActivity()!=null && query.equals(AppState.searchText))
                    {
                        if (status.equals("1")) {
                            // The message is set before the results are added. If all three lists
                            // come back empty, setEmpty, called through setupAdapters, then shows
                            // the no-data layout.
                            errorMessage = getString(R.string.err_no_data_found);
                            songs.addAll(songItems);
                            artists.addAll(artistItems);
                            albums.addAll(albumItems);

                            // Counts are shown in brackets; for example, 3 albums gives "(3)".
                            albumsTotal.setText("("+albums.size()+")");
                            artistsTotal.setText("("+artists.size()+")");
                            songsTotal.setText("("+songs.size()+")");
                            setupAdapters();
                        }
                        else
                        {
                            errorMessage = getString(R.string.err_server);
                            setEmpty();
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }, helper.buildRequest("song_search", 1, "", "", AppState.searchText, "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            setEmpty();
        }
    }

    /**
     * Binds new adapters to the three rows on every accepted response, then calls setEmpty to show
     * the rows that have items.
     */
    private void setupAdapters() {
        songsAdapter = new RecentSongAdapter(getActivity(), songs, new ItemClickCallback() {
            @Override
            public void onItemClick(int position) {
                // The whole search song list becomes the playlist, so position points to the same
                // song in AppState.playlist. playlistChanged and playlistType mark the new source
                // of the playlist.
                AppState.isOnline = true;
                AppState.playlist.clear();
                AppState.playlist.addAll(songs);
                AppState.playlistChanged = true;
                AppState.playlistType = "search";
                AppState.playPosition = position;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                // The play action is sent to PlayerService in a started-service intent.
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }

            @Override
            public void onFinished() {

            }
        });
        songsList.setAdapter(songsAdapter);

        // The artist and album adapters get no click callback; their clicks come from the touch
        // listeners added in onCreateView.
        artistsAdapter = new HomeArtistAdapter(artists);
        artistsList.setAdapter(artistsAdapter);


        albumsAdapter = new HomeAlbumAdapter(albums);
        albumsList.setAdapter(albumsAdapter);

        setEmpty();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_search, container, false);

        // The type passed to handleItemClick chooses the list: the artist string reads from
        // artists and the albums string reads from albums. For any other type the intent starts
        // with no extras.
        helper = new ListHelper(getActivity(), new SongPlayCallback() {
            @Override
            public void onPlay(int position, String type) {
                Intent i = new Intent(getActivity(), SongByCatActivity.class);
                if (type.equals(getString(R.string.artist))) {
                    i.putExtra("type", getString(R.string.artist));
                    i.putExtra("id", artists.get(position).getId());
                    i.putExtra("name", artists.get(position).getName());
                } else if (type.equals(getString(R.string.albums))) {
                    i.putExtra("type", getString(R.string.albums));
                    i.putExtra("id", albums.get(position).getId());
                    i.putExtra("name", albums.get(position).getName());
                }
                startActivity(i);
            }
        });


        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search));

        songs = new ArrayList<>();
        artists = new ArrayList<>();
        albums = new ArrayList<>();

        // Both banner containers are filled through ListHelper.
        LinearLayout adViewMain = (LinearLayout) rootView.findViewById(R.id.ll_adView);
        LinearLayout adViewMain2 = (LinearLayout) rootView.findViewById(R.id.ll_adView2);
        helper.showBannerAd(adViewMain);
        helper.showBannerAd(adViewMain2);



        emptyLayout = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_search);
        artistsList = (RecyclerView) rootView.findViewById(R.id.rv_search_artist);
        // All three rows scroll horizontally.
        LinearLayoutManager artistLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        artistsList.setLayoutManager(artistLayoutManager);
        artistsList.setItemAnimator(new DefaultItemAnimator());
        artistsList.setHasFixedSize(true);

        albumsList= (RecyclerView) rootView.findViewById(R.id.rv_search_albums);
        LinearLayoutManager albumLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        albumsList.setLayoutManager(albumLayoutManager);
        albumsList.setItemAnimator(new DefaultItemAnimator());
        albumsList.setHasFixedSize(true);

        songsList = (RecyclerView) rootView.findViewById(R.id.rv_search_songs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        songsList.setLayoutManager(layoutManager);
        songsList.setItemAnimator(new DefaultItemAnimator());
        songsList.setHasFixedSize(true);


        searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_search);
        songsLayout = (LinearLayout) rootView.findViewById(R.id.ll_search_song);
        artistsLayout = (LinearLayout) rootView.findViewById(R.id.ll_search_artist);
        albumsLayout = (LinearLayout) rootView.findViewById(R.id.ll_search_albums);

        artistsTotal = (TextView) rootView.findViewById(R.id.tv_search_artist_tot);
        albumsTotal = (TextView) rootView.findViewById(R.id.tv_search_albums_tot);
        songsTotal = (TextView) rootView.findViewById(R.id.tv_search_songs_tot);


        artistsLabel = (TextView) rootView.findViewById(R.id.tv_search_artist);
        songsAllLabel = (TextView) rootView.findViewById(R.id.tv_search_songs_all);
        albumsLabel = (TextView) rootView.findViewById(R.id.tv_search_albums);

        artistsList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passing the artist string makes onPlay read the clicked index from artists; the
                // albums row below does the same with the albums string.
                helper.handleItemClick(position, getString(R.string.artist));
            }
        }));

        albumsList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                helper.handleItemClick(position, getString(R.string.albums));
            }
        }));



        // Each label opens the matching full-list fragment. The fragment in the container
        // R.id.fragment is hidden, the new one is added with its title string as tag, and the
        // transaction goes on the back stack. Back then removes the new fragment and shows the
        // hidden one again.
        songsAllLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SongSearchFragment fragment = new SongSearchFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hiding rather than replacing keeps the hidden fragment's views and results while
                // the new one is shown.
                fragmentTransaction.hide(getFragmentManager().findFragmentById(R.id.fragment));
                fragmentTransaction.add(R.id.fragment, fragment,getString(R.string.search_songs));
                fragmentTransaction.addToBackStack(getString(R.string.search_songs));
                fragmentTransaction.commit();
            }
        });
        artistsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArtistSearchFragment fragment = new ArtistSearchFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getFragmentManager().findFragmentById(R.id.fragment));
                fragmentTransaction.add(R.id.fragment, fragment,getString(R.string.search_artist));
                fragmentTransaction.addToBackStack(getString(R.string.search_artist));
                fragmentTransaction.commit();
            }
        });
        albumsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SearchAlbumsFragment searches with the same AppState.searchText, so it opens on
                // the current query.
                SearchAlbumsFragment fragment = new SearchAlbumsFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getFragmentManager().findFragmentById(R.id.fragment));
                fragmentTransaction.add(R.id.fragment, fragment,getString(R.string.search_albums));
                fragmentTransaction.addToBackStack(getString(R.string.search_albums));
                fragmentTransaction.commit();
            }
        });
        // The first search uses the text already in AppState.searchText.
        searchSongs();


        setHasOptionsMenu(true);

        return rootView;
    }


    /**
     * When every list is empty, the empty area is refilled with the error layout that errorMessage
     * selects, plus a retry button that repeats searchSongs. Otherwise the results area is shown,
     * with each row visible only if its list has items. For example, 4 songs, 0 artists and 2
     * albums hide only the artists row.
     */
    public void setEmpty() {
        if ((songs.size() <= 0) && (albums.size() <= 0) && (artists.size() <= 0)) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View inflatedLayout = null;
            // Matching against the same string resources that the callers assign keeps the layout
            // and the message in step.
            if (errorMessage.equals(getString(R.string.err_no_data_found))) {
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
                    searchSongs();
                }
            });
            emptyLayout.addView(inflatedLayout);
        } else {
            searchLayout.setVisibility(View.VISIBLE);

            if (songs.size() > 0) {
                songsLayout.setVisibility(View.VISIBLE);
            } else {
                songsLayout.setVisibility(View.GONE);
            }

            if (artists.size() > 0) {
                artistsLayout.setVisibility(View.VISIBLE);
            } else {
                artistsLayout.setVisibility(View.GONE);
            }

            if (albums.size() > 0) {
                albumsLayout.setVisibility(View.VISIBLE);
            } else {
                albumsLayout.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is rebuilt as the search menu alone, and its SearchView is stored and bound to
        // queryListener.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }
}
