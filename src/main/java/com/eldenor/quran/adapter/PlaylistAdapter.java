/*
 * Lists saved playlists as rows, each with a title and a four-image collage. The images are loaded
 * either from remote image strings or from album art looked up by a numeric id. A row click goes
 * to the ItemClickCallback with the row's current adapter position. The menu button opens a popup
 * whose option deletes the playlist from DatabaseHelper and from both in-memory lists, then calls
 * onFinished once nothing is left. playlists is the displayed list and allPlaylists the unfiltered
 * one, and the filter swaps the displayed list by case-insensitive name match.
 */
package com.eldenor.quran.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.R;
import com.eldenor.quran.callback.ItemClickCallback;
import com.eldenor.quran.model.Playlist;
import com.eldenor.quran.utils.DatabaseHelper;
import com.eldenor.quran.utils.ListHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter {

    private int imageSize = 0;

    private Context context;
    private ItemClickCallback listener;
    /**
     * Decides how bindPlaylist reads the cover strings, and is also passed to deletePlaylist.
     */
    private Boolean remoteImages;

    private ArrayList<Playlist> playlists;
    private ArrayList<Playlist> allPlaylists;
    private PlaylistFilter filter;
    private DatabaseHelper playlistDb;
    private ListHelper dimensions;

    public PlaylistAdapter(Context context, ArrayList<Playlist> playlists, ItemClickCallback listener, Boolean remoteImages) {
        this.playlists = playlists;
        this.allPlaylists = playlists;
        this.context = context;
        this.remoteImages = remoteImages;
        this.listener = listener;
        this.playlistDb = new DatabaseHelper(context);
        this.dimensions = new ListHelper(context);

        // Row height comes from getColumnWidth(2, 5) once here, and bindPlaylist applies it to
        // each row's container.
        imageSize = dimensions.getColumnWidth(2, 5);
    }

    /**
     * id is the adapter position at click time, not a database id; the database id is read from
     * the playlist at that position.
     */
    private void showPopupMenu(ImageView v, final int id) {
        PopupMenu popupMenu = new PopupMenu(context, v);
        popupMenu.getMenuInflater().inflate(R.menu.popup_playlist, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.popup_option_playlist) {
                    // The database row is deleted first. The item then leaves the displayed list,
                    // and the removed object is also taken out of the unfiltered list, so a
                    // filtered view still deletes the right playlist.
                    playlistDb.deletePlaylist(playlists.get(id).getId(), remoteImages);
                    allPlaylists.remove(playlists.remove(id));
                    // notifyItemRemoved animates only that row instead of redrawing the whole
                    // list.
                    notifyItemRemoved(id);
                    Toast.makeText(
                            context,
                            context.getString(R.string.remove_playlist),
                            Toast.LENGTH_SHORT)
                            .show();
                    // When the displayed list becomes empty, the caller is told through
                    // onFinished.
                    if (playlists.size() == 0)
                        listener.onFinished();
                }

                // Returning true marks the menu click as handled, whichever item was chosen.
                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPlaylistViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPlaylist((PlaylistViewHolder) holder, position);
    }

    public void bindPlaylist(final PlaylistViewHolder holder, int position) {
        holder.title.setText(playlists.get(position).getName());

        // Each playlist must carry at least four image strings. cover1 gets index 3 and cover4
        // gets index 0, so the order of the collage is reversed from the list.
        if (remoteImages) {
            Picasso.get().load(playlists.get(position).getImages().get(3))
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.cover1);
            Picasso.get().load(playlists.get(position).getImages().get(2))
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.cover2);
            Picasso.get().load(playlists.get(position).getImages().get(1))
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.cover3);
            Picasso.get().load(playlists.get(position).getImages().get(0))
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.cover4);
        } else {
            // In local mode each string is parsed as an int and turned into an album art Uri by
            // ListHelper; a non-numeric string throws NumberFormatException here.
            Picasso.get().load(dimensions.getAlbumArtUri(Integer.parseInt(playlists.get(position).getImages().get(3))))
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.cover1);
            Picasso.get().load(dimensions.getAlbumArtUri(Integer.parseInt(playlists.get(position).getImages().get(2))))
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.cover2);
            Picasso.get().load(dimensions.getAlbumArtUri(Integer.parseInt(playlists.get(position).getImages().get(1))))
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.cover3);
            Picasso.get().load(dimensions.getAlbumArtUri(Integer.parseInt(playlists.get(position).getImages().get(0))))
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.cover4);
        }

        // Width fills the parent and height is the precomputed imageSize, so every row has the
        // same height.
        LinearLayout.LayoutParams param4 =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        imageSize);
        holder.container.setLayoutParams(param4);

        holder.container.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so a row shifted by earlier
                        // deletions reports its current index. NO_POSITION means the holder has no
                        // current position in the adapter, so the click is dropped.
                        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        listener.onItemClick(holder.getAdapterPosition());
                    }
                });

        holder.moreButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Same guard as the row click, because the popup's delete indexes
                        // playlists with this position.
                        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        // Create a PopupMenu, giving it the clicked image as an
                        // anchor
                        showPopupMenu(holder.moreButton, holder.getAdapterPosition());
                    }
                });
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so an item's id changes when rows before it are removed.
        return position;
    }

    class PlaylistViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView title;
        ImageView moreButton, cover1, cover2, cover3, cover4;

        PlaylistViewHolder(View v) {
            super(v);

            container = v.findViewById(R.id.rl_myplaylist);
            title = v.findViewById(R.id.tv_myplaylist);
            moreButton = v.findViewById(R.id.iv_more_myplaylist);
            cover1 = v.findViewById(R.id.iv_myplaylist1);
            cover2 = v.findViewById(R.id.iv_myplaylist2);
            cover3 = v.findViewById(R.id.iv_myplaylist3);
            cover4 = v.findViewById(R.id.iv_myplaylist4);
        }
    }

    /**
     * Inflates the same layout for every viewType, because this adapter has a single row type.
     */
    public PlaylistViewHolder createPlaylistViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_my_playlist, parent, false);
        return new PlaylistViewHolder(v);
    }

    /**
     * Created on first use and reused afterwards.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new PlaylistFilter();
        }

        return filter;
    }

    private class PlaylistFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query and names are lowercased, so "Rock" matches "rock mix". An empty query
            // returns the allPlaylists object itself, not a copy.
            constraint = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            if (constraint.toString().length() > 0) {
                ArrayList<Playlist> newItems = new ArrayList<>();
                for (int a = 0, n = allPlaylists.size(); a < n; a++) {
                    if (allPlaylists.get(a).getName().toLowerCase().contains(constraint))
                        newItems.add(allPlaylists.get(a));
                }

                results.count = newItems.size();
                results.values = newItems;
            } else {
                synchronized (this) {
                    results.values = allPlaylists;
                    results.count = allPlaylists.size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the displayed list is replaced, which leaves allPlaylists intact for the next
            // query.
            playlists = (ArrayList<Playlist>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Reads from the displayed list, so i is a position in the filtered view.
     */
    public Playlist getPlaylist(int i) {
        return playlists.get(i);
    }

}
