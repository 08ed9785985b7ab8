/*
 * Shows the user's playlists from the local database as a two-column grid, lets the user add one
 * through a dialog, and opens SongByOFFPlaylistActivity for the tapped playlist. The fragment owns
 * one ArrayList that the adapter also holds. Each refresh therefore clears and refills that same
 * list from DatabaseHelper and notifies the adapter, rather than replacing the list. Refreshes
 * happen on every resume after the first, whenever the fragment becomes visible, and after a
 * playlist is created. The empty message is shown or hidden from the list's size.
 */
package com.eldenor.quran.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.R;
import com.eldenor.quran.adapter.PlaylistAdapter;
import com.eldenor.quran.callback.ItemClickCallback;
import com.eldenor.quran.callback.SongPlayCallback;
import com.eldenor.quran.model.Playlist;
import com.eldenor.quran.mp3player.SongByOFFPlaylistActivity;
import com.eldenor.quran.utils.DatabaseHelper;
import com.eldenor.quran.utils.ListHelper;

import java.util.ArrayList;

public class PlaylistFragment extends Fragment {

    /**
     * The position argument is unused.
     */
    public static PlaylistFragment newInstance(int position) {
        return new PlaylistFragment();
    }

    private RecyclerView playlistList;
    private com.eldenor.quran.adapter.PlaylistAdapter adapter;
    private ArrayList<Playlist> playlists;
    private FrameLayout emptyContainer;
    private DatabaseHelper playlistRepository;
    private Button addButton;
    /**
     * False until the first onResume, which directly follows onCreateView's own load.
     */
    private Boolean loaded = false;
    private ListHelper clickHandler;
    private SearchView searchView;

    @Override
    public void onResume() {

        // The first resume only marks the fragment loaded, because onCreateView has just read the
        // database; later resumes reload the list to pick up changes.
        if (loaded && adapter != null) {
            playlists.clear();
            playlists.addAll(playlistRepository.getPlaylists(false));
            adapter.notifyDataSetChanged();
        }else {
            loaded = true;
        }

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_playlist, container, false);

        // Created first because the initial load, the add dialog and later refreshes all go
        // through it.
        playlistRepository = new DatabaseHelper(getActivity());

        clickHandler = new ListHelper(getActivity(), new SongPlayCallback() {
            @Override
            public void onPlay(int pos, String type) {
                Intent intent = new Intent(getActivity(), SongByOFFPlaylistActivity.class);
                // The whole Playlist object at that adapter position is passed as the item extra.
                intent.putExtra("item", adapter.getPlaylist(pos));
                startActivity(intent);
            }
        });

        // This list instance is handed to the adapter below and must stay the same object, or the
        // later in-place refreshes would not reach the adapter.
        playlists = new ArrayList<>();
        playlists.addAll(playlistRepository.getPlaylists(false));

        // UIs
        addButton = (Button) rootView.findViewById(R.id.button_add_myplaylist);
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        playlistList = (RecyclerView) rootView.findViewById(R.id.rv_myplaylist);

        // Initialize Views
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        playlistList.setLayoutManager(layoutManager);
        playlistList.setItemAnimator(new DefaultItemAnimator());
        playlistList.setHasFixedSize(true);
        // Nested scrolling is off, so the grid does not take part in a parent's nested scroll.
        playlistList.setNestedScrollingEnabled(false);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPlaylistDialog();
            }
        });

        // onFinished re-checks the empty state when the adapter reports it; taps are handed to
        // clickHandler with an empty type.
        adapter = new PlaylistAdapter(getActivity(), playlists, new ItemClickCallback() {
            @Override
            public void onFinished() {
                updateEmptyState();
            }

            @Override
            public void onItemClick(int pos) {
                clickHandler.handleItemClick(pos, "");
            }
        }, false);

        playlistList.setAdapter(adapter);

        updateEmptyState();

        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Uses the size of the shared list. When the list is empty, it rebuilds the no-data view on
     * each call, clearing the container first so views do not pile up, and hides the retry button.
     */
    private void updateEmptyState() {
        if (playlists.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            playlistList.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            playlistList.setVisibility(View.GONE);
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View empty = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView textEmpty = (TextView) empty.findViewById(R.id.tv_empty_msg);
            textEmpty.setText(getString(R.string.err_no_playlist_found));
            empty.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(empty);
        }
    }

    private void showAddPlaylistDialog() {

        //Show keyboard
        final InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);

        final EditText nameDialog = (EditText) dialog.findViewById(R.id.et_dialog_addplay);
        ImageView closeDialog = (ImageView) dialog.findViewById(R.id.iv_addplay_close);
        Button addDialog = (Button) dialog.findViewById(R.id.button_addplay_add);

        addDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blank or whitespace-only names are ignored and the dialog stays open. A valid
                // name is passed to createPlaylist untrimmed, so "  Mix " goes in with its spaces.
                if (!nameDialog.getText().toString().trim().isEmpty()) {

                    playlists.clear();
                    // The collection returned by createPlaylist replaces the shared list's
                    // contents in place, so the notify below shows the new playlist.
                    playlists.addAll(playlistRepository.createPlaylist(nameDialog.getText().toString(), false));

                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                    dialog.dismiss();
                }
            }
        });
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The transparent background and DialogAnimation style are set before show(); after show()
        // the window is sized to the parent's width and its content's height.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // The Handler belongs to the calling main thread, so the posted focus and keyboard request
        // runs after this method has returned and the dialog is showing.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                nameDialog.requestFocus();
                imm.showSoftInput(nameDialog, 0);
            }
        });
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Filters only while the search view is expanded; searchView is assigned before this
            // listener is attached.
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // adapter is null before onCreateView, so an early visible hint does nothing; after that,
        // each time the fragment is shown the list is reloaded from the database.
        if (isVisibleToUser && adapter != null) {
            playlists.clear();
            playlists.addAll(playlistRepository.getPlaylists(false));
            adapter.notifyDataSetChanged();
        }

        super.setUserVisibleHint(isVisibleToUser);
    }
}
