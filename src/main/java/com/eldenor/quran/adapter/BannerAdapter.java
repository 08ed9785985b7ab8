/*
 * Supplies pages for an enchanted view pager, one per category, each showing a title, a
 * description, a song total and a banner image. Each page starts a LoadBannerTask that downloads
 * the same image as a bitmap in the background and then paints the overlay view with a gradient
 * from the image's dominant colour to transparent. Clicks on a page are handed to ListHelper with
 * the page position; the listener ListHelper was built with starts SongByCatActivity with the
 * category's id, name and songs.
 */
package com.eldenor.quran.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.palette.graphics.Palette;

import com.eldenor.quran.R;
import com.eldenor.quran.callback.SongPlayCallback;
import com.eldenor.quran.model.CategoryInfo;
import com.eldenor.quran.mp3player.SongByCatActivity;
import com.eldenor.quran.utils.ListHelper;
import com.squareup.picasso.Picasso;
import com.tiagosantos.enchantedviewpager.EnchantedPagerAdapter;

import java.util.ArrayList;

public class BannerAdapter extends EnchantedPagerAdapter {

    private Context context;
    private ArrayList<CategoryInfo> categories;
    private LayoutInflater inflater;
    private ListHelper imageUtils;

    public BannerAdapter(Context context, ArrayList<CategoryInfo> categories) {

        // The list is also handed to the pager base class.
        super(categories);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.categories = categories;
        // listener is a field initializer, and those run before this constructor body, so it is
        // already set when passed here.
        imageUtils = new ListHelper(context, listener);
    }

    // Opens the songs of the clicked banner's category
    SongPlayCallback listener = new SongPlayCallback() {
        @Override
        public void onPlay(int position, String type) {
            Intent intent = new Intent(context, SongByCatActivity.class);
            intent.putExtra("type", context.getString(R.string.banner));
            // position indexes categories directly, so it must be a valid page position.
            intent.putExtra("id", categories.get(position).getCategoryId());
            intent.putExtra("name", categories.get(position).getNameEn());
            intent.putExtra("songs", categories.get(position).getSongs());
            context.startActivity(intent);
        }
    };

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE tells the pager that no page keeps its place, so every page is destroyed
        // and rebuilt after notifyDataSetChanged.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        final View view = inflater.inflate(R.layout.layout_home_banner, container, false);

        TextView titleText = view.findViewById(R.id.tv_home_banner);
        TextView descText = view.findViewById(R.id.tv_home_banner_desc);
        TextView totalText = view.findViewById(R.id.tv_home_banner_total);
        ImageView bannerImage = view.findViewById(R.id.iv_home_banner);
        ImageView imageView = view.findViewById(R.id.iv3);
        View bannerView = view.findViewById(R.id.view_home_banner);
        // Tints the small icon white regardless of its drawable's own colours.
        imageView.setColorFilter(Color.WHITE);

        titleText.setText(categories.get(position).getNameEn());
        descText.setText(categories.get(position).getImageUrl());
        totalText.setText(categories.get(position).getDescription() + " " + context.getString(R.string.songs));

        // The same value feeds Picasso for the visible image and the task below for colour
        // extraction, so both work from one image source.
        Picasso.get().load(categories.get(position).getNameAr())
                .placeholder(R.drawable.placeholder_song)
                .into(bannerImage);

        new LoadBannerTask(bannerView, titleText).execute(categories.get(position).getNameAr());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageUtils.handleItemClick(position, "");
            }
        });

        // Example: the page at position 2 is tagged ENCHANTED_VIEWPAGER_POSITION2.
        view.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
        // The pager expects instantiateItem to add the page itself; the returned view is the key
        // that isViewFromObject compares and destroyItem removes.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    // Loads the banner image and tints the overlay with a colour taken from it
    public class LoadBannerTask extends AsyncTask<String, String, String> {

        /**
         * Written on the background thread and read in onPostExecute on the main thread; AsyncTask
         * orders the two.
         */
        Bitmap bitmap;
        View view;
        TextView titleText;

        LoadBannerTask(View view, TextView titleText) {
            this.view = view;
            this.titleText = titleText;
        }

        @Override
        protected String doInBackground(String... strings) {

            // The returned null becomes the argument of onPostExecute; only the bitmap field
            // carries the result.
            bitmap = imageUtils.getBitmapFromUrl(strings[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String string) {
            applyBackground(string);
        }

        protected void applyBackground(String image) {

            try {
                // Palette generation is itself asynchronous, so the background is set later in the
                // callback. getDominantColor(0) falls back to 0, fully transparent, when no
                // dominant swatch exists. Any exception, such as from a missing bitmap, is caught
                // and printed and the overlay keeps its background.
                Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        int color = palette.getDominantColor(0);
                        view.setBackground(imageUtils.getGradientDrawable(color, Color.TRANSPARENT));
                    }
                });
                super.onPostExecute(image);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
