/*
 * Builds the home screen. onCreateView sets up a banner pager, four horizontal lists, the see-all
 * buttons and the search menu, then calls loadHome, which runs HomeTask and, on success, fills the
 * banner, album, artist and trending lists and reads recents from the local database. Taps go to
 * ListHelper.handleItemClick with a type string, and the SongPlayCallback given to that helper
 * branches on the same string. Song taps copy a list into the static AppState queue and start
 * PlayerService, while artist, album and banner taps open other screens. onCreateView must create
 * playbackHelper, songStore and the lists before loadHome runs, since loadHome and its callback
 * use all of them.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.eldenor.quran.R;
import com.eldenor.quran.adapter.BannerAdapter;
import com.eldenor.quran.adapter.HomeAlbumAdapter;
import com.eldenor.quran.adapter.HomeArtistAdapter;
import com.eldenor.quran.adapter.RecentSongAdapter;
import com.eldenor.quran.callback.ItemClickCallback;
import com.eldenor.quran.callback.ResultsCallback;
import com.eldenor.quran.callback.SongPlayCallback;
import com.eldenor.quran.model.Album;
import com.eldenor.quran.model.Artist;
import com.eldenor.quran.model.CategoryInfo;
import com.eldenor.quran.model.Song;
import com.eldenor.quran.network.HomeTask;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.DatabaseHelper;
import com.eldenor.quran.utils.ListHelper;
import com.eldenor.quran.utils.RecyclerItemClickListener;
import com.eldenor.quran.mp3player.BaseActivity;
import com.eldenor.quran.mp3player.MainActivity;
import com.eldenor.quran.mp3player.PlayerService;
import com.eldenor.quran.mp3player.SongByCatActivity;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeFragment extends Fragment {

    private CircularProgressBar progressBar;
    private EnchantedViewPager bannerPager;
    /**
     * Artist and album rows react to taps through RecyclerItemClickListener, while the song and
     * recent rows get taps from their adapters' ItemClickCallback.
     */
    private RecyclerView artistList, albumList, songList, recentList;
    private BannerAdapter bannerAdapter;
    /**
     * trendingAdapter is also a RecentSongAdapter and shows trendingSongs in songList, so both
     * song rows share one adapter type.
     */
    private RecentSongAdapter recentAdapter, trendingAdapter;
    private HomeArtistAdapter artistAdapter;
    private HomeAlbumAdapter albumAdapter;

    private FrameLayout emptyContainer;
    private TextView allArtistsButton, allAlbumsButton, allSongsButton, recentAllButton;
    private LinearLayout adContainerTop, adContainerBottom, homeContent;
    private LinearLayout trendingSection, artistSection, albumSection, recentSection;

    private ListHelper playbackHelper;
    /**
     * These lists are created once per onCreateView and are only appended to by loadHome. Nothing
     * in this class clears them. Their object identity also forms part of the currentCategory key.
     */
    private ArrayList<Song> recentSongs;
    private ArrayList<Song> trendingSongs;
    private ArrayList<Artist> artists;
    private ArrayList<Album> albums;
    private ArrayList<CategoryInfo> banners;
    /**
     * currentCategory is "trend" or "recent" with the loaded list's identity, after a tap.
     * It is compared with AppState.playlistType to decide whether the queue must be replaced.
     */
    private String currentCategory = "", errorMessage;

    /**
     * Local store that loadHome reads recents from. It is created in onCreateView before the first
     * loadHome call.
     */
    private DatabaseHelper songStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Without this call onCreateOptionsMenu is never invoked, and the search item would not
        // appear.
        setHasOptionsMenu(true);

        //initialize playback helper
        playbackHelper = new ListHelper(getActivity(), new SongPlayCallback() {
            @Override
            public void onPlay(int position, String type) {
                // The type strings are the same resource strings that the click handlers below
                // pass to handleItemClick, so the two must stay in sync.
                if (type.equals(getString(R.string.songs))) {
                    AppState.isOnline = true;
                    // identityHashCode ties the key to this list instance, not to its contents.
                    // Example: after a tap the key might be "trend12345", and later taps on the
                    // same list match it, so only playPosition changes. A recreated view holds a
                    // new list, gets a new key and replaces the queue.
                    currentCategory = "trend" + System.identityHashCode(trendingSongs);
                    // AppState.playlistType must be non-null here or equals throws.
                    // playlistChanged is raised only when the queue is actually replaced.
                    if (!AppState.playlistType.equals(currentCategory)) {
                        //trending song
                        AppState.playlist.clear();
                        AppState.playlist.addAll(trendingSongs);
                        AppState.playlistType = currentCategory;
                        AppState.playlistChanged = true;
                    }
                    // position indexes trendingSongs. After a replacement the queue is a copy of
                    // that list, so the same index picks the same song.
                    AppState.playPosition = position;

                    // Only the action goes on the intent. The queue and index set above are shared
                    // through AppState.
                    Intent play = new Intent(getActivity(), PlayerService.class);
                    play.setAction("action.ACTION_PLAY");
                    getActivity().startService(play);
                } else if (type.equals(getString(R.string.recent))) {
                    // The "recent" prefix differs from "trend", so switching between the two rows
                    // always replaces the queue, even if the songs overlap.
                    currentCategory = "recent" + System.identityHashCode(recentSongs);
                    AppState.isOnline = true;
                    if (!AppState.playlistType.equals(currentCategory)) {
                        //recent song
                        AppState.playlist.clear();
                        AppState.playlist.addAll(recentSongs);

                        AppState.playlistType = currentCategory;
                        AppState.playlistChanged = true;
                    }
                    AppState.playPosition = position;

                    Intent play = new Intent(getActivity(), PlayerService.class);
                    play.setAction("action.ACTION_PLAY");
                    getActivity().startService(play);
                } else if (type.equals(getString(R.string.artist))) {
                    ArtistAlbumsFragment fragment = new ArtistAlbumsFragment();
                    Bundle b = new Bundle();
                    // The cast needs Artist to implement Serializable, or a ClassCastException is
                    // thrown at tap time.
                    b.putSerializable("item", (Serializable) artists.get(position));
                    fragment.setArguments(b);

                    //fragment
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Hides the fragment whose index in getFragments() equals the current
                    // back-stack depth, then adds the new one on top. With depth 0, index 0 is
                    // hidden. This relies on the fragment list lining up with the back stack.
                    ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                    // The albums string is used both as the fragment tag and as the back-stack
                    // name, so popping the stack returns to this screen.
                    ft.add(R.id.fragment, fragment, getString(R.string.albums));
                    ft.addToBackStack(getString(R.string.albums));
                    ft.commit();

                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
                } else if (type.equals(getString(R.string.albums))) {
                    // Album taps open a separate activity rather than a fragment, passing the
                    // type, id and name as extras.
                    Intent albumIntent = new Intent(getActivity(), SongByCatActivity.class);
                    albumIntent.putExtra("type", getString(R.string.albums));
                    albumIntent.putExtra("id", albums.get(position).getId());
                    albumIntent.putExtra("name", albums.get(position).getName());

                    startActivity(albumIntent);
                } else if (type.equals(getString(R.string.banner))) {
                    Intent bannerIntent = new Intent(getActivity(), SongByCatActivity.class);
                    bannerIntent.putExtra("type", getString(R.string.banner));
                    bannerIntent.putExtra("id", banners.get(position).getCategoryId());
                    bannerIntent.putExtra("name", banners.get(position).getNameEn());
                    // Banners also pass the banner's songs, which album taps do not.
                    bannerIntent.putExtra("songs", banners.get(position).getSongs());

                    startActivity(bannerIntent);
                }
            }
        });

        //initialize database
        songStore = new DatabaseHelper(getActivity());

        adContainerTop = (LinearLayout) view.findViewById(R.id.ll_adView);
        adContainerBottom = (LinearLayout) view.findViewById(R.id.ll_adView2);

        //initialize lists
        recentSongs = new ArrayList<>();
        artists = new ArrayList<>();
        banners = new ArrayList<>();
        albums = new ArrayList<>();
        trendingSongs = new ArrayList<>();

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_home);
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        // The error layout is inflated without a parent and added to emptyContainer once. Its
        // retry button re-runs loadHome.
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.layout_err_internet, null);
        emptyContainer.addView(v);
        v.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHome();
            }
        });

        //initialize banner
        bannerPager = (EnchantedViewPager) view.findViewById(R.id.viewPager_home);
        // Turns on the pager's scale and alpha page effects.
        bannerPager.useScale();
        bannerPager.useAlpha();

        //initialize artist, song, recent, trending, album list
        artistList = (RecyclerView) view.findViewById(R.id.rv_home_artist);
        // Each row scrolls horizontally. setHasFixedSize tells RecyclerView that adapter changes
        // do not alter the list's own size.
        LinearLayoutManager artistLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        artistList.setLayoutManager(artistLayoutManager);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);

        albumList = (RecyclerView) view.findViewById(R.id.rv_home_albums);
        LinearLayoutManager albumLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        albumList.setLayoutManager(albumLayoutManager);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);

        songList = (RecyclerView) view.findViewById(R.id.rv_home_songs);
        LinearLayoutManager songLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        songList.setLayoutManager(songLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        recentList = (RecyclerView) view.findViewById(R.id.rv_home_recent);
        LinearLayoutManager recentLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        recentList.setLayoutManager(recentLayoutManager);
        recentList.setItemAnimator(new DefaultItemAnimator());
        recentList.setHasFixedSize(true);

        //layout visibility
        homeContent = (LinearLayout) view.findViewById(R.id.ll_home);
        trendingSection = (LinearLayout) view.findViewById(R.id.ll_trending);
        artistSection = (LinearLayout) view.findViewById(R.id.ll_artist);
        albumSection = (LinearLayout) view.findViewById(R.id.ll_albums);
        recentSection = (LinearLayout) view.findViewById(R.id.ll_recent);

        allArtistsButton = (TextView) view.findViewById(R.id.tv_home_artist_all);
        allSongsButton = (TextView) view.findViewById(R.id.tv_home_songs_all);
        allAlbumsButton = (TextView) view.findViewById(R.id.tv_home_albums_all);
        recentAllButton = (TextView) view.findViewById(R.id.tv_home_recent_all);

        // Runs after every view and list above exists, because both its offline branch and its
        // result callback use them.
        loadHome();

        //list handler
        artistList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                playbackHelper.handleItemClick(position, getString(R.string.artist));
            }
        }));

        albumList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                playbackHelper.handleItemClick(position, getString(R.string.albums));
            }
        }));

        //see all
        allArtistsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArtistListFragment artistFragment = new ArtistListFragment();

                //fragment
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, artistFragment, getString(R.string.artist));
                ft.addToBackStack(getString(R.string.artist));
                ft.commit();

                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.artist));
            }
        });

        allAlbumsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full album list with the albums tag, the same tag used by the
                // artist-albums screen.
                AlbumListFragment albumListFragment = new AlbumListFragment();

                //fragment
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, albumListFragment, getString(R.string.albums));
                ft.addToBackStack(getString(R.string.albums));
                ft.commit();

                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        allSongsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The all-songs screen gets no arguments and is tagged with the all_songs string.
                SongByCategoryFragment allSongsFragment = new SongByCategoryFragment();

                //fragment
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, allSongsFragment, getString(R.string.all_songs));
                ft.addToBackStack(getString(R.string.all_songs));
                ft.commit();

                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.all_songs));
            }
        });

        recentAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // navigationView is a static field. Any exception, including one from it not yet
                // being set, is logged and the tap is ignored.
                try {
                    DashboardFragment.navigationView.switchTab(1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        return view;
    }

    private void loadHome() {
        // Connectivity is checked before any request is made. Offline, the error view with its
        // retry button is shown instead.
        if (playbackHelper.isNetworkAvailable()) {
            new HomeTask(new ResultsCallback() {
                // onFinished hides the error view and content and shows the spinner. The spinner
                // is hidden again only in onAllLoaded's non-null-activity path.
                @Override
                public void onFinished() {
                    emptyContainer.setVisibility(View.GONE);
                    homeContent.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAllLoaded(String status, ArrayList<CategoryInfo> items, ArrayList<Album> albumItems,
                                        ArrayList<Artist> artistItems, ArrayList<Song> songItems) {
                    // Results are applied only while getActivity() is non-null. Otherwise nothing is filled
                    // and the progress bar stays visible, but the ads below still run.
                    if (getActivity() != null) {
                        // Only status "1" fills the screen. Any other status records the server
                        // error message, hides the spinner and leaves homeContent as it was.
                        if (status.equals("1")) {
                            banners.addAll(items);
                            albums.addAll(albumItems);
                            artists.addAll(artistItems);
                            trendingSongs.addAll(songItems);

                            //get recents from local database
                            recentSongs.addAll(songStore.getRecents(true, "15"));

                            // When the shared queue is empty and trending songs came back, the
                            // queue is seeded with them and the now-playing bar shows the first
                            // song. playlistType is not changed here.
                            if (AppState.playlist.size() == 0 && songItems.size() > 0) {
                                AppState.playlist.addAll(songItems);
                                ((BaseActivity) getActivity()).showNowPlaying(AppState.playlist.get(0), "home");
                            }

                            //check source empty
                            updateSectionVisibility();

                            //banner
                            bannerAdapter = new BannerAdapter(getActivity(), banners);
                            bannerPager.setAdapter(bannerAdapter);
                            // With three or more pages the pager opens on index 1, so a page sits
                            // on each side. With one or two pages it stays on index 0.
                            if (bannerAdapter.getCount() > 2) {
                                bannerPager.setCurrentItem(1);
                            }

                            //artist
                            artistAdapter = new HomeArtistAdapter(artists);
                            artistList.setAdapter(artistAdapter);

                            //make the adapter
                            trendingAdapter = new RecentSongAdapter(getActivity(), trendingSongs, new ItemClickCallback() {
                                @Override
                                public void onFinished() {
                                }

                                @Override
                                public void onItemClick(int position) {
                                    // Network is checked again on every tap, since it may have
                                    // dropped after loading. Offline taps only show a toast.
                                    if (playbackHelper.isNetworkAvailable()) {
                                        playbackHelper.handleItemClick(position, getString(R.string.songs));
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            songList.setAdapter(trendingAdapter);

                            //make the adapter
                            recentAdapter = new RecentSongAdapter(getActivity(), recentSongs, new ItemClickCallback() {
                                @Override
                                public void onFinished() {
                                }

                                @Override
                                public void onItemClick(int position) {
                                    // Recent songs come from the local database but still need the
                                    // network check before playback.
                                    if (playbackHelper.isNetworkAvailable()) {
                                        playbackHelper.handleItemClick(position, getString(R.string.recent));
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            recentList.setAdapter(recentAdapter);

                            //album
                            albumAdapter = new HomeAlbumAdapter(albums);
                            albumList.setAdapter(albumAdapter);

                            // Content is revealed only after every adapter is attached.
                            homeContent.setVisibility(View.VISIBLE);

                            errorMessage = getString(R.string.err_no_artist_found);
                        } else {
                            errorMessage = getString(R.string.err_server);
                        }
                        progressBar.setVisibility(View.GONE);
                    }

                    //ads
                    playbackHelper.showBannerAd(adContainerTop);
                    // Ads are requested after every result, on success or failure and whether or
                    // not getActivity() was non-null.
                    playbackHelper.showBannerAd(adContainerBottom);
                }
            }, playbackHelper.buildRequest("home", 0, "", "", "",
                    "", "", "", "", "",
                    "", "", "", "", "",
                    "", "", null)).execute();
        } else {
            // No request is made in this branch, and the lists keep whatever they already held.
            errorMessage = getString(R.string.err_internet_not_conn);
            emptyContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The recent row needs at least three songs, and the other rows need at least one item.
     * Example: two recents and five artists hide the recent row and show the artist row.
     */
    private void updateSectionVisibility() {
        //recent
        if (recentSongs.size() < 3) {
            recentSection.setVisibility(View.GONE);
        } else {
            recentSection.setVisibility(View.VISIBLE);
        }

        //trending
        if (trendingSongs.size() == 0) {
            trendingSection.setVisibility(View.GONE);
        } else {
            trendingSection.setVisibility(View.VISIBLE);
        }

        //artist
        if (artists.size() == 0) {
            artistSection.setVisibility(View.GONE);
        } else {
            artistSection.setVisibility(View.VISIBLE);
        }

        //albums
        if (albums.size() == 0) {
            albumSection.setVisibility(View.GONE);
        } else {
            albumSection.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the activity or other fragments, so only the search menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The search item appears in the bar when there is room and collapses its action view when
        // closed.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // searchListener is a field initializer, so it is already set when the menu is built.
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to SearchView's default handling, so nothing is
            // searched until submit.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Only spaces are encoded. For example, "al fatiha" becomes "al%20fatiha", and other
            // characters pass through unchanged. The result goes in static AppState.searchText,
            // while the search fragment is created without arguments.
            AppState.searchText = query.replace(" ", "%20");
            SearchSongsFragment searchFragment = new SearchSongsFragment();

            //fragment
            FragmentManager manager = HomeFragment.this.getFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Unlike the other handlers, this one hides whatever fragment currently sits in
            // R.id.fragment, found by container id.
            ft.hide(manager.findFragmentById(R.id.fragment));
            ft.add(R.id.fragment, searchFragment, HomeFragment.this.getString(R.string.search));
            ft.addToBackStack(HomeFragment.this.getString(R.string.search));
            ft.commit();
            // Returning true marks the submit as handled, so SearchView takes no default action.
            return true;
        }
    };
}
