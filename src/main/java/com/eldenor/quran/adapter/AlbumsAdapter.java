/*
 * Feeds a RecyclerView of playlists, each shown as a square cover image loaded with Picasso and a
 * bold name, followed by one progress row at the end. Two list references are kept: allAlbums
 * holds the list passed in, while albums is what the rows show, and the nested filter swaps albums
 * for a name-matched subset or back to the full list. Callers hide the trailing progress bar
 * through hideProgress, and read the album under a tapped row with getAlbum.
 */
package com.eldenor.quran.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.R;
import com.eldenor.quran.model.Playlist2;
import com.eldenor.quran.utils.ListHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AlbumsAdapter extends RecyclerView.Adapter {

    /**
     * Both start as the same list; allAlbums is never reassigned, so every filter pass searches
     * the full set, while albums is replaced by each published filter result.
     */
    private ArrayList<Playlist2> allAlbums, albums;
    /**
     * View type 1 marks album rows and 0 marks the progress row; thumbSize is the cover's side
     * length, computed once in the constructor.
     */
    private int thumbSize = 0, itemViewType = 1, progressViewType =0;
    /**
     * Created lazily by getFilter and reused afterwards.
     */
    private AlbumFilter filter;

    public AlbumsAdapter(Context context, ArrayList<Playlist2> albums) {

        this.albums = albums;
        allAlbums = albums;
        ListHelper listHelper = new ListHelper(context);
        thumbSize = listHelper.getColumnWidth(2, 5);
    }

    // One extra row at the end holds the progress bar
    @Override
    public int getItemCount() { return albums.size() + 1; }

    @Override
    public int getItemViewType(int position) {
        // Example: with three albums there are four rows, and position 3 is the footer, so it gets
        // the progress type.
        return isFooter(position)?progressViewType:itemViewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        if (i == itemViewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_albums, viewGroup, false);
            return new AlbumViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_progressbar, viewGroup, false);
            return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        // Album rows get a fixed square cover of thumbSize on both sides, replacing the layout's
        // own parameters, and CENTER_CROP fills that square. When the list is empty the footer is
        // the only row, so its spinner is hidden.
        if (viewHolder instanceof AlbumViewHolder) {
            ((AlbumViewHolder) viewHolder).coverImage.setLayoutParams(new RelativeLayout.LayoutParams(thumbSize, thumbSize));
            ((AlbumViewHolder) viewHolder).nameText.setText(albums.get(i).getName());
            ((AlbumViewHolder) viewHolder).coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.get().load(albums.get(i).getImage())
                    .placeholder(R.drawable.placeholder_song)
                    .into(((AlbumViewHolder) viewHolder).coverImage);
            ((AlbumViewHolder) viewHolder).nameText.setTypeface(((AlbumViewHolder) viewHolder).nameText.getTypeface(), Typeface.BOLD);
        } else if (getItemCount() == 1) {
            ProgressViewHolder.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int i) { return i; }

    /**
     * Only the position just past the last album is the footer; it has no album, so getAlbum must
     * not be called with it.
     */
    public boolean isFooter(int i) {
        return (i == albums.size());
    }

    public void hideProgress() {
        // progressBar is static, so this reaches the bar of the most recently created progress
        // holder without needing a holder.
        ProgressViewHolder.progressBar.setVisibility(View.GONE);
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new AlbumFilter();
        }
        return filter;
    }

    private class AlbumFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            // Matching is a case-insensitive substring test: the query "ab" matches a name such as
            // "Arabic".
            charSequence = charSequence.toString().toLowerCase();
            FilterResults t = new FilterResults();
            // An empty query yields the full list rather than an empty result.
            if (charSequence.toString().length() > 0) {
                ArrayList<Playlist2> filteredItems = new ArrayList<>();

                for (int i = 0, l = allAlbums.size(); i < l; i++) {
                    if (allAlbums.get(i).getName().toLowerCase().contains(charSequence))
                        filteredItems.add(allAlbums.get(i));
                }

                t.count = filteredItems.size();
                t.values = filteredItems;
            } else {
                synchronized (this) {
                    t.values = allAlbums;
                    t.count = allAlbums.size();
                }
            }
            return t;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread after performFiltering, which Filter runs on a worker
            // thread; the cast holds because both branches store an ArrayList of Playlist2.
            albums = (ArrayList<Playlist2>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * The index refers to the currently shown, possibly filtered, list, not to allAlbums.
     */
    public Playlist2 getAlbum(int i) {
        return albums.get(i);
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {

        /**
         * Static, so every progress holder writes the same field; each new holder overwrites it
         * with its own bar.
         */
        private static ProgressBar progressBar;

        private ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView coverImage;
        TextView nameText;

        AlbumViewHolder(View itemView) {

            super(itemView);

            nameText = itemView.findViewById(R.id.tv_album_name);
            coverImage = itemView.findViewById(R.id.iv_albums);
        }
    }
}
