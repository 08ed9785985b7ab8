/*
 * Hosts the main screen: a bottom navigation bar with four tabs that swap HomeFragment,
 * RecentSongsFragment, CategoryListFragment or LatestFragment into R.id.fragment_dash, and a
 * centre button that opens OfflineMusicActivity. showFragment does each swap and sets the action
 * bar title to the given tag string, and HomeFragment is shown whenever the view is created.
 */
package com.eldenor.quran.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.eldenor.quran.R;
import com.eldenor.quran.mp3player.MainActivity;
import com.eldenor.quran.mp3player.OfflineMusicActivity;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.SpaceItem;
import com.irfaan008.irbottomnavigation.SpaceOnClickListener;

public class DashboardFragment extends Fragment {
    private FragmentManager fragmentManager;
    /**
     * Static, so the bar last built by any instance stays reachable from the class.
     */
    static SpaceNavigationView navigationView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setHasOptionsMenu(true);
        // Captured once per view creation and used by every later showFragment call, which
        // therefore has to come after onCreateView.
        fragmentManager = getFragmentManager();

        navigationView = view.findViewById(R.id.space);
        navigationView.initWithSaveInstanceState(savedInstanceState);
        navigationView.addSpaceItem(new SpaceItem(getString(R.string.home), R.mipmap.ic_home_bottom));
        navigationView.addSpaceItem(new SpaceItem(getString(R.string.recent), R.mipmap.ic_recent));
        navigationView.addSpaceItem(new SpaceItem(getString(R.string.categories), R.mipmap.ic_categories));
        navigationView.addSpaceItem(new SpaceItem(getString(R.string.latest), R.mipmap.ic_latest));
        showFragment(new HomeFragment(), getString(R.string.home));

        navigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onItemClick(int itemIndex, String itemName) {
                Fragment fragment;
                // Tabs are indexed from 0 in the order they were added; tab 1 is labelled with the
                // recent string but titled with recently_played.
                switch (itemIndex) {
                    case 0:
                        fragment = new HomeFragment();
                        showFragment(fragment, DashboardFragment.this.getString(R.string.home));
                        break;
                    case 1:
                        fragment = new RecentSongsFragment();
                        showFragment(fragment, DashboardFragment.this.getString(R.string.recently_played));
                        break;
                    case 2:
                        fragment = new CategoryListFragment();
                        showFragment(fragment, DashboardFragment.this.getString(R.string.categories));
                        break;
                    case 3:
                        fragment = new LatestFragment();
                        showFragment(fragment, DashboardFragment.this.getString(R.string.latest));
                        break;
                }
            }

            @Override
            public void onCentreButtonClick() {
                Intent offlineMusic = new Intent(getActivity(), OfflineMusicActivity.class);
                DashboardFragment.this.startActivity(offlineMusic);
            }

            // Reselecting the current tab does nothing, so its fragment is not rebuilt.
            @Override
            public void onItemReselected(int itemIndex, String itemName) {
            }
        });
        return view;
    }

    /**
     * type is both the fragment tag and the string handed to MainActivity. Only a type equal to
     * the search string takes the first branch and is also passed to getSupportActionBar().setTitle(type).
     */
    public void showFragment(Fragment fragment, String type) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The search branch hides the fragment at index getBackStackEntryCount() of getFragments()
        // and stacks the new one with a back stack entry; with no entries, for example, it hides
        // getFragments().get(0). Every other type replaces the container's content with no back
        // stack entry. None of the tabs here passes the search string.
        if (type.equals(getString(R.string.search))) {
            fragmentTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            fragmentTransaction.add(R.id.fragment_dash, fragment, type);
            fragmentTransaction.addToBackStack(type);
        } else {
            fragmentTransaction.replace(R.id.fragment_dash, fragment, type);
        }
        // After commit, every type, search or not, becomes the action bar title, which requires
        // the host to be MainActivity.
        fragmentTransaction.commit();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(type);
    }
}
