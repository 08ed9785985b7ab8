/*
 * Lists the songs whose downloaded files sit in the app's external cache "temp" folder, and plays
 * them through the shared AppState player fields. onCreateView builds the views and starts
 * LoadSongsTask. The task clears the list, matches the folder's files against the download records
 * off the main thread, and then binds an OfflineSongAdapter. A tap goes through ListHelper to the
 * onPlay callback, which fills AppState when needed and sends ACTION_PLAY to PlayerService. The
 * search menu filters the adapter as the query changes, and a sticky Album bus event redraws the
 * rows while the fragment is started.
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
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.R;
import com.eldenor.quran.adapter.OfflineSongAdapter;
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

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadsFragment extends androidx.fragment.app.Fragment {

    private SearchView searchView;

    /**
     * emptyMessage is filled from resources in onCreateView and shown by updateEmptyState;
     * sourceTag is the value written to AppState.playlistType for this list.
     */
    private String emptyMessage = "",
            sourceTag = "download";

    /**
     * The same instance is handed to the adapter and copied into AppState.playlist, so it is
     * created once and only cleared and refilled afterwards.
     */
    private ArrayList<Song> songs;
    private DatabaseHelper songDatabase;
    private ListHelper songPlayer;

    private RecyclerView recyclerView;
    private FrameLayout emptyView;
    private CircularProgressBar progressBar;
    private OfflineSongAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        songDatabase = new DatabaseHelper(getActivity());
        // isOnline is set false for this list, whose urls are the local file paths written in
        // loadDownloadedSongs.
        songPlayer = new ListHelper(getActivity(), new SongPlayCallback() {
            @Override
            public void onPlay(int position, String type) {
                AppState.isOnline = false;

                // The shared playlist is replaced when it holds other songs. Taps within
                // this list keep it and move only playPosition; playlistChanged flags the swap.
                if (!AppState.playlistType.equals(sourceTag) || !AppState.playlist.equals(songs)) {
                    AppState.playlist.clear();
                    AppState.playlist.addAll(songs);
                    AppState.playlistType = sourceTag;
                    AppState.playlistChanged = true;
                }
                // playPosition is set on every tap, and indexes into songs, which matches the
                // playlist after the copy above.
                AppState.playPosition = position;

                // The Intent carries only the action; the list and position are left in AppState,
                // so they must be set before the service starts.
                Intent playSong = new Intent(getActivity(), PlayerService.class);
                playSong.setAction("action.ACTION_PLAY");
                getActivity().startService(playSong);
            }
        });
        emptyMessage = getString(R.string.err_no_songs_found);

        // Created before the task runs, because onPreExecute clears it and setupAdapter passes
        // this same list to the adapter.
        songs = new ArrayList<>();

        progressBar = layout.findViewById(R.id.pb_song_by_cat);

        emptyView = layout.findViewById(R.id.fl_empty);

        recyclerView = layout.findViewById(R.id.rv_song_by_cat);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // execute runs onPreExecute at once on this thread, hiding both views and showing the
        // progress bar before the layout is returned.
        new LoadSongsTask().execute();
        setHasOptionsMenu(true);

        return layout;
    }

    /**
     * A file belongs to a song when its name is the song's tempId, the name its download saved it
     * under. The first matching record wins, so each file adds at most one song. If the folder is
     * missing or unreadable, listFiles returns null and the list stays empty.
     */
    private void loadDownloadedSongs() {
        // load the downloaded songs found in the temp cache folder
        try {
            // Files are the outer loop and records the inner one, so the resulting order follows
            // listFiles, not the database.
            ArrayList<Song> offlineSongArray = songDatabase.getDownloads();
            // getExternalCacheDir can return null when external storage is unavailable; the
            // resulting exception is caught below and the list stays empty.
            File file = new File(getActivity().getExternalCacheDir().getAbsolutePath() + File.separator + "temp");
            File files[] = file.listFiles();

            if (files != null) {
                for (File file1 : files) {
                    for (int k = 0; k < offlineSongArray.size(); k++) {
                        if (file1.getName().equals(offlineSongArray.get(k).getTempId())) {
                            // if offline file matches with downloaded song then add to song list to load in recycler view...
                            Song song = offlineSongArray.get(k);
                            // The record's url is overwritten with the file's path, and this is
                            // the value the adapter and playlist then carry.
                            song.setUrl(file1.getAbsolutePath());

                            songs.add(song);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception part way through keeps whatever songs were added before it.
            e.printStackTrace();
        }
    }

    private void setupAdapter() {
        adapter = new OfflineSongAdapter(getActivity(), songs, new ItemClickCallback() {
            @Override
            public void onItemClick(int p) {
                // The position goes to ListHelper, which was built with the onPlay callback above.
                songPlayer.handleItemClick(p, "");
            }

            @Override
            public void onFinished() {
            }
        }, "downloads");
        recyclerView.setAdapter(adapter);

        updateEmptyState();
    }

    /**
     * On empty, the no-data layout is rebuilt on each call; removeAllViews first keeps repeated
     * calls from stacking copies.
     */
    public void updateEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();

            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.layout_err_nodata, null);

            TextView emptyMsg = v.findViewById(R.id.tv_empty_msg);
            emptyMsg.setText(emptyMessage);

            // The retry button is hidden, so the list is reloaded only when LoadSongsTask runs
            // again.
            v.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);

            emptyView.addView(v);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items the host already put in the menu, so only the search item
        // remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false lets SearchView run its default submit handling.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // adapter is null until LoadSongsTask finishes, so typing before then is ignored;
            // filtering also only happens while the search view is expanded.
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
        // Registered here and unregistered in onStop, so events arrive only while the fragment is
        // started.
        EventBusHelper.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Being sticky, an Album posted while stopped is delivered on the next register; removing it
     * afterwards stops it from being delivered again. Its value is not read, only used as a redraw
     * signal.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEquilizerChange(Album album) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        EventBusHelper.getBus().removeStickyEvent(album);
    }

    class LoadSongsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Clearing before the scan keeps a repeated run from adding each song twice.
            songs.clear();

            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);

            progressBar.setVisibility(View.VISIBLE);

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The file scan runs off the main thread; the null result is unused by onPostExecute.
            loadDownloadedSongs();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // setupAdapter passes getActivity() into the adapter, so binding is skipped when it returns
            // null. The progress bar then stays visible.
            if (getActivity() != null) {
                // setup adapter
                setupAdapter();

                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
