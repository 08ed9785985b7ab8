package com.eldenor.quran.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.AppTest;
import com.eldenor.quran.R;
import com.eldenor.quran.mp3player.MainActivity;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 4: the Recent tab lists the played songs and its search filters them. */
public class RecentTest extends AppTest {

    @Test
    public void recentTabListsPlayedSongsAndSearchFilters() {
        HomeTest.addRecentSongs();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the home tab", () -> activity.findViewById(R.id.ll_home).isShown());
        ((SpaceNavigationView) activity.findViewById(R.id.space)).switchTab(1);
        idle();
        RecyclerView list = waitForItems(activity.getWindow().getDecorView(), R.id.rv_recent, 3);
        assertEquals(activity.getString(R.string.recently_played), activity.getSupportActionBar().getTitle());
        assertEquals(3, list.getAdapter().getItemCount());

        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("yus", false);
        waitUntil("the filtered list", () -> list.getAdapter().getItemCount() == 1);
        layout(list);
        assertTrue(showsText(list, "Surah Yusuf"));
    }
}
