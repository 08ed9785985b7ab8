/*
 * Supplies a RecyclerView with round category images, each built from a square card whose corner
 * radius is half its side, plus a name; a null entry becomes a progress row. The caller's list
 * serves as both the shown list and the unfiltered source, and a square side length is computed
 * once in the constructor for every cover. Binding, view-type choice and item lookup all read the
 * shown list, while the name filter scans the unfiltered source and swaps in its result.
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
import com.eldenor.quran.model.Artist;
import com.eldenor.quran.utils.ListHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {

    /**
     * Shown list, replaced by the filter; null entries mark loading rows.
     */
    private ArrayList<Artist> categories;
    /**
     * Unfiltered source, initially the same object as categories.
     */
    private ArrayList<Artist> allCategories;
    private int imageSize = 0;
    private CategoryFilter filter;

    private final int typeItem = 1;
    private final int typeProgress = 0;

    public CategoryAdapter(Context context, ArrayList<Artist> categories) {
        this.categories = categories;
        this.allCategories = categories;
        ListHelper listHelper = new ListHelper(context);
        // One size for divider, cover and card, computed once, so all three stay square and line
        // up.
        imageSize = listHelper.getColumnWidth(3, 20);
    }

    @Override
    public int getItemViewType(int position) {
        return categories.get(position) != null ? typeItem : typeProgress;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == typeItem) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_cat, parent, false);
            return new CategoryViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_progressbar, parent, false);
            return new CategoryProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof CategoryViewHolder) {
            CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
            // Hidden on every bind, so a recycled holder never shows it.
            holder.iconView.setVisibility(View.GONE);
            // Divider, cover and card are set to imageSize on both sides on every bind, overriding
            // whatever size the layout gave them.
            holder.divider.setLayoutParams(
                new FrameLayout.LayoutParams(imageSize, imageSize));
            holder.coverImage.setLayoutParams(
                new FrameLayout.LayoutParams(imageSize, imageSize));
            holder.cardView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            // Half the side turns the square card and cover into circles; the int division drops a
            // half pixel, e.g. imageSize 301 gives radius 150.
            holder.cardView.setRadius(imageSize / 2);
            holder.coverImage.setCornerRadius(imageSize / 2);

            holder.nameText.setText(categories.get(position).getName());
            holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Picasso shows the artist placeholder until the image arrives and, on a recycled
            // holder, replaces the request made for its earlier row.
            Picasso.get().load(categories.get(position).getImage())
                .placeholder(R.drawable.placeholder_artist).into(holder.coverImage);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when filtering removes rows.
        return position;
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new CategoryFilter();
        }
        return filter;
    }

    public boolean isLoadingItem(int position) {
        return categories.get(position) == null;
    }

    public Artist getItem(int position) {
        return categories.get(position);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        RoundedImageView coverImage;
        ImageView iconView;
        CardView cardView;
        LinearLayout contentLayout;
        View divider;

        CategoryViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.tv_cat);
            coverImage = (RoundedImageView) itemView.findViewById(R.id.iv_cat);
            iconView = (ImageView) itemView.findViewById(R.id.iv);
            cardView = (CardView) itemView.findViewById(R.id.cv_cat);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll);
            divider = itemView.findViewById(R.id.view_cat);
        }
    }

    private class CategoryFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<Artist> filteredItems = new ArrayList<>();

                for (int i = 0, l = allCategories.size(); i < l; i++) {
                    // The null loading row is not searched.
                    if (allCategories.get(i) == null)
                        continue;
                    String name = allCategories.get(i).getName();
                    // Matching is case-insensitive on both sides: constraint "mor" keeps a name
                    // such as "Morning".
                    if (name.toLowerCase().contains(constraint)) {
                        filteredItems.add(allCategories.get(i));
                    }
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                // An empty constraint hands back allCategories itself, so the shown list returns
                // to the original object, null loading row included.
                synchronized (this) {
                    result.values = allCategories;
                    result.count = allCategories.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering finishes on a worker thread; the swap
            // makes later positions index the filtered list.
            categories = (ArrayList<Artist>) results.values;
            notifyDataSetChanged();
        }
    }

    private static class CategoryProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Static field, so it holds the bar from the most recently created progress holder of any
         * CategoryAdapter.
         */
        private static ProgressBar progressBar;

        private CategoryProgressViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }
}
