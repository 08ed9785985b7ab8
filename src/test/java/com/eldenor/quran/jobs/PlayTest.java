package com.eldenor.quran.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.AppTest;
import com.eldenor.quran.R;
import com.eldenor.quran.mp3player.MainActivity;
import com.eldenor.quran.mp3player.PlayerService;
import com.eldenor.quran.utils.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 3: a tapped song plays, shows in the now-playing panel and in Recent; leaving the app stops it. */
public class PlayTest extends AppTest {

    @Test
    public void tappedSongPlaysShowsAndIsRecentThenLeavingStopsIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView trending = waitForItems(activity.getWindow().getDecorView(), R.id.rv_home_songs, 10);
        View row = trending.getChildAt(1);
        String title = ((TextView) row.findViewById(R.id.tv_recent_song)).getText().toString();
        row.findViewById(R.id.iv_recent).performClick();
        runStartedService();

        assertTrue(PlayerService.isPlaying());
        assertEquals(title, ((TextView) activity.findViewById(R.id.tv_now_playing_title)).getText().toString());
        assertEquals(title, new DatabaseHelper(app()).getRecents(true, "1").get(0).getTitle());

        activity.findViewById(R.id.iv_now_playing_play).performClick(); // pause
        controller.pause().stop().destroy();
        runStartedService();
        assertNull(PlayerService.player);
    }
}
