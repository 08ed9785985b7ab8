/*
 * Supplies a RecyclerView with album rows, each a square cover loaded by Picasso, a bold name and
 * an optional artist line; a null entry in the list is drawn as a progress row instead. The
 * constructor stores the caller's list both as the shown list and as the unfiltered source, and
 * sizes covers once. getItemViewType, onCreateViewHolder and onBindViewHolder all branch on
 * whether an entry is null, and getItem and isLoadingItem let callers read the shown list. The
 * name filter scans the unfiltered source and swaps the shown list when it publishes.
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

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.R;
import com.eldenor.quran.model.Album;
import com.eldenor.quran.utils.ListHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter {

    /**
     * Shown list, read by every position-based method and replaced by the filter, so positions
     * refer to it rather than to allAlbums.
     */
    private ArrayList<Album> albums;
    /**
     * Unfiltered source that starts as the same object as albums, so until a filter publishes a
     * new list, changes the caller makes to that list show in both.
     */
    private ArrayList<Album> allAlbums;
    private int imageSize = 0;
    private Boolean hideArtist;
    private AlbumFilter filter;

    /**
     * View type codes: getItemViewType returns typeProgress for a null entry and typeItem
     * otherwise, and onCreateViewHolder inflates the matching layout.
     */
    private final int typeItem = 1;
    private final int typeProgress = 0;

    public AlbumAdapter(Context context, ArrayList<Album> albums, Boolean hideArtist) {
        this.albums = albums;
        this.hideArtist = hideArtist;
        this.allAlbums = albums;
        ListHelper listHelper = new ListHelper(context);
        imageSize = listHelper.getColumnWidth(2, 5);
    }

    @Override
    public int getItemViewType(int position) {
        return albums.get(position) != null ? typeItem : typeProgress;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == typeItem) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_albums, parent, false);
            return new AlbumViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_progressbar, parent, false);
            return new AlbumProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof AlbumViewHolder) {
            AlbumViewHolder holder = (AlbumViewHolder) viewHolder;
            // Cover width and height both come from imageSize, so every cover is square and the
            // same size.
            holder.coverImage.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
            holder.nameText.setText(albums.get(position).getName());
            holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.get().load(albums.get(position).getImage())
                .placeholder(R.drawable.placeholder_song).into(holder.coverImage);
            holder.nameText.setTypeface(holder.nameText.getTypeface(), Typeface.BOLD);

            // The artist line is made visible only when hideArtist is false. When hideArtist is
            // true, visibility is left as the layout or a recycled holder had it.
            if (!hideArtist) {
                holder.artistText.setVisibility(View.VISIBLE);
                holder.artistText.setText(albums.get(viewHolder.getAdapterPosition()).getArtist());
            }
        }
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row's id changes whenever filtering moves it.
        return position;
    }

    public void hideProgress() {
        // progressBar is static, so this hides the bar of whichever progress holder was created
        // last, across every AlbumAdapter.
        AlbumProgressViewHolder.progressBar.setVisibility(View.GONE);
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new AlbumFilter();
        }
        return filter;
    }

    public Album getItem(int position) {
        return albums.get(position);
    }

    public boolean isLoadingItem(int position) {
        return albums.get(position) == null;
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView artistText;
        RoundedImageView coverImage;

        AlbumViewHolder(View itemView) {
            super(itemView);

            artistText = (TextView) itemView.findViewById(R.id.tv_album_artist);
            nameText = (TextView) itemView.findViewById(R.id.tv_album_name);
            coverImage = (RoundedImageView) itemView.findViewById(R.id.iv_albums);
        }
    }

    private class AlbumFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<Album> filteredItems = new ArrayList<>();

                for (int i = 0, l = allAlbums.size(); i < l; i++) {
                    // The null loading row is not searched.
                    if (allAlbums.get(i) == null)
                        continue;
                    String nameAlbums = allAlbums.get(i).getName();
                    if (nameAlbums.toLowerCase().contains(constraint)) {
                        filteredItems.add(allAlbums.get(i));
                    }
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                // An empty constraint returns allAlbums itself, so after publishing, albums and
                // allAlbums are one list again and any null loading row is shown once more.
                synchronized (this) {
                    result.values = allAlbums;
                    result.count = allAlbums.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android's Filter runs performFiltering on a worker thread and this method on the UI
            // thread, where the list swap and refresh are made.
            albums = (ArrayList<Album>) results.values;
            notifyDataSetChanged();
        }
    }

    private static class AlbumProgressViewHolder extends RecyclerView.ViewHolder {
        private static ProgressBar progressBar;

        private AlbumProgressViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }
}
