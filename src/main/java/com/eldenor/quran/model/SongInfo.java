/*
 * Song record with id, title, artist and URL that can go through Java serialization because it
 * implements Serializable.
 */
package com.eldenor.quran.model;

import java.io.Serializable;

public class SongInfo implements Serializable {
    private String id, title, artist, url;

    /**
     * id has no setter, so it stays fixed after construction; title, artist and url can be
     * replaced.
     */
    public SongInfo(String id, String title, String artist, String url) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtist() {
        return artist;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
