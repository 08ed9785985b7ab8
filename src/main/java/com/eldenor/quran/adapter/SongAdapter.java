/*
 * Lists songs in a RecyclerView, with a null entry drawn as a progress row, and lets each row
 * start playback or open a menu of song actions. Two lists are kept: songs is what the rows show
 * and allSongs is the unfiltered source. Both start as the caller's list, the title filter swaps
 * songs, and a click reports the song's index in allSongs. Binding reads shared AppState to mark
 * the playing song with an equalizer and to hide download controls. Depending on source, the menu
 * queues, shares, downloads, searches YouTube, or adds to or removes from a playlist.
 */
package com.eldenor.quran.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.R;
import com.eldenor.quran.callback.ItemClickCallback;
import com.eldenor.quran.model.Playlist;
import com.eldenor.quran.model.Song;
import com.eldenor.quran.mp3player.PlayerService;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.Constant;
import com.eldenor.quran.utils.DatabaseHelper;
import com.eldenor.quran.utils.EventBusHelper;
import com.eldenor.quran.utils.ListHelper;
import com.squareup.picasso.Picasso;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;

public class SongAdapter extends RecyclerView.Adapter {

    private ArrayList<Song> songs;
    private ArrayList<Song> allSongs;
    private Context context;
    /**
     * Caller-supplied tag; the value "playlist" turns the add item into a remove that deletes from
     * the store and from the shown list.
     */
    private String source;
    /**
     * onItemClick gets an index into allSongs, and onFinished fires when a playlist removal
     * empties the shown list.
     */
    private ItemClickCallback listener;
    private ListHelper mediaHelper;
    private DatabaseHelper playlistStore;
    private SongFilter songFilter;

    /**
     * View type codes; null entries map to typeProgress and get the progress layout.
     */
    private final int typeItem = 1;
    private final int typeProgress = 0;

    public SongAdapter(Context context, ArrayList<Song> songs, ItemClickCallback listener, String source) {
        this.songs = songs;
        this.allSongs = songs;
        this.context = context;
        this.source = source;
        this.listener = listener;
        mediaHelper = new ListHelper(context);
        // Both helpers are built once per adapter from the constructor's context and reused by
        // binding and the menu.
        playlistStore = new DatabaseHelper(context);
    }

