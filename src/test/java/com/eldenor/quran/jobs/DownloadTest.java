package com.eldenor.quran.jobs;

import static com.eldenor.quran.jobs.SongPopupTest.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.AppTest;
import com.eldenor.quran.R;
import com.eldenor.quran.mp3player.MainActivity;
import com.eldenor.quran.mp3player.PlayerService;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.DatabaseHelper;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 15: a song's menu downloads it; Downloads lists it, plays the file and deletes it. */
public class DownloadTest extends AppTest {

    @Test
    public void downloadListPlayAndDelete() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = waitForItems(activity.getWindow().getDecorView(), R.id.rv_home_songs, 1).getChildAt(0);
        String title = ((TextView) row.findViewById(R.id.tv_recent_song)).getText().toString();
        row.findViewById(R.id.iv_recent_more).performClick();
        clickText("Download");
        DatabaseHelper database = new DatabaseHelper(app());
        waitUntil("the download", () -> database.getDownloads().size() == 1);
        File file = new File(database.getDownloads().get(0).getUrl());
        assertTrue(file.length() > 0);

        activity.findViewById(R.id.iv_downloads).performClick();
        idle();
        View screen = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.downloads)).getView();
        RecyclerView list = waitForItems(screen, R.id.rv_song_by_cat, 1);
        assertTrue(showsText(list, title));

        list.getChildAt(0).performClick();
        runStartedService();
        assertTrue(PlayerService.isPlaying());
        assertEquals(file.getAbsolutePath(), AppState.playlist.get(AppState.playPosition).getUrl());

        list.getChildAt(0).findViewById(R.id.iv_off_songlist_option).performClick();
        clickText("Delete");
        clickText("Delete"); // the dialog's button
        assertFalse(file.exists());
        assertEquals(0, database.getDownloads().size());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
