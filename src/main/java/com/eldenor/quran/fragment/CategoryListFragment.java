/*
 * Shows a paged three-column grid of categories from the network, filters it in place from the
 * search box, and opens a category's songs in SongByCatActivity. The first page loads in
 * onCreateView. The scroll listener requests more pages, with loading as a guard, and each
 * response appends items, ends paging, or sets errorMessage for refreshCategoryView. Search never
 * leaves the fragment: onCreateOptionsMenu keeps the SearchView, and each text change filters the
 * adapter.
 */
package com.eldenor.quran.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.eldenor.quran.R;
import com.eldenor.quran.adapter.CategoryAdapter2;
import com.eldenor.quran.callback.PlaylistCallback;
import com.eldenor.quran.callback.SongPlayCallback;
import com.eldenor.quran.model.Category;
import com.eldenor.quran.mp3player.SongByCatActivity;
import com.eldenor.quran.network.CategoryListTask;
import com.eldenor.quran.utils.EndlessScrollListener;
import com.eldenor.quran.utils.ListHelper;
import com.eldenor.quran.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoryListFragment extends Fragment {
    private String errorMessage;
    private Boolean loading = false;
    private int page = 1;
    private Boolean noMoreData = false;
    private Boolean reloading = false;
    private ListHelper itemClickHelper;
    private RecyclerView categoryList;
    private CategoryAdapter2 categoryAdapter;
    private ArrayList<Category> categories;
    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    private GridLayoutManager gridLayoutManager;
    /**
     * Set in onCreateOptionsMenu; the query listener is attached only there, so this is set
     * whenever that listener runs.
     */
    private SearchView searchView;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submit returns false; filtering already happens on each change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Filtering needs an adapter, which exists only after the first successful page, and
            // an expanded search view; returning true marks the change as handled either way.
            if (categoryAdapter != null) {
                if (!searchView.isIconified()) {
                    categoryAdapter.getFilter().filter(query);
                    categoryAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        itemClickHelper = new ListHelper(getActivity(), new SongPlayCallback() {
            @Override
            public void onPlay(final int position, String fromWhere) {
                // Opens SongByCatActivity with the categories string as "type" plus the item's id
                // and name; the item is read through categoryAdapter.getItem, not from the
                // categories list.
                Intent songsByCategory = new Intent(getActivity(), SongByCatActivity.class);
                songsByCategory.putExtra("type", getString(R.string.categories));
                songsByCategory.putExtra("id", categoryAdapter.getItem(position).getId());
                songsByCategory.putExtra("name", categoryAdapter.getItem(position).getName());
                startActivity(songsByCategory);
            }
        });
        // Rebuilt empty on every onCreateView while the paging fields keep their values.
        categories = new ArrayList();
        progressBar = view.findViewById(R.id.pb_cat);
        emptyView = view.findViewById(R.id.fl_empty);
        categoryList = view.findViewById(R.id.rv_cat);
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A loading item takes the full row of three columns, and each category takes one
                // cell.
                return categoryAdapter.isLoadingItem(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        categoryList.setLayoutManager(gridLayoutManager);
        categoryList.setItemAnimator(new DefaultItemAnimator());
        categoryList.setHasFixedSize(true);
        categoryList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                itemClickHelper.handleItemClick(position, "");
            }
        }));
        categoryList.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // No further request is made once paging has ended or while one is running. The 0
                // ms post runs the load after this scroll callback returns and sets reloading, so
                // the adapter is notified rather than rebuilt.
                if (!noMoreData) {
                    if (!loading) {
                        loading = true;
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                reloading = true;
                                loadCategories();
                            }
                        }, 0);
                    }
                }
            }
        });

        // The first page is requested at once, with reloading still false, so its success creates
        // the adapter.
        loadCategories();
        setHasOptionsMenu(true);
        return view;
    }

    private void loadCategories() {
        if (itemClickHelper.isNetworkAvailable()) {
            CategoryListTask task = new CategoryListTask(new PlaylistCallback() {
                @Override
                public void onFinished() {
                    // Only before anything has loaded does onFinished show the progress bar in
                    // place of the list and the empty view.
                    if (categories.size() == 0) {
                        categories.clear();
                        emptyView.setVisibility(View.GONE);
                        categoryList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPlaylistsLoaded(String res, String cod, String msg, ArrayList<Category> items) {
                    // If getActivity() returns null the response is ignored, loading included.
                    if (getActivity() != null) {
                        // res "1" and cod "-1" mean unauthorized access and show a dialog with
                        // msg; res "1" otherwise carries items; anything else is a server error.
                        if (res.equals("1")) {
                            if (cod.equals("-1")) {
                                itemClickHelper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                            } else {
                                if (items.size() != 0) {
                                    page++;
                                    categories.addAll(items);
                                    //Update Adapter
                                    updateCategoryAdapter();
                                } else {
                                    noMoreData = true;
                                    errorMessage = getString(R.string.err_no_cat_found);
                                    // If the very first page is empty, no adapter exists yet, so
                                    // hideProgress throws a NullPointerException, which is caught
                                    // and printed before the empty view is shown.
                                    try {
                                        categoryAdapter.hideProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    refreshCategoryView();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            refreshCategoryView();
                        }
                        // Runs after every handled branch, so loading is free again for the next
                        // scroll.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, itemClickHelper.buildRequest("cat_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            task.execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            // Without a network no task starts; clearing loading lets a later scroll or the retry
            // button try again.
            loading = false;
            refreshCategoryView();
        }
    }

    /**
     * Shows the grid if any category is loaded. Otherwise it fills the empty frame with the
     * no-data, no-internet or server layout chosen by errorMessage, sets the message, and wires
     * retry to loadCategories.
     */
    public void refreshCategoryView() {
        if (categories.size() > 0) {
            categoryList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            categoryList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            View emptyViews = null;
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (errorMessage.equals(getString(R.string.err_no_cat_found))) {
                emptyViews = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyViews = layoutInflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyViews = layoutInflater.inflate(R.layout.layout_err_server, null);
            }

            // Every path that reaches this with an empty list has set errorMessage to one of the
            // three strings, so one layout is always inflated.
            TextView tv_err = emptyViews.findViewById(R.id.tv_empty_msg);
            tv_err.setText(errorMessage);

            emptyViews.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    loadCategories();
                }
            });
            emptyView.addView(emptyViews);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared and refilled with the search action, and the SearchView is kept for
        // the query listener.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    //update category list adapter
    private void updateCategoryAdapter() {
        // The first success (reloading false) creates CategoryAdapter2 over categories and
        // attaches it; scroll loads only notify it. Creating it is also what lets the search
        // filter and item clicks work.
        if (!reloading) {
            categoryAdapter = new CategoryAdapter2(getActivity(), categories);
            categoryList.setAdapter(categoryAdapter);
            refreshCategoryView();
        } else {
            categoryAdapter.notifyDataSetChanged();
        }
    }
}
