/*
 * Shows the favorite songs from DatabaseHelper.getSongs with search, and plays a tapped one by
 * loading the list into AppState's shared playlist and starting PlayerService. Everything loads
 * synchronously in onCreateView, so no progress indicator is shown. Taps go from SongAdapter
 * through ListHelper to onPlay, and a sticky Album bus event redraws the rows while the fragment
 * is started.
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

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.R;
import com.eldenor.quran.adapter.SongAdapter;
import com.eldenor.quran.callback.ItemClickCallback;
import com.eldenor.quran.callback.SongPlayCallback;
import com.eldenor.quran.model.Album;
import com.eldenor.quran.model.Song;
import com.eldenor.quran.mp3player.PlayerService;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.DatabaseHelper;
import com.eldenor.quran.utils.EventBusHelper;
import com.eldenor.quran.utils.ListHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoritesFragment extends androidx.fragment.app.Fragment {

    private SearchView searchView;

    /**
     * This starting value is replaced in onCreateView, before any tap can reach onPlay.
     */
    private String category = "fav";
    private ArrayList<Song> favorites;
    private ListHelper songPlayer;

    private RecyclerView recyclerView;
    private SongAdapter adapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        DatabaseHelper database = new DatabaseHelper(getActivity());
        songPlayer = new ListHelper(getActivity(), new SongPlayCallback() {
            @Override
            public void onPlay(int position, String type) {
                AppState.isOnline = true;

                // Only the tag is compared, not the contents. Example: the first tap at position 3
                // replaces the playlist and sets playPosition 3; a later tap at 5 in the same list
                // only moves playPosition to 5.
                if (!AppState.playlistType.equals(category)) {
                    AppState.playlist.clear();
                    AppState.playlist.addAll(favorites);
                    AppState.playlistType = category;
                    AppState.playlistChanged = true;
                }
                AppState.playPosition = position;

                Intent playSong = new Intent(getActivity(), PlayerService.class);
                playSong.setAction("action.ACTION_PLAY");
                getActivity().startService(playSong);
            }
        });

        favorites = new ArrayList<Song>();
        // the tag names this snapshot, so a list built again replaces the queue on its first tap
        category = "fav" + System.identityHashCode(favorites);
        // Read once per view creation; the shown code does not reload it, so changes appear only
        // when the view is built again.
        favorites.addAll(database.getSongs());

        emptyView = layout.findViewById(R.id.fl_empty);

        progressBar = layout.findViewById(R.id.pb_song_by_cat);
        // Hidden at once because the list is already loaded by this point.
        progressBar.setVisibility(View.GONE);

        recyclerView = layout.findViewById(R.id.rv_song_by_cat);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter gets the same favorites instance that onPlay copies into the playlist.
        adapter = new SongAdapter(getActivity(), favorites, new ItemClickCallback() {
            @Override
            public void onItemClick(int p) {
                songPlayer.handleItemClick(p, "");
            }

            @Override
            public void onFinished() {
            }
        }, "fav");
        recyclerView.setAdapter(adapter);

        // Unlike the downloads screen, no message text is set here, so the no-data layout shows
        // its own text.
        if (favorites.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            emptyView.removeAllViews();

            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.layout_err_nodata, null);

            // The retry button is hidden; the list is rebuilt only with the view.
            v.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);

            emptyView.addView(v);
        }

        setHasOptionsMenu(true);

        return layout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Filtering runs only while the search view is expanded.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        EventBusHelper.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album album) {
        // No null check is needed: adapter is set in onCreateView, which runs before onStart
        // registers the fragment.
        adapter.notifyDataSetChanged();
        EventBusHelper.getBus().removeStickyEvent(album);
    }
}
