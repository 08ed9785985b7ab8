/*
 * Feeds a RecyclerView with album tiles showing a bold name and a cover loaded by Picasso, one
 * tile per list entry. onCreateViewHolder and onBindViewHolder only delegate to createHolder and
 * bindItem, which can also be called directly.
 */
package com.eldenor.quran.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.quran.R;
import com.eldenor.quran.model.Album;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeAlbumAdapter extends RecyclerView.Adapter {

    private ArrayList<Album> albums;

    public HomeAlbumAdapter(ArrayList<Album> albums) {
        this.albums = albums;
    }

    @Override
    public int getItemCount() {

        return albums.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder ignores viewType and always builds a
        // HomeAlbumViewHolder.
        HomeAlbumViewHolder viewHolder = (HomeAlbumViewHolder) holder;
        bindItem(viewHolder, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void bindItem(HomeAlbumViewHolder holder, int position) {
        // Bold is applied to the current typeface on every bind, so a recycled holder keeps its
        // family and ends up bold either way.
        holder.nameText.setTypeface(holder.nameText.getTypeface(), Typeface.BOLD);
        holder.nameText.setText(albums.get(position).getName());
        // There is no null check here: each entry must be a real Album, unlike the loading rows of
        // AlbumAdapter.
        Picasso.get().load(albums.get(position).getImage())
            .placeholder(R.drawable.placeholder_song).into(holder.coverImage);
    }

    public HomeAlbumViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.layout_albums_home, parent, false);
        return new HomeAlbumViewHolder(view);
    }

    class HomeAlbumViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        RoundedImageView coverImage;

        HomeAlbumViewHolder(View itemView) {
            super(itemView);

            coverImage = (RoundedImageView) itemView.findViewById(R.id.iv_albums);
            nameText = (TextView) itemView.findViewById(R.id.tv_album_name);
        }
    }
}
