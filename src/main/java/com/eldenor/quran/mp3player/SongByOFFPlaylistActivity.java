/*
 * Switches the playlist screen to the phone's songs: online is cleared before the parent reads the
 * playlist, which selects the offline tables and the "offplaylist" key, and rows use the offline
 * adapter.
 */
package com.eldenor.quran.mp3player;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.R;
import com.eldenor.quran.adapter.OfflineSongAdapter;
import com.eldenor.quran.callback.ItemClickCallback;

/**
 * Songs of one playlist of the phone's songs (extra "item": Playlist), read from the database's
 * offline tables. The row menu removes a song from the playlist. A tap plays from this list.
 */
public class SongByOFFPlaylistActivity extends SongByMyPlaylistActivity {

    @Override
    protected void readSongs() {
        // Must come before super.readSongs, which reads online to build category and query the
        // database.
        online = false;
        super.readSongs();
    }

    @Override
    protected RecyclerView.Adapter makeAdapter(ItemClickCallback callback) {
        return new OfflineSongAdapter(this, songs, callback, getString(R.string.playlist));
    }
}
