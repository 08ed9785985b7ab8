/*
 * Shows recently played songs from the local database in a vertical list. On tap, it hands that
 * list to the shared now-playing state in AppState and starts PlayerService with a play action. A
 * background task fills the list once per view creation, and the adapter is built only after it
 * finishes, on the main thread. While the fragment is started it listens for sticky Album events
 * on the event bus and redraws its rows when one arrives.
 */
package com.eldenor.quran.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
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

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecentSongsFragment extends Fragment {

    private ListHelper clickHandler;
    private RecyclerView recentList;
    private SongAdapter adapter;
    private ArrayList<Song> recentSongs;
    private DatabaseHelper songRepository;
    private FrameLayout emptyContainer;
    /**
     * Identifies this loaded list as the source of the now-playing queue.
     */
    private String sourceKey;
    private SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recent_songs, container, false);

        setHasOptionsMenu(true);
        songRepository = new DatabaseHelper(getActivity());

        clickHandler = new ListHelper(getActivity(), new SongPlayCallback() {
            @Override
            public void onPlay(int pos, String type) {
                AppState.isOnline = true;

                AppState.playRequested = true;

                // Compare by sourceKey to see if this list is the same as the one already playing.
                if (!AppState.playlistType.equals(sourceKey)) {
                    // If source is new, set NowPlaying to this list.
                    AppState.playlist.clear();
                    // The songs are copied into the shared queue, so later changes to recentSongs
                    // leave the queue as it is; playlistChanged is set only when the queue was
                    // replaced.
                    AppState.playlist.addAll(recentSongs);
                    AppState.playlistType = sourceKey;
                    AppState.playlistChanged = true;
                }

                // The position indexes AppState.playlist, which matches recentSongs only
                // because it was copied from this list.
                AppState.playPosition = pos;
                // The service is started only after the queue and playPosition are in place.
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });

        recentSongs = new ArrayList<>();
        // Each view creation makes a new list, so the key, "recent" followed by that list's
        // identity hash, usually differs from any earlier instance. A queue built from an earlier
        // instance is then replaced on the next tap.
        sourceKey = "recent" + System.identityHashCode(recentSongs);

        //Initialize UIs
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        recentList = (RecyclerView) rootView.findViewById(R.id.rv_recent);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recentList.setLayoutManager(linearLayoutManager);
        recentList.setItemAnimator(new DefaultItemAnimator());
        recentList.setHasFixedSize(true);
        recentList.setNestedScrollingEnabled(false);

        // Fills recentSongs off the main thread and binds it to a new adapter afterwards; execute
        // passes new String[0], so the cast in doInBackground holds.
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                return loadInBackground((String[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                onLoaded((String) o);
            }

            protected String loadInBackground(String... params) {

                // Appends the recent songs queried with AppState.recentLimit; the list is not yet
                // attached to any adapter while this runs.
                recentSongs.addAll(songRepository.getRecents(true, AppState.recentLimit));

                return null;
            }

            protected void onLoaded(String result) {
                //Update UI
                if (getActivity() != null) {

                    adapter = new SongAdapter(getActivity(), recentSongs, new ItemClickCallback() {

                        @Override
                        public void onItemClick(int pos) {
                            clickHandler.handleItemClick(pos, "");
                        }

                        @Override
                        public void onFinished() {

                        }
                    }, "online");

                    recentList.setAdapter(adapter);
                    updateEmptyState();
                }
                super.onPostExecute(result);
            }
        }.execute(new String[0]);

        return rootView;
    }

    /**
     * Decides from the size of recentSongs. The no-data view keeps its layout's own text because
     * no message is set, and the container is cleared first so repeated calls do not stack views.
     */
    public void updateEmptyState() {
        if (recentSongs.size() > 0) {
            recentList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recentList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View empty = inflater.inflate(R.layout.layout_err_nodata, null);
            empty.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(empty);
        }
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Filters only while the search view is expanded and after the load has created the
            // adapter.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu, so only the items from menu_search remain.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop(), so events arrive only between those two calls.
        EventBusHelper.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Because the subscription is sticky, an Album posted before registration is delivered as soon
     * as onStart registers. Removing it afterwards stops the same event from being delivered again
     * on the next start. The album itself is used only for that removal.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album album) {
        // The adapter may not exist yet if the event arrives before the load finishes; redrawing
        // every row is the only reaction.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        EventBusHelper.getBus().removeStickyEvent(album);
    }
}
