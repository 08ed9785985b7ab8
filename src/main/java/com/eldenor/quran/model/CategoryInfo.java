/*
 * Holds one category: its id, the nameEn and nameAr names, image URL, description and songs, all
 * set once in the constructor with no setters.
 */
package com.eldenor.quran.model;

import java.util.ArrayList;

public class CategoryInfo {
    private String categoryId, nameEn, nameAr, imageUrl, description;
    private ArrayList<Song> songs;

    /**
     * The songs list is stored by reference, so later changes made by the caller or through
     * getSongs show up here.
     */
    public CategoryInfo(String categoryId, String nameEn, String nameAr, String imageUrl, String description, ArrayList<Song> songs) {
        this.categoryId = categoryId;
        this.nameEn = nameEn;
        this.nameAr = nameAr;
        this.imageUrl = imageUrl;
        this.description = description;
        this.songs = songs;
    }

    public String getCategoryId() { return categoryId; }
    public String getNameEn() { return nameEn; }
    public String getNameAr() { return nameAr; }
    public String getImageUrl() { return imageUrl; }
    public String getDescription() { return description; }
    public ArrayList<Song> getSongs() { return songs; }
}
