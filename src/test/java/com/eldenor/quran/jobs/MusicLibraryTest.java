package com.eldenor.quran.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.eldenor.quran.AppTest;
import com.eldenor.quran.R;
import com.eldenor.quran.model.Song;
import com.eldenor.quran.mp3player.MainActivity;
import com.eldenor.quran.mp3player.OfflineMusicActivity;
import com.eldenor.quran.mp3player.SongByOFFPlaylistActivity;
import com.eldenor.quran.mp3player.SongByOfflineActivity;
import com.eldenor.quran.utils.Constant;
import com.eldenor.quran.utils.DatabaseHelper;
import com.google.android.material.navigation.NavigationView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 16: the phone's albums, artists and playlists, an album's songs and an offline playlist. */
public class MusicLibraryTest extends AppTest {

    /** The phone's media store: one album and one artist with two songs, and a song of another album. */
    public static class PhoneMedia extends ContentProvider {
        private static final Object[][] ALBUMS = {{"_id", 7L, "album", "Phone Album", "artist", "Phone Reciter"}};
        private static final Object[][] ARTISTS = {{"_id", 3L, "artist", "Phone Reciter"}};
        private static final Object[][] MEDIA = {
                {"_id", 11L, "title", "Phone Song A", "album_id", 7L, "artist_id", 3L, "_data", "/sdcard/a.mp3"},
                {"_id", 12L, "title", "Phone Song B", "album_id", 7L, "artist_id", 3L, "_data", "/sdcard/b.mp3"},
                {"_id", 13L, "title", "Other Song", "album_id", 8L, "artist_id", 4L, "_data", "/sdcard/c.mp3"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            Object[][] rows = uri.equals(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI) ? ALBUMS
                    : uri.equals(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI) ? ARTISTS
                    : uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) ? MEDIA : null;
            if (rows == null) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                Map<String, Object> values = new HashMap<>();
                for (int i = 0; i < row.length; i += 2) {
                    values.put((String) row[i], row[i + 1]);
                }
                // the app selects songs by "album_id=?" or "artist_id=?"
                if (selection == null || String.valueOf(values.get(selection.replace("=?", ""))).equals(args[0])) {
                    MatrixCursor.RowBuilder builder = cursor.newRow();
                    for (String column : projection) {
                        builder.add(values.get(column));
                    }
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void libraryShowsPhoneAlbumsArtistsAndPlaylists() {
        Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
        Constant.albumList.clear();
        DatabaseHelper db = new DatabaseHelper(app());
        String playlistId = db.createPlaylist("Car", false).get(0).getId();
        db.insertPlaylistSong(new Song("11", "7", "Phone Album", "Phone Reciter", "/sdcard/a.mp3", "7", "7",
                "Phone Song A", "00:00", "", "0", "0", "0", "0"), playlistId, false);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_music_library));
        OfflineMusicActivity library = (OfflineMusicActivity) start(main, OfflineMusicActivity.class);

        RecyclerView albums = waitForItems(library.getWindow().getDecorView(), R.id.rv_albums, 1);
        assertTrue(showsText(albums, "Phone Album"));
        tap(albums, 0);
        View albumSongs = start(library, SongByOfflineActivity.class).getWindow().getDecorView();
        layout(albumSongs);
        assertEquals(2, ((RecyclerView) albumSongs.findViewById(R.id.rv_song_by_cat)).getAdapter().getItemCount());
        assertTrue(showsText(albumSongs, "Phone Song B"));

        ViewPager pages = library.findViewById(R.id.vp_offline);
        pages.setCurrentItem(1);
        assertTrue(showsText(waitForItems(library.getWindow().getDecorView(), R.id.rv_cat, 1), "Phone Reciter"));

        pages.setCurrentItem(2);
        RecyclerView playlists = waitForItems(library.getWindow().getDecorView(), R.id.rv_myplaylist, 1);
        playlists.getChildAt(0).findViewById(R.id.rl_myplaylist).performClick();
        View playlist = start(library, SongByOFFPlaylistActivity.class).getWindow().getDecorView();
        layout(playlist);
        assertTrue(showsText(playlist, "Phone Song A"));
        assertFalse(showsText(playlist, "Phone Song B"));
    }

    /** Builds the activity that from started last, checking its class. */
    private static Activity start(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a row the way a finger does, for lists that watch touches (RecyclerItemClickListener). */
    private static void tap(RecyclerView list, int index) {
        View row = list.getChildAt(index);
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