    @Override
    public int getItemViewType(int position) {
        return songs.get(position) != null ? typeItem : typeProgress;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == typeItem) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_recent_songs, parent, false);
            return new SongViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_progressbar, parent, false);
            return new SongProgressViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof SongViewHolder) {
            SongViewHolder holder = (SongViewHolder) viewHolder;
            // Views and downloads arrive as strings and are parsed to double; a value that is not
            // a number throws NumberFormatException during bind.
            holder.viewsText.setText(mediaHelper.formatCount(Double.parseDouble(songs.get(position).getViews())));
            holder.downloadsText.setText(mediaHelper.formatCount(Double.parseDouble(songs.get(position).getDownloads())));
            holder.nameText.setText(songs.get(position).getTitle());
            holder.durationText.setText(songs.get(position).getDuration());
            Picasso.get().load(songs.get(position).getImage())
                .placeholder(R.drawable.placeholder_song).into(holder.coverImage);
            holder.avgRateText.setTypeface(holder.avgRateText.getTypeface(), Typeface.BOLD);
            holder.avgRateText.setText(songs.get(position).getAvgRate());
            // The same avgRate string is shown as text and parsed to float for the stars, e.g.
            // "3.5" sets rating 3.5f.
            holder.ratingBar.setRating(Float.parseFloat(songs.get(position).getAvgRate()));

            // While playing, AppState.playlist must hold an entry at AppState.playPosition. That
            // entry's id decides which row shows the equalizer in place of its cover.
            if (PlayerService.isPlaying() && AppState.playlist.get(AppState.playPosition).getId()
                .equals(songs.get(position).getId())) {

                holder.coverImage.setVisibility(View.GONE);
                holder.equalizer.setVisibility(View.VISIBLE);
                // Both branches set cover visibility, equalizer visibility and animation, so a
                // recycled holder never keeps the playing look of its earlier row.
                holder.equalizer.animateBars();
            } else {
                holder.coverImage.setVisibility(View.VISIBLE);
                holder.equalizer.setVisibility(View.GONE);
                holder.equalizer.stopBars();
            }

            // Rows show the category name when one is set and fall back to the artist otherwise.
            if (songs.get(position).getCategoryName() != null) {
                holder.categoryText.setText(songs.get(position).getCategoryName());
            } else {
                holder.categoryText.setText(songs.get(position).getArtist());
            }

            // The listener reads the holder's current adapter position at click time, since the
            // bound position can be stale after inserts or removals.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skips clicks while the holder has no position or the position lies past the
                    // end of the shown list, e.g. after the filter shrank it.
                    if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION && songs.size() > viewHolder.getAdapterPosition()) {
                        // Converts to an index in allSongs by id, so with a filter showing only
                        // two songs, clicking one stored at allSongs index 7 passes 7.
                        listener.onItemClick(indexOfSong(songs.get(viewHolder.getAdapterPosition()).getId()));
                    }
                }
            });

            holder.optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    showPopupMenu(holder.optionButton, viewHolder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when filtering or removal moves rows.
        return position;
    }

    /**
     * Scans allSongs from the front and returns the first index whose id equals song_id; when none
     * matches it returns 0, the same as a match at the first entry.
     */
    private int indexOfSong(String song_id) {
        int position = 0;
        for (int i = 0; i < allSongs.size(); i++) {
            if (song_id.equals(allSongs.get(i).getId())) {
                position = i;
                break;
            }
        }
        return position;
    }

    public Filter getFilter() {
        if (songFilter == null) {
            songFilter = new SongFilter();
        }
        return songFilter;
    }

    class SongViewHolder extends RecyclerView.ViewHolder {
        TextView viewsText;
        TextView downloadsText;
        TextView durationText;
        TextView avgRateText;
        TextView nameText;
        TextView categoryText;
        RatingBar ratingBar;
        ImageView optionButton, coverImage, downloadIcon;
        EqualizerView equalizer;
        RelativeLayout container;

        SongViewHolder(View view) {
            super(view);

            container = (RelativeLayout) view.findViewById(R.id.ll_songlist);
            viewsText = (TextView) view.findViewById(R.id.tv_songlist_views);
            downloadsText = (TextView) view.findViewById(R.id.tv_songlist_downloads);
            nameText = (TextView) view.findViewById(R.id.tv_songlist_name);
            durationText = (TextView) view.findViewById(R.id.tv_songlist_duration);
            avgRateText = (TextView) view.findViewById(R.id.tv_songlist_avg_rate);
            equalizer = (EqualizerView) view.findViewById(R.id.equalizer_view);
            categoryText = (TextView) view.findViewById(R.id.tv_songlist_cat);
            coverImage = (ImageView) view.findViewById(R.id.iv_songlist);
            optionButton = (ImageView) view.findViewById(R.id.iv_songlist_option);
            ratingBar = (RatingBar) view.findViewById(R.id.rb_songlist);
            downloadIcon = (ImageView) view.findViewById(R.id.iv_downlaod_icon);

            // AppState.songDownloadEnabled is read once when the holder is made; holders made
            // before it changes keep their old visibility.
            if (!AppState.songDownloadEnabled) {
                downloadsText.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
            }
        }
    }

    private class SongFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<Song> filteredItems = new ArrayList<>();

                for (int i = 0, l = allSongs.size(); i < l; i++) {
                    // The null loading row is not searched.
                    if (allSongs.get(i) == null)
                        continue;
                    String title = allSongs.get(i).getTitle();
                    if (title.toLowerCase().contains(constraint)) {
                        filteredItems.add(allSongs.get(i));
                    }
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                // An empty constraint returns allSongs itself, so the shown list becomes the
                // source object again, null loading row included.
                synchronized (this) {
                    result.values = allSongs;
                    result.count = allSongs.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android's Filter calls this on the UI thread after performFiltering ran on a worker
            // thread; later positions index the new list.
            songs = (ArrayList<Song>) results.values;
            notifyDataSetChanged();
        }
    }

    private static class SongProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so it holds the bar from the latest progress holder of any SongAdapter.
         */
        private static ProgressBar progressBar;

        private SongProgressViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    /**
     * position is fixed when the menu opens and used as-is when an item is chosen later.
     */
    private void showPopupMenu(ImageView view, final int position) {
        // inflate menu
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_song, popup.getMenu());

        if (source.equals("playlist")) {
            popup.getMenu().findItem(R.id.popup_add_song).setTitle(context.getString(R.string.remove));
        }

        // Being offline hides queueing, YouTube reported unavailable by mediaHelper hides search,
        // and disabled downloads hide the download item; these checks run each time the menu
        // opens.
        if (!AppState.isOnline) {
            popup.getMenu().findItem(R.id.popup_add_queue).setVisible(false);
        }

        if (!mediaHelper.isYoutubeAvailable()) {
            popup.getMenu().findItem(R.id.popup_youtube).setVisible(false);
        }

        if (!AppState.songDownloadEnabled) {
            popup.getMenu().findItem(R.id.popup_download).setVisible(false);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.popup_add_queue:
                        // Appends to the shared play queue, then posts a Playlist with empty
                        // fields and a null list on the event bus.
                        AppState.playlist.add(songs.get(position));
                        EventBusHelper.getBus().post(new Playlist("", "", null));
                        Toast.makeText(context, context.getString(R.string.add_to_queue), Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.popup_add_song:
                        switch (source) {
                            case "playlist":
                                playlistStore.deletePlaylistSong(songs.get(position).getId(), true);
                                // The song is removed from the shown list in memory after deleting
                                // it from the store, and from allSongs too while a filter is active.
                                allSongs.remove(songs.remove(position));
                                // With no filter active, songs and allSongs are one list, so the
                                // outer remove above searches for a further equal song after the
                                // first removal.
                                notifyItemRemoved(position);
                                Toast.makeText(context, context.getString(R.string.remove_from_playlist), Toast.LENGTH_SHORT).show();
                                // onFinished tells the caller that the shown list has no rows
                                // left.
                                if (songs.size() == 0)
                                    listener.onFinished();
                                break;
                            default:
                                mediaHelper.addToPlaylist(songs.get(position), true);
                                break;
                        }
                        break;
                    case R.id.popup_share:
                        mediaHelper.shareSong(songs.get(position), true);
                        break;
                    case R.id.popup_download:
                        mediaHelper.downloadSong(songs.get(position));
                        break;
                    case R.id.popup_youtube:
                        // Asks the YouTube app for a search on the song title;
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                        // Activity.
                        Intent searchIntent = new Intent(Intent.ACTION_SEARCH);
                        searchIntent.setPackage("com.google.android.youtube");
                        searchIntent.putExtra("query", songs.get(position).getTitle());
                        searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(searchIntent);
                        break;
                }
                // Returning true marks every menu click as handled, including ids that match no
                // case.
                return true;
            }
        });
        popup.show();
    }

}
