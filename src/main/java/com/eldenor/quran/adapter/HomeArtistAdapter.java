/*
 * Feeds a RecyclerView with artist tiles, each a name and a Picasso-loaded image with an artist
 * placeholder, one per list entry. The framework's create and bind callbacks just forward to
 * createHolder and bindItem.
 */
package com.eldenor.quran.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.R;
import com.eldenor.quran.model.Artist;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeArtistAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, so changes the caller makes to this list need a RecyclerView notify call
     * before they show.
     */
    private ArrayList<Artist> artists;

    public HomeArtistAdapter(ArrayList<Artist> artists) {
        this.artists = artists;
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder returns a HomeArtistViewHolder for every viewType.
        HomeArtistViewHolder viewHolder = (HomeArtistViewHolder) holder;
        bindItem(viewHolder, position);
    }

    public void bindItem(HomeArtistViewHolder holder, int position) {
        // Every entry must be non-null; there is no progress row type.
        holder.nameText.setText(artists.get(position).getName());
        // Picasso shows the placeholder until loading ends and replaces any earlier request on a
        // recycled image view.
        Picasso.get().load(artists.get(position).getImage())
            .placeholder(R.drawable.placeholder_artist).into(holder.coverImage);
    }

    public HomeArtistViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.layout_home_artist, parent, false);
        return new HomeArtistViewHolder(view);
    }

    class HomeArtistViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        RoundedImageView coverImage;

        HomeArtistViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.tv_home_artist);
            coverImage = (RoundedImageView) itemView.findViewById(R.id.iv_home_artist);
        }
    }
}
