package com.eldenor.quran.jobs;

import static com.eldenor.quran.jobs.SongPopupTest.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.AppTest;
import com.eldenor.quran.R;
import com.eldenor.quran.model.Playlist;
import com.eldenor.quran.mp3player.MainActivity;
import com.eldenor.quran.mp3player.SongByMyPlaylistActivity;
import com.eldenor.quran.utils.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Job 13: create a playlist, add a song to it through the dialog, open it, remove the song, delete the playlist. */
public class MyPlaylistTest extends AppTest {

    @Test
    public void createFillOpenEmptyAndDeletePlaylist() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View song = waitForItems(activity.getWindow().getDecorView(), R.id.rv_home_songs, 1).getChildAt(0);
        String title = ((TextView) song.findViewById(R.id.tv_recent_song)).getText().toString();

        RecyclerView playlists = openMyPlaylists(activity);
        int before = playlists.getAdapter().getItemCount(); // the database starts with one of its own
        activity.findViewById(R.id.button_add_myplaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText("Evening");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        assertEquals(before + 1, playlists.getAdapter().getItemCount());

        activity.onBackPressed(); // to the home tab
        idle();
        song.findViewById(R.id.iv_recent_more).performClick();
        clickText("Add to playlist");
        clickText("Evening");

        openMyPlaylists(activity);
        clickText("Evening");
        SongByMyPlaylistActivity opened = Robolectric.buildActivity(SongByMyPlaylistActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView songs = waitForItems(opened.getWindow().getDecorView(), R.id.rv_song_by_cat, 1);
        assertEquals(1, songs.getAdapter().getItemCount());
        assertTrue(showsText(songs, title));
        songs.getChildAt(0).findViewById(R.id.iv_songlist_option).performClick();
        clickText("Remove");
        assertEquals(0, songs.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, opened.findViewById(R.id.fl_empty).getVisibility());
        Playlist evening = (Playlist) opened.getIntent().getSerializableExtra("item");
        assertEquals(0, new DatabaseHelper(app()).getPlaylistSongs(evening.getId(), true).size());
        opened.finish();
        idle();

        playlists = openMyPlaylists(activity);
        View card = playlists.getChildAt(0); // sorted by name
        assertEquals("Evening", ((TextView) card.findViewById(R.id.tv_myplaylist)).getText().toString());
        card.findViewById(R.id.iv_more_myplaylist).performClick();
        clickText("Remove playlist");
        assertEquals(before, playlists.getAdapter().getItemCount());
        assertEquals(before, new DatabaseHelper(app()).getPlaylists(true).size());
    }

    private static RecyclerView openMyPlaylists(MainActivity activity) {
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.nav_myplaylist));
        idle();
        View screen = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.myplaylist)).getView();
        layout(screen);
        return screen.findViewById(R.id.rv_myplaylist);
    }
}
