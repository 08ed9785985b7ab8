/*
 * Shows categories as round image tiles with titles, where a null entry in the list stands for a
 * loading row drawn as a progress bar. The constructor points both the displayed list and the
 * unfiltered list at the caller's list. The filter builds a new matched list or hands back the
 * full one, and publishResults swaps the displayed list and redraws. getItemViewType,
 * onCreateViewHolder and onBindViewHolder agree on two view types: 1 for a category and 0 for the
 * loading row. isLoadingItem and getItem read the displayed list, so their positions follow the
 * current filter.
 */
package com.eldenor.quran.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.R;
import com.eldenor.quran.model.Category;
import com.eldenor.quran.utils.ListHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryAdapter2 extends RecyclerView.Adapter {

    /**
     * Side length of each square tile. It is set once in the constructor and applied to the frame,
     * image and card on every bind.
     */
    private int imageSize = 0;

    /**
     * categories is what the list shows and may be a filtered copy; allCategories keeps the
     * unfiltered list that the filter searches.
     */
    private ArrayList<Category> categories, allCategories;
    private CategoryFilter filter;
    private final int viewTypeItem = 1;

    public CategoryAdapter2(Context context, ArrayList<Category> categories) {
        this.categories = categories;
        this.allCategories = categories;
        ListHelper helper = new ListHelper(context);
        // The tile side comes from ListHelper.getColumnWidth(3, 20) and is never measured again,
        // so it stays fixed for the adapter's life.
        this.imageSize = helper.getColumnWidth(3, 20);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row, so it gets the progress view type instead of a
        // category view.
        if (categories.get(position) != null) {
            return viewTypeItem;
        }
        return viewTypeProgress;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeItem) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_cat, parent, false);
            return new CategoryViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_progressbar, parent, false);
            return new ProgressViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CategoryViewHolder) {
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;

            // The frame, image and card are all forced to the same imageSize square, which
            // overrides the inflated layout's own dimensions on each bind.
            FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(imageSize, imageSize);
            categoryViewHolder.categoryView.setLayoutParams(viewParams);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageSize, imageSize);
            categoryViewHolder.image.setLayoutParams(params);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(imageSize, imageSize);
            categoryViewHolder.card.setLayoutParams(cardParams);
            // A radius of half the side turns the square card and image into circles. For
            // imageSize 300 the radius is 150, and an odd 301 also gives 150 through integer
            // division.
            categoryViewHolder.card.setRadius(imageSize / 2);
            categoryViewHolder.image.setCornerRadius(imageSize / 2);

            categoryViewHolder.title.setText(categories.get(position).getName());
            categoryViewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Picasso shows the placeholder until the category image loads.
            Picasso.get().load(categories.get(position).getImage())
                    .placeholder(R.drawable.placeholder_artist)
                    .into(categoryViewHolder.image);
        } else if (getItemCount() == 1) {
            ProgressViewHolder.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * View type for the null loading row. getItemViewType refers to it before this declaration,
     * which Java allows for fields.
     */
    private final int viewTypeProgress = 0;

    /**
     * Hides the bar held in ProgressViewHolder's static field, which is the bar from the most
     * recently created progress holder.
     */
    public void hideProgress() {
        ProgressViewHolder.progressBar.setVisibility(View.GONE);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RoundedImageView image;
        CardView card;
        LinearLayout layout;
        View categoryView;

        CategoryViewHolder(View v) {
            super(v);

            title = v.findViewById(R.id.tv_cat);
            image = v.findViewById(R.id.iv_cat);
            card = v.findViewById(R.id.cv_cat);
            layout = v.findViewById(R.id.ll);
            categoryView = v.findViewById(R.id.view_cat);
        }
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Because this field is static, each construction overwrites it, and all instances and
         * hideProgress share the last bar found.
         */
        private static ProgressBar progressBar;

        private ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    /**
     * The filter is created lazily and reused, so repeated searches go through one Filter
     * instance.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new CategoryFilter();
        }

        return filter;
    }

    private class CategoryFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercasing both the query and each name makes the match case-insensitive: the query
            // "Al" becomes "al" and matches a name "Tales".
            constraint = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            if (constraint.toString().length() > 0) {
                ArrayList<Category> newItems = new ArrayList<>();
                for (int a = 0, n = allCategories.size(); a < n; a++) {
                    // The null loading row is skipped first, because getName is
                    // called on each.
                    if (allCategories.get(a) == null)
                        continue;
                    if (allCategories.get(a).getName().toLowerCase().contains(constraint))
                        newItems.add(allCategories.get(a));
                }

                results.count = newItems.size();
                results.values = newItems;
            } else {
                synchronized (this) {
                    results.values = allCategories;
                    results.count = allCategories.size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in the filtered list and leaves allCategories as it is, so later queries still
            // search everything.
            categories = (ArrayList<Category>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Tells the loading row apart from a category at a displayed position.
     */
    public boolean isLoadingItem(int position) {
        return categories.get(position) == null;
    }

    public Category getItem(int position) {
        return categories.get(position);
    }

}
