/*
 * Shows songs as checkable rows and tracks which ones the user picked, keyed by song id.
 * selectedIds and selectedCount together hold the selection; row taps, checkbox taps and
 * setAllSelected change them, and taps also notify the ItemClickCallback, after which the host can
 * read getSelectedCount. getSelectedSongs turns the stored ids back into Song objects from the
 * current list.
 */
package com.eldenor.quran.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.R;
import com.eldenor.quran.callback.ItemClickCallback;
import com.eldenor.quran.model.Song;
import com.eldenor.quran.utils.ListHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SelectableSongsAdapter extends RecyclerView.Adapter {

    private ArrayList<Song> songs;
    private ListHelper imageUtils;
    /**
     * Holds ids, not positions, so a selection stays with the same song when positions change; the
     * order is the order in which songs were picked.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Kept in step with selectedIds by hand: each add or remove there changes it by one, and
     * setAllSelected resets both.
     */
    private int selectedCount = 0;
    /**
     * Called after each tap with 0, not the row's position, so it only signals that the selection
     * changed.
     */
    private ItemClickCallback listener;

    public SelectableSongsAdapter(Context context, ArrayList<Song> songs, ItemClickCallback itemClickCallback) {
        this.songs = songs;
        listener = itemClickCallback;
        imageUtils = new ListHelper(context);
    }

    @Override
    public int getItemCount() { return songs.size(); }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createSongViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Only one view type exists, so every holder is a SongViewHolder and the cast holds.
        bindSong((SongViewHolder) viewHolder, i);
    }

    public void bindSong (final SongViewHolder viewHolder, int i) {

        viewHolder.nameText.setText(songs.get(i).getTitle());
        viewHolder.durationText.setText(songs.get(i).getDuration());
        // getImage must hold a numeric string, since it is parsed as an int for the album art URI;
        // any other text throws NumberFormatException.
        Picasso.get().load(imageUtils.getAlbumArtUri(Integer.parseInt(songs.get(i).getImage())))
                .placeholder(R.drawable.placeholder_song)
                .into(viewHolder.thumbImage);
        viewHolder.categoryText.setText(songs.get(i).getCategoryName());
        // The box's state is set from selectedIds on every bind, because a recycled holder would
        // otherwise keep the check of the song it last showed.
        viewHolder.selectCheckBox.setChecked(selectedIds.contains(songs.get(viewHolder.getAdapterPosition()).getId()));
        // Tapping the row toggles the selection and redraws the row
        viewHolder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at tap time rather than the bound i, so the tap
                // applies to the song the holder shows now.
                if (selectedIds.contains(songs.get(viewHolder.getAdapterPosition()).getId())) {
                    selectedCount--;
                    selectedIds.remove(songs.get(viewHolder.getAdapterPosition()).getId());
                } else {
                    selectedCount++;
                    selectedIds.add(songs.get(viewHolder.getAdapterPosition()).getId());
                }
                // Rebinding this row resets the checkbox from selectedIds, since a row tap does
                // not toggle the box itself.
                notifyItemChanged(viewHolder.getAdapterPosition());
                listener.onItemClick(0);
            }
        });
        // The checkbox updates its own state, so only the selection is toggled
        viewHolder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedIds.contains(songs.get(viewHolder.getAdapterPosition()).getId())) {
                    selectedCount--;
                    selectedIds.remove(songs.get(viewHolder.getAdapterPosition()).getId());
                } else {
                    selectedCount++;
                    selectedIds.add(songs.get(viewHolder.getAdapterPosition()).getId());
                }
                listener.onItemClick(0);
            }
        });
    }

    /**
     * Selecting replaces the selection with every song id in list order; example: three songs a,
     * b, c give selectedCount 3 and ids a, b, c. Deselecting empties both. The whole list is
     * rebound so every checkbox reflects the change; the callback is not notified here.
     */
    public void setAllSelected(Boolean select) {
        if (select) {
            selectedCount = songs.size();
            selectedIds.clear();
            for (int i=0; i<songs.size(); i++)
                selectedIds.add(songs.get(i).getId());
        } else {
            selectedIds.clear();
            selectedCount = 0;
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) { return i; }

    public SongViewHolder createSongViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_selectable_songs, viewGroup, false);
        return new SongViewHolder(view);
    }

    class SongViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout selectLayout;
        TextView nameText, durationText, categoryText;
        CheckBox selectCheckBox;
        ImageView thumbImage;

        SongViewHolder(View itemView) {

            super(itemView);

            selectLayout = itemView.findViewById(R.id.ll_select);
            nameText = itemView.findViewById(R.id.tv_songlist_name);
            durationText = itemView.findViewById(R.id.tv_songlist_duration);
            categoryText = itemView.findViewById(R.id.tv_songlist_cat);
            selectCheckBox = itemView.findViewById(R.id.cb_select);
            thumbImage = itemView.findViewById(R.id.iv_songlist);
        }
    }

    public int getSelectedCount() { return selectedCount; }

    /**
     * Results follow selection order, not list order: picking c then a from a, b, c returns c, a.
     * Each id is compared with every song, so songs sharing an id are all returned, and ids of
     * songs no longer in the list are dropped.
     */
    public ArrayList<Song> getSelectedSongs() {
        ArrayList<Song> selectedSongs = new ArrayList<>();
        for (int i=0; i<selectedIds.size(); i++) {
            for (int j=0; j<songs.size(); j++) {
                if (selectedIds.get(i).equals(songs.get(j).getId()))
                    selectedSongs.add(songs.get(j));
            }
        }
        return selectedSongs;
    }
}
