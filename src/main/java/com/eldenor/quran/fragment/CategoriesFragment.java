/*
 * Lists the artists found in the device's media store as a three-column grid and opens
 * SongByOfflineActivity for the tapped one. Loading is lazy: setUserVisibleHint starts
 * ArtistLoadTask when the fragment is shown after its views exist. The task queries the media
 * store on a background thread only when AppState.offlineArtists is empty. Back on the main thread
 * it builds the adapter over that shared list once, then switches between the grid and an empty
 * message. The search box filters the adapter while it is expanded.
 */
package com.eldenor.quran.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.R;
import com.eldenor.quran.adapter.CategoryAdapter;
import com.eldenor.quran.callback.SongPlayCallback;
import com.eldenor.quran.model.Artist;
import com.eldenor.quran.mp3player.SongByOfflineActivity;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.ListHelper;
import com.eldenor.quran.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class CategoriesFragment extends Fragment {

    /**
     * The position argument is not used; each call returns a new fragment with no arguments.
     */
    public static CategoriesFragment newInstance(int position) {
        return new CategoriesFragment();
    }


    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    private String emptyMessage = "";
    private CategoryAdapter adapter;
    private RecyclerView artistList;
    private ListHelper clickHandler;
    private SearchView searchView;
    /**
     * Set only when setupAdapter creates the adapter, so until the first load finishes every
     * visible hint starts another ArtistLoadTask.
     */
    private Boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        // The type argument is ignored. The artist is looked up by adapter position, so the position
        // has to index the adapter's current items.
        clickHandler = new ListHelper(getActivity(), new SongPlayCallback() {
            @Override
            public void onPlay(int pos, String type) {
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                // The type extra is the localized artist label, while id and name come from the
                // tapped adapter item.
                intent.putExtra("type", getString(R.string.artist));
                intent.putExtra("id", adapter.getItem(pos).getId());
                intent.putExtra("name", adapter.getItem(pos).getName());
                startActivity(intent);
            }
        });

        emptyMessage = getString(R.string.err_no_artist_found);

        //Initialize UIs
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_cat);
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        artistList = (RecyclerView) rootView.findViewById(R.id.rv_cat);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        artistList.setLayoutManager(gridLayoutManager);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);
        artistList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clickHandler.handleItemClick(position, "");
            }
        }));

        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Decides from the shared AppState.offlineArtists list, not from the adapter.
     */
    public void updateEmptyState() {
        if (AppState.offlineArtists.size() > 0) {
            artistList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            artistList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from stacking several no-data views in the
            // container.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View empty = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView textEmpty = (TextView) empty.findViewById(R.id.tv_empty_msg);
            textEmpty.setText(emptyMessage);
            // Hides the retry button, leaving only the message.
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
            // Filters only while the search view is expanded; adapter stays null until the first
            // load finishes, and searchView is assigned in onCreateOptionsMenu before this
            // listener is attached. Returning true reports the change as handled.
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
    }

    class ArtistLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute is called with new String[0], so the cast to String[] holds; the result is
            // always null and is ignored afterwards.
            return loadArtistsInBackground((String[]) objects);
        }

        protected String loadArtistsInBackground(String... params) {

            // Skips the query when the shared list already has entries, so a second task or
            // another instance of this fragment does not append duplicates.
            if (AppState.offlineArtists.size() == 0) {
                loadArtists();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            onArtistsLoaded((String) o);
        }

        /**
         * Runs on the main thread; the getActivity check skips building the adapter and touching
         * views once the fragment is detached.
         */
        protected void onArtistsLoaded(String result) {
            //Update UI
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            // Hides both content views and shows the spinner before the background query starts;
            // onArtistsLoaded hides the spinner again.
            emptyContainer.setVisibility(View.GONE);
            artistList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // artistList is null until onCreateView runs, so a hint that arrives earlier starts no
        // load.
        if (isVisibleToUser && artistList != null) {
            //loading fragment for the first time
            if (!loaded) {
                (new ArtistLoadTask()).execute(new String[0]);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void setupAdapter() {

        // The adapter wraps the shared list itself, so it is created only once; later calls only
        // refresh the empty state.
        if (adapter == null) {
            adapter = new CategoryAdapter(getActivity(), AppState.offlineArtists);
            artistList.setAdapter(adapter);
            loaded = true;
        }

        updateEmptyState();
    }

    private void loadArtists() {
        try {
            Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST};

            // Runs on the task's background thread; the projection limits each row to the artist
            // id and name columns.
            Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Reads the numeric id as a long and stores it as text, so 42 becomes "42".
                    String artistId = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Artists._ID)));
                    String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));

                    // Appends to the static shared list that the adapter later wraps.
                    AppState.offlineArtists.add(new Artist(artistId, artistName, "null", "null"));

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
