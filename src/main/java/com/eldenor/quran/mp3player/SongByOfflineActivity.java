/*
 * Builds a song list for one album or artist from the device media store instead of the database.
 * readSongs clears online, sets the title and the queue key, then queries by the artist or the
 * album id column. Each cursor row becomes a Song that uses its album id for the images and its
 * file path as the url. The parent class then shows the list and turns it into the queue on a tap.
 */
package com.eldenor.quran.mp3player;

import android.database.Cursor;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.R;
import com.eldenor.quran.adapter.OfflineSongAdapter;
import com.eldenor.quran.callback.ItemClickCallback;
import com.eldenor.quran.model.Song;

/**
 * The phone's songs of one album or artist, read from the media store. Extras: "id" (the media
 * store album or artist id), "name", "type" (the albums or artist string). Each song's image is
 * its album id and its url the file path. A tap plays from this list.
 */
public class SongByOfflineActivity extends SongByMyPlaylistActivity {

    @Override
    protected void readSongs() {
        online = false;
        String id = getIntent().getStringExtra("id");
        String type = getIntent().getStringExtra("type");
        setTitle(getIntent().getStringExtra("name"));
        // For example, type "albums" with id "12" gives "offline" + "albums" + "12", separate from
        // the keys of the online lists.
        category = "offline" + type + id;

        // Any type other than the artist string is queried as an album.
        if (type.equals(getString(R.string.artist))) {
            loadSongs(MediaStore.Audio.Media.ARTIST_ID, id);
        } else {
            loadSongs(MediaStore.Audio.Media.ALBUM_ID, id);
        }
    }

    @Override
    protected RecyclerView.Adapter makeAdapter(ItemClickCallback callback) {
        return new OfflineSongAdapter(this, songs, callback, "offline");
    }

    /**
     * Reads the songs whose column (album or artist id) equals id.
     */
    private void loadSongs(String column, String id) {
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA
        };
        // The id is passed as a selection argument for "?", and the rows come sorted by title, so
        // the list shows in that order.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                column + "=?", new String[]{id}, MediaStore.Audio.Media.TITLE + " ASC");
        // A null cursor or no matching rows leaves songs empty, and the parent then shows its
        // no-songs message.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String songId = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                String albumId = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                long millis = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                // For example, 215000 ms gives 215000 / 60000 = 3 minutes and (215000 / 1000) % 60
                // = 35 seconds, so "03:35"; past 99 minutes the minutes take more digits.
                String duration = String.format("%02d:%02d", millis / 60000, (millis / 1000) % 60);
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                // The album id fills three slots and the file path is the url that the player
                // opens.
                songs.add(new Song(songId, albumId, album, artist, path, albumId, albumId, title, duration,
                        "", "0", "0", "0", "0"));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            // The cursor is closed whether or not it had rows.
            cursor.close();
        }
    }
}
