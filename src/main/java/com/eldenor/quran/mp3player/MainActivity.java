/*
 * Hosts the main screen. It inflates its content into the base layout's frame, shows the dashboard
 * fragment, and uses showFragment to swap drawer sections over it. At startup it either asks the
 * server for app details and then loads online data or, without a network, loads offline data,
 * favourites and playlists directly. AppState login flags decide which drawer items show,
 * refreshed in onCreate, in onResume and after the login item is tapped. Back unwinds the drawer,
 * dialog, expanded player panel and fragment back stack in that order before offering to exit, and
 * destroying the activity stops a player that is not playing.
 */
package com.eldenor.quran.mp3player;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.eldenor.quran.R;
import com.eldenor.quran.fragment.AlbumListFragment;
import com.eldenor.quran.fragment.ArtistListFragment;
import com.eldenor.quran.fragment.DashboardFragment;
import com.eldenor.quran.fragment.DownloadsFragment;
import com.eldenor.quran.fragment.FavoritesFragment;
import com.eldenor.quran.fragment.MyPlaylistFragment;
import com.eldenor.quran.fragment.ServerPlaylistFragment;
import com.eldenor.quran.fragment.SongByCategoryFragment;
import com.eldenor.quran.callback.ResultCallback;
import com.eldenor.quran.callback.SimpleCallback;
import com.eldenor.quran.network.AppDetailsTask;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.ListHelper;
import com.eldenor.quran.utils.StartupHelper;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.EventListener;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * dialog, slidingPanel, navigationView and dataLoader are not declared here, so they come from
 * BaseActivity and are in place by the time super.onCreate returns.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, EventListener {

    ListHelper uiHelper;
    FragmentManager fragmentManager;
    StartupHelper startupHelper;

    MenuItem loginMenuItem;
    MenuItem profileMenuItem;
    MenuItem suggestMenuItem;

    /**
     * Title of the section last opened; set only in showFragment.
     */
    String currentTitle = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Each press handles only the first matching case: open drawer, showing dialog, expanded
        // player panel, then the fragment back stack.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        } else if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)){//check for sliding panel is expended or not
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            // The dashboard is never put on the back stack, so a count of zero means the dashboard
            // is showing and back asks to exit instead.
            if (fragmentManager.getBackStackEntryCount() != 0) {
                // The tag of the fragment at the index equal to the back-stack count becomes the
                // title; if that tag is one of the home-like screens, the Home item is re-checked
                // in the drawer.
                String backTitle = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()).getTag();
                if (backTitle.equals(getString(R.string.dashboard)) || backTitle.equals(getString(R.string.home)) || backTitle.equals(getString(R.string.categories)) || backTitle.equals(getString(R.string.latest)) || backTitle.equals(getString(R.string.recently_played))) {
                    navigationView.setCheckedItem(R.id.nav_home);
                }
                getSupportActionBar().setTitle(backTitle);
                super.onBackPressed();
            } else {
                showExitDialog();
            }
        }
    }

    /**
     * show exit dialog when back pressed dashboard
     */
    private void showExitDialog() {
        AlertDialog.Builder builder;
        // The themed dialog style is used only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.ThemeDialog);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(getString(R.string.exit));
        builder.setMessage(getString(R.string.sure_exit));
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Finishing here runs onDestroy, which clears the open flag and may stop the
                // player service.
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                //nothing
            }
        });
        builder.show();
    }

    /**
     * method for updating menu items
     */
    private void updateMenuItems() {
        // The menu items stay null until onCreate looks them up, so a call before that does
        // nothing.
        if (null != loginMenuItem) {
            // With login disabled, the login, profile and suggestion items are hidden; otherwise
            // the profile item shows only while logged in and the login item switches between
            // login and logout text and icon.
            if (AppState.isLoginEnabled) {
                if (AppState.isLoggedIn) {
                    profileMenuItem.setVisible(true);
                    loginMenuItem.setTitle(getResources().getString(R.string.logout));
                    loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.logout));
                } else {
                    profileMenuItem.setVisible(false);
                    loginMenuItem.setTitle(getResources().getString(R.string.login));
                    loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.login));
                }
            } else {//hide user options
                suggestMenuItem.setVisible(false);
                loginMenuItem.setVisible(false);
                profileMenuItem.setVisible(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content goes into the frame of the layout the base class set up, which is why
        // super.onCreate runs first.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.content_main, frameLayout);

        /*initialize the menu option*/
        Menu drawerMenu = navigationView.getMenu();
        loginMenuItem = drawerMenu.findItem(R.id.nav_login);
        profileMenuItem = drawerMenu.findItem(R.id.nav_profile);
        suggestMenuItem = drawerMenu.findItem(R.id.nav_suggest);
        updateMenuItems();

        // Cleared again in onDestroy.
        AppState.isMainActivityOpen = true; //Main Activity Loaded

        uiHelper = new ListHelper(this);
        uiHelper.setStatusBarColor(getWindow());
        fragmentManager = getSupportFragmentManager();
        navigationView.setNavigationItemSelectedListener(this);

        // StartupHelper reports completion through this callback, which hands off to ListHelper;
        // initialize is called on both the online and offline paths.
        startupHelper = new StartupHelper(this, new SimpleCallback() {
            @Override
            public void onFinished() {
                uiHelper.onStartupFinished();
            }
        });

        // Online, startup waits for the server reply in fetchInitialData; offline, it initializes
        // and loads offline data, favourites and playlists straight away.
        if (uiHelper.isNetworkAvailable()){
            fetchInitialData();
        } else {
            startupHelper.initialize();
            dataLoader.loadOfflineData();
            loadFavourites();
            loadPlaylists();
        }

        // The dashboard is added before any other fragment; showFragment hides it by tag, so it
        // has to exist first.
        showDashboard();
    }

    /**
     * request server for the app details
     */
    public void fetchInitialData() {
        AppDetailsTask appDetailsTask = new AppDetailsTask(this, new ResultCallback() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onResult(String result, String status, String message) {
                // Status "-1" is treated as refused access and shows an error dialog with the
                // server's message; any other status value continues startup and loads online
                // data.
                if (!status.equals("-1")) {
                    startupHelper.initialize();
                    dataLoader.loadOnlineData();
                } else {
                    uiHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                }
            }
        });
        appDetailsTask.execute();
    }

    @Override
    protected void onResume() {
        // Refreshes the drawer so a login or logout made in another activity shows on return.
        updateMenuItems();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        AppState.isMainActivityOpen = false;

        // When the player exists but is not playing, the service is sent the stop action as this
        // screen goes away; playback that is running keeps going.
        if (PlayerService.player != null) {
            if (!PlayerService.player.isPlaying()) {
                Intent i = new Intent(getApplicationContext(), PlayerService.class);
                i.setAction("action.ACTION_STOP");
                startService(i);
            }
        }
        super.onDestroy();
    }

    @Override
    public Boolean checkPermission() {
        //for marshmallow devices, ask user to provide permission to save data in external storage
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The request is made only on Marshmallow and later, with request code 1 that
            // onRequestPermissionsResult matches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                        1);
            }
            // False tells the caller not to proceed now; after a grant, the downloads screen is
            // opened from the permission result instead.
            return false;
        }
        return true;
    }

    @Override
    public void openDownloads() {
        if (checkPermission()) {
            showFragment(new DownloadsFragment(), getString(R.string.downloads), fragmentManager);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            boolean permissionGranted = false;
            // Only the first result, the storage permission, decides; the phone-state result is
            // not checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                permissionGranted = true;
            if (permissionGranted) {
                showFragment(new DownloadsFragment(), getString(R.string.downloads), fragmentManager);
            } else {
                Toast.makeText(this, getResources().getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * fragments loads
     * @param fragment Fragment name
     * @param tag tag
     * @param manager FragmentManager object
     */
    public void showFragment(Fragment fragment, String tag, FragmentManager manager) {
        this.currentTitle = tag;
        // Each popBackStack call queues the removal of one entry, so this empties the stack before
        // the new section is added, leaving at most the newest section on it.
        for (int i = 0; i < manager.getBackStackEntryCount(); ++i) {
            manager.popBackStack();
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Sections other than the dashboard are added over the hidden dashboard and put on the
        // back stack, so back reveals the dashboard again; the dashboard itself replaces the
        // container content and is never back-stacked.
        if (!tag.equals(getString(R.string.dashboard))) {
            ft.hide(manager.findFragmentByTag(getString(R.string.dashboard)));
            ft.add(R.id.fragment, fragment, tag);
            ft.addToBackStack(tag);
        } else {
            ft.replace(R.id.fragment, fragment, tag);
        }
        ft.commit();

        getSupportActionBar().setTitle(tag);

        // Opening a section collapses an expanded player panel so the new fragment is visible.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {//check for state of sliding panel is shown or not
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * shows dashboard
     */
    private void showDashboard() {
        showFragment(new DashboardFragment(), getResources().getString(R.string.dashboard), fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home); //makes the dashboard menu item checked in the navigation menu
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent = null;
        // Drawer items either swap a fragment in through showFragment or start a separate
        // activity; the login item hands off to ListHelper and then refreshes the menu at once.
        switch (item.getItemId()) {
            case R.id.nav_home:
                showFragment(new DashboardFragment(), getString(R.string.dashboard), fragmentManager);
                break;
            case R.id.nav_albums:
                showFragment(new AlbumListFragment(), getString(R.string.albums), fragmentManager);
                break;
            case R.id.nav_artist:
                showFragment(new ArtistListFragment(), getString(R.string.artist), fragmentManager);
                break;
            case R.id.nav_favourite:
                showFragment(new FavoritesFragment(), getString(R.string.favourite), fragmentManager);
                break;
            case R.id.nav_myplaylist:
                showFragment(new MyPlaylistFragment(), getString(R.string.myplaylist), fragmentManager);
                break;
            case R.id.nav_playlist:
                showFragment(new ServerPlaylistFragment(), getString(R.string.playlist), fragmentManager);
                break;
            case R.id.nav_allsongs:
                showFragment(new SongByCategoryFragment(), getString(R.string.all_songs), fragmentManager);
                break;
            case R.id.nav_music_library:
                intent = new Intent(this, OfflineMusicActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_settings:
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_profile:
                intent = new Intent(this, ProfileActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_suggest:
                intent = new Intent(this, SuggestionActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_login:
                uiHelper.handleLoginClick();
                updateMenuItems();
                break;
        }

        // The drawer closes after every selection, and returning true marks the tapped item as
        // selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }
}
