/*
 * Stores the app's local music data in one SQLite file through a single writable handle opened
 * when the helper is built. The data covers saved songs, downloads, playlists and their songs,
 * recently played songs, and one row of app settings. Playlists, playlist songs and recents each
 * have an online and an offline table, and an isOnline flag picks one by adding a suffix to the
 * base table name. Writers turn a Song into ContentValues, swapping apostrophes for %27 and
 * passing image and URL strings through ListHelper.encode; readers undo those steps and rebuild
 * Song objects. The about table is filled from AppState's static fields and read back into them,
 * so saveAbout and getAbout persist that shared state.
 */
package com.eldenor.quran.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eldenor.quran.R;
import com.eldenor.quran.model.About;
import com.eldenor.quran.model.Playlist;
import com.eldenor.quran.model.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Table names are literal strings repeated in every method, so renaming a table means changing its
 * create statement and each query that names it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Schema version 5 is passed beside this name in the constructor.
     */
    private static String DATABASE_NAME = "mp3.db";
    /**
     * Supplies the default playlist name used in onCreate and the external cache directory where
     * isDownloaded and getDownloads look for files.
     */
    private final Context context;
    /**
     * The writable handle opened once in the constructor and shared by every query and write
     * below; onCreate and the first createPlaylist overload use a handle passed to them instead.
     */
    private SQLiteDatabase database;

    //playlist
    private static String PLAYLIST_ID = "id";
    /**
     * NAME is both the playlist title column and the sort key in getPlaylists, which orders by it
     * ascending.
     */
    private static String NAME = "name";

    /**
     * Playlist ids are autoincrement integers, but they are read back with getString and passed on
     * as String pids to the playlist song tables.
     */
    private static final String CREATE_TABLE_PLAYLIST = "create table " + "playlist" + "(" + PLAYLIST_ID
            + " integer PRIMARY KEY AUTOINCREMENT, " + NAME + " TEXT);";

    /**
     * Same columns as the online table; methods reach it by appending "_offline" when isOnline is
     * false.
     */
    private static final String CREATE_TABLE_PLAYLIST_OFFLINE = "create table " + "playlist_offline" + "("
            + PLAYLIST_ID
            + " integer PRIMARY KEY AUTOINCREMENT, " + NAME + " TEXT);";

    private String[] PLAYLIST_COLUMNS = {PLAYLIST_ID, NAME};

    //playlist song
    private static String ID = "id";
    /**
     * sid holds the Song model's own id and is separate from the autoincrement id key. Every
     * lookup, duplicate check and delete on the song-bearing tables matches on sid. ID shares the
     * text "id" with PLAYLIST_ID, which lets deletePlaylist filter the playlist tables on ID.
     */
    private static String SONG_ID = "sid";
    /**
     * pid links a playlist song row to a playlist's id and exists only in the two playlistsong
     * tables. It is stored as TEXT and matched with a string argument in where clauses.
     */
    private static String PARENT_ID = "pid";
    private static String TITLE = "title";
    /**
     * The song, recent and download tables name their description column "desc", while both
     * playlist song tables use the literal "descr". Code for those two tables therefore writes and
     * reads "descr" rather than DESCRIPTION.
     */
    private static String DESCRIPTION = "desc";
    private static String ARTIST = "artist";
    private static String DURATION = "duration";
    private static String URL = "url";
    private static String IMAGE = "image";
    private static String IMAGE_SMALL = "image_small";
    private static String CATEGORY_ID = "cid";
    private static String CATEGORY_NAME = "cname";
    private static String TOTAL_RATE = "total_rate";
    private static String AVG_RATE = "avg_rate";
    private static String VIEWS = "views";
    private static String DOWNLOADS = "downloads";

    /**
     * Every value column is TEXT, so durations, rates, views and downloads are stored and read
     * back as strings.
     */
    private static final String CREATE_TABLE_PLAYLISTSONG = "create table " + "playlistsong" + "(" + ID
            + " integer PRIMARY KEY AUTOINCREMENT," + SONG_ID + " TEXT," + TITLE + " TEXT,"
            + "descr TEXT," + ARTIST + " TEXT,"
            + DURATION + " TEXT," + URL + " TEXT,"
            + IMAGE + " TEXT," + IMAGE_SMALL + " TEXT,"
            + CATEGORY_ID + " TEXT," + CATEGORY_NAME + " TEXT,"
            + PARENT_ID + " TEXT," + TOTAL_RATE + " TEXT,"
            + AVG_RATE + " TEXT," + VIEWS + " TEXT,"
            + DOWNLOADS + " TEXT);";

    private static final String CREATE_TABLE_PLAYLISTSONG_OFFLINE = "create table " + "playlistsong_offline" + "(" + ID
            + " integer PRIMARY KEY AUTOINCREMENT," + SONG_ID + " TEXT," + TITLE + " TEXT,"
            + "descr TEXT," + ARTIST + " TEXT,"
            + DURATION + " TEXT," + URL + " TEXT,"
            + IMAGE + " TEXT," + IMAGE_SMALL + " TEXT,"
            + CATEGORY_ID + " TEXT," + CATEGORY_NAME + " TEXT,"
            + PARENT_ID + " TEXT," + TOTAL_RATE + " TEXT,"
            + AVG_RATE + " TEXT," + VIEWS + " TEXT,"
            + DOWNLOADS + " TEXT);";

    /**
     * Column list for reading playlist song rows. It leaves out pid, which is only filtered on,
     * and uses "descr" to match the table.
     */
    private String[] PLAYLIST_SONG_COLUMNS = {ID, SONG_ID, TITLE, "descr",
            ARTIST, DURATION, URL, IMAGE, IMAGE_SMALL, CATEGORY_ID, CATEGORY_NAME,
            TOTAL_RATE,
            AVG_RATE, VIEWS, DOWNLOADS};

    //song
    private static final String CREATE_TABLE_RECENT = "create table " + "recent" + "(" + ID
            + " integer PRIMARY KEY AUTOINCREMENT," + SONG_ID + " TEXT," + TITLE + " TEXT," + DESCRIPTION
            + " TEXT,"
            + ARTIST + " TEXT," + DURATION + " TEXT," + URL + " TEXT," + IMAGE + " TEXT," + IMAGE_SMALL
            + " TEXT," + CATEGORY_ID
            + " TEXT," + CATEGORY_NAME + " TEXT," + TOTAL_RATE + " TEXT," + AVG_RATE + " TEXT," + VIEWS
            + " TEXT," + DOWNLOADS + " TEXT);";

    private static final String CREATE_TABLE_RECENT_OFF = "create table " + "recent_off" + "(" + ID
            + " integer PRIMARY KEY AUTOINCREMENT," + SONG_ID + " TEXT," + TITLE + " TEXT," + DESCRIPTION
            + " TEXT,"
            + ARTIST + " TEXT," + DURATION + " TEXT," + URL + " TEXT," + IMAGE + " TEXT," + IMAGE_SMALL
            + " TEXT," + CATEGORY_ID
            + " TEXT," + CATEGORY_NAME + " TEXT," + TOTAL_RATE + " TEXT," + AVG_RATE + " TEXT," + VIEWS
            + " TEXT," + DOWNLOADS + " TEXT);";

    private static final String CREATE_TABLE_SONG = "create table " + "song" + "(" + ID
            + " integer PRIMARY KEY AUTOINCREMENT," + SONG_ID + " TEXT," + TITLE + " TEXT," + DESCRIPTION
            + " TEXT,"
            + ARTIST + " TEXT," + DURATION + " TEXT," + URL + " TEXT," + IMAGE + " TEXT," + IMAGE_SMALL
            + " TEXT," + CATEGORY_ID
            + " TEXT," + CATEGORY_NAME + " TEXT," + TOTAL_RATE + " TEXT," + AVG_RATE + " TEXT," + VIEWS
            + " TEXT," + DOWNLOADS + " TEXT);";

    /**
     * Shared by the two recent tables and the song table, whose schemas have the same columns.
     */
    private String[] RECENT_COLUMNS = {ID, SONG_ID, TITLE, DESCRIPTION,
            ARTIST,
            DURATION, URL, IMAGE, IMAGE_SMALL, CATEGORY_ID, CATEGORY_NAME, TOTAL_RATE, AVG_RATE, VIEWS,
            DOWNLOADS};

    //download
    private static final String CREATE_TABLE_DOWNLOAD = "create table " + "download" + "(" + ID
            + " integer PRIMARY KEY AUTOINCREMENT,"
            + SONG_ID + " TEXT," + TITLE + " TEXT," + DESCRIPTION + " TEXT," + ARTIST
            + " TEXT," + DURATION + " TEXT," + URL + " TEXT," + IMAGE + " TEXT," + IMAGE_SMALL
            + " TEXT," + CATEGORY_ID
            + " TEXT," + CATEGORY_NAME + " TEXT," + TOTAL_RATE + " TEXT," + AVG_RATE + " TEXT,"
            + VIEWS + " TEXT," + DOWNLOADS + " TEXT,tempid TEXT" + ");";

    /**
     * Adds tempid to the song columns; tempid is the file name under the cache temp directory that
     * isDownloaded and getDownloads check.
     */
    private String[] DOWNLOAD_COLUMNS = {ID, SONG_ID, TITLE, DESCRIPTION,
            ARTIST,
            DURATION, URL, IMAGE, IMAGE_SMALL, CATEGORY_ID, CATEGORY_NAME, TOTAL_RATE, AVG_RATE, VIEWS,
            DOWNLOADS, "tempid"};

    /**
     * Matches the about table's columns, which hold app details plus ad and download settings
     * mirrored from AppState.
     */
    private String[] ABOUT_COLUMNS = {"name", "logo", "version", "author", "contact", "email",
            "website", "desc", "developed", "privacy", "ad_pub", "ad_banner", "ad_inter", "isbanner",
            "isinter", "click", "isdownload"};


    public DatabaseHelper(Context context) {
        // With version 5, SQLiteOpenHelper calls onCreate on a fresh file and onUpgrade when the
        // stored version is lower.
        super(context, DATABASE_NAME, null, 5);

        this.context = context;
        // Opening the writable handle here means onCreate runs during construction on a fresh
        // install, and every helper instance holds an open handle from then on.
        this.database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All create statements share one try block. If one throws, the tables after it are not
        // created and the error is only printed.
        try {
            db.execSQL(DatabaseHelper.CREATE_TABLE_DOWNLOAD);
            // The about table has no key; saveAbout clears it before each insert so it keeps a
            // single row.
            db.execSQL(
                    "create table about(name TEXT, logo TEXT, version TEXT, author TEXT, contact TEXT, email TEXT, website TEXT, desc TEXT, developed TEXT, privacy TEXT, ad_pub TEXT, ad_banner TEXT, ad_inter TEXT, isbanner TEXT, isinter TEXT, click TEXT, isdownload TEXT);");
            db.execSQL(DatabaseHelper.CREATE_TABLE_SONG);

            db.execSQL(DatabaseHelper.CREATE_TABLE_PLAYLIST);
            // The playlist table must already exist for this insert, which goes through the db
            // passed to onCreate. It seeds only the online table with a playlist named from the
            // myplaylist string resource; the offline table starts empty.
            createPlaylist(db, context.getString(R.string.myplaylist), true);

            db.execSQL(DatabaseHelper.CREATE_TABLE_PLAYLIST_OFFLINE);

            // Nothing in the schema ties pid to a playlist row, so deletePlaylist has to remove a
            // playlist's songs itself.
            db.execSQL(DatabaseHelper.CREATE_TABLE_PLAYLISTSONG);
            db.execSQL(DatabaseHelper.CREATE_TABLE_PLAYLISTSONG_OFFLINE);

            db.execSQL(DatabaseHelper.CREATE_TABLE_RECENT);
            db.execSQL(DatabaseHelper.CREATE_TABLE_RECENT_OFF);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The body is empty, so a raised version number runs no statements, and tables created under
     * an earlier version stay as they were.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    //playlist
    public ArrayList<Playlist> createPlaylist(SQLiteDatabase db, String name, Boolean isOnline) {
        // Takes the handle as a parameter so onCreate can seed a playlist while the helper is
        // still opening; the insert does not use the database field.
        String path = "playlist";
        if (!isOnline) {
            path += "_offline";
        }
        ContentValues values = new ContentValues();
        values.put(NAME, name);
        db.insert(path, null, values);

        // Returns the refreshed list for the chosen table, sorted by name, with each entry
        // carrying its cover images.
        return getPlaylists(isOnline);
    }

    /**
     * Reads every playlist in the chosen table in ascending name order. Each Playlist gets its id,
     * its name and four cover image strings from getPlaylistSongImages, which runs one more query
     * per playlist while this cursor stays open.
     */
    public ArrayList<Playlist> getPlaylists(Boolean isOnline) {
        ArrayList<Playlist> playlists = new ArrayList<Playlist>();
        String path = "playlist";
        if (!isOnline) {
            path += "_offline";
        }
        Cursor cursor = null;
        try {
            cursor = this.database.query(path,
                    PLAYLIST_COLUMNS, null, null, null,
                    null, NAME + " ASC");
            if (cursor != null && cursor.moveToFirst()) {
                // The loop runs getCount times from the first row, and the moveToNext at the end
                // of each pass is what advances it; without that call every entry would be built
                // from the first row.
                for (int i = 0; i < cursor.getCount(); i++) {
                    String pid = cursor.getString(cursor.getColumnIndex(PLAYLIST_ID));
                    String title = cursor.getString(cursor.getColumnIndex(NAME));

                    playlists.add(new Playlist(pid, title, getPlaylistSongImages(pid, isOnline)));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Any failure is printed and the playlists read so far are returned, so callers get a
            // possibly partial list rather than an exception.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return playlists;
    }

    /**
     * Same insert as the overload above but through the shared handle, for callers outside
     * onCreate.
     */
    public ArrayList<Playlist> createPlaylist(String name, Boolean isOnline) {
        String path = "playlist";
        if (!isOnline) {
            path += "_offline";
        }
        ContentValues values = new ContentValues();
        values.put(NAME, name);
        database.insert(path, null, values);

        return getPlaylists(isOnline);
    }

    public void deletePlaylist(String id, Boolean isOnline) {
        String path = "playlist";
        if (!isOnline) {
            path += "_offline";
        }
        // The playlist row is removed first, then every song row whose pid equals this id in the
        // matching song table. String.valueOf turns a null id into the text "null".
        database.delete(path, ID + "=?", new String[]{String.valueOf(id)});
        deletePlaylistSongsByPlaylistId(id, isOnline);
    }

    //song
    public Boolean hasSong(String id) {
        // True when one or more song rows carry this sid. insertSong adds rows without checking,
        // so several matches still give true.
        Boolean res = false;
        Cursor cursor = database.query("song",
                RECENT_COLUMNS, SONG_ID + "=?", new String[]{String.valueOf(id)}, null,
                null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                res = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return res;
    }

    public ArrayList<Song> getSongs() {
        ArrayList<Song> songs = new ArrayList<Song>();

        Cursor cursor = null;
        try {
            // Reads all song rows. The url and image columns go back through ListHelper.decode,
            // and %27 becomes an apostrophe again in the title and category name, reversing
            // insertSong.
            cursor = this.database.query("song",
                    RECENT_COLUMNS, null, null, null,
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    String url = ListHelper.decode(cursor.getString(cursor.getColumnIndex(URL)));
                    String image = ListHelper.decode(cursor.getString(cursor.getColumnIndex(IMAGE)));
                    String image_small = ListHelper
                            .decode(cursor.getString(cursor.getColumnIndex(IMAGE_SMALL)));

                    String id = cursor.getString(cursor.getColumnIndex(SONG_ID));
                    String cid = cursor.getString(cursor.getColumnIndex(CATEGORY_ID));
                    // Only the title and category name were escaped on write. For example, a
                    // stored title "Rock%27n Roll" comes back as "Rock'n Roll", and a title that
                    // held the text %27 before saving also comes back with an apostrophe.
                    String cname = cursor.getString(cursor.getColumnIndex(CATEGORY_NAME)).replace("%27", "'");
                    String artist = cursor.getString(cursor.getColumnIndex(ARTIST));
                    String title = cursor.getString(cursor.getColumnIndex(TITLE)).replace("%27", "'");
                    String desc = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
                    String duration = cursor.getString(cursor.getColumnIndex(DURATION));
                    String total_rate = cursor.getString(cursor.getColumnIndex(TOTAL_RATE));
                    String avg_rate = cursor.getString(cursor.getColumnIndex(AVG_RATE));
                    String views = cursor.getString(cursor.getColumnIndex(VIEWS));
                    String downloads = cursor.getString(cursor.getColumnIndex(DOWNLOADS));

                    songs.add(new Song(id, cid, cname, artist, url, image, image_small, title, duration, desc,
                            total_rate, avg_rate, views, downloads));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Errors are printed and the songs built so far are returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return songs;
    }

    //playlist_song
    public ArrayList<Song> getPlaylistSongs(String id, Boolean isOnline) {
        String path = "playlistsong";
        if (!isOnline) {
            path += "_offline";
        }
        ArrayList<Song> songs = new ArrayList<Song>();

        // Loads one playlist's songs by pid from the online or offline playlist song table.
        Cursor cursor = this.database.query(path, PLAYLIST_SONG_COLUMNS, PARENT_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, "");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {

                String songcolid = cursor.getString(cursor.getColumnIndex(SONG_ID));
                String ccolid = cursor.getString(cursor.getColumnIndex(CATEGORY_ID));
                String ccolname = cursor.getString(cursor.getColumnIndex(CATEGORY_NAME)).replace("%27", "'");
                String artcol = cursor.getString(cursor.getColumnIndex(ARTIST));
                String titlecol = cursor.getString(cursor.getColumnIndex(TITLE)).replace("%27", "'");
                // The playlist song tables name this column "descr", so DESCRIPTION ("desc") would
                // not be found here.
                String desccol = cursor.getString(cursor.getColumnIndex("descr"));
                String duracol = cursor.getString(cursor.getColumnIndex(DURATION));
                // insertPlaylistSong passed the URL and both image strings through
                // ListHelper.encode, so decode is applied to each of them here.
                String urlcol = ListHelper.decode(cursor.getString(cursor.getColumnIndex(URL)));
                String imgcol = ListHelper.decode(cursor.getString(cursor.getColumnIndex(IMAGE)));
                String imgscol = ListHelper.decode(cursor.getString(cursor.getColumnIndex(IMAGE_SMALL)));

                String total_rate = cursor.getString(cursor.getColumnIndex(TOTAL_RATE));
                String avg_rate = cursor.getString(cursor.getColumnIndex(AVG_RATE));
                String views = cursor.getString(cursor.getColumnIndex(VIEWS));
                String downloads = cursor.getString(cursor.getColumnIndex(DOWNLOADS));

                songs.add(
                        new Song(songcolid, ccolid, ccolname, artcol, urlcol, imgcol, imgscol, titlecol, duracol,
                                desccol, total_rate, avg_rate, views, downloads));
                cursor.moveToNext();
            }

        }

        // Unlike getPlaylists and getSongs, this method catches nothing, so a read error reaches
        // the caller.
        cursor.close();

        return songs;
    }

    //song
    public void insertSong(Song song) {
        // Writes a song to the song table without checking for an existing sid, so calling it
        // twice for one song gives two rows.
        String desc = song.getDescription();
        String title = song.getTitle();
        // Apostrophes become %27 in the title and category name, and the readers turn them back;
        // for example "Don't" is stored as "Don%27t".
        title = title.replace("'", "%27");
        String cname = song.getCategoryName();
        cname = cname.replace("'", "%27");
        String imgcol = song.getImage();
        // Spaces in both image strings become %20 before ListHelper.encode, while the song URL is
        // encoded as it is; readers decode all three.
        imgcol = imgcol.replace(" ", "%20");
        imgcol = ListHelper.encode(imgcol);
        String imgscol = song.getImageSmall();
        imgscol = imgscol.replace(" ", "%20");
        imgscol = ListHelper.encode(imgscol);
        String urlcol = song.getUrl();
        urlcol = ListHelper.encode(urlcol);

        ContentValues cv = new ContentValues();
        cv.put(SONG_ID, song.getId());
        cv.put(TITLE, title);
        cv.put(DESCRIPTION, desc);
        cv.put(ARTIST, song.getArtist());
        cv.put(DURATION, song.getDuration());
        cv.put(URL, urlcol);
        cv.put(IMAGE, imgcol);
        cv.put(IMAGE_SMALL, imgscol);
        cv.put(CATEGORY_ID, song.getCategoryId());
        cv.put(CATEGORY_NAME, cname);
        cv.put(TOTAL_RATE, song.getTotalRate());
        cv.put(AVG_RATE, song.getAvgRate());
        cv.put(VIEWS, song.getViews());
        cv.put(DOWNLOADS, song.getDownloads());

        // SQLiteDatabase.insert reports an error through its return value, which is not checked
        // here, so a failed write goes unnoticed.
        database.insert("song", null, cv);
    }

    /**
     * Deletes every song row with this sid, including duplicates left by repeated insertSong
     * calls.
     */
    public void deleteSong(String id) {
        database.delete("song", SONG_ID + "=?", new String[]{String.valueOf(id)});
    }

    //recent
    public void insertRecent(Song song, Boolean isOnline) {
        // Keeps the recent table that isOnline picks near a fixed size, and moves a replayed song
        // to the newest place by deleting its old rows and inserting a fresh one.
        String path = "recent";
        if (!isOnline) {
            path += "_off";
        }
        Cursor cursor = this.database.query(path,
                RECENT_COLUMNS, null, null, null, null, null);
        if (cursor != null) {
            // Trimming reads and deletes from the table isOnline picks, "recent" or "recent_off",
            // so both are capped. At 21 or more rows, every row sharing the
            // first row's sid is removed before the new insert, so a steady run of inserts keeps
            // about 21 rows.
            if (cursor.getCount() > 20) {
                cursor.moveToFirst();
                database.delete(path, SONG_ID + "=?",
                        new String[]{String.valueOf(cursor.getString(cursor.getColumnIndex(SONG_ID)))});
            }
        }
        cursor.close();

        // After earlier rows for this sid are removed, the new row gets a larger autoincrement id,
        // so getRecents, which orders by id descending, lists this song first and only once.
        if (hasRecent(song.getId(), isOnline)) {
            database.delete(path, SONG_ID + "=?", new String[]{String.valueOf(song.getId())});
        }
        //encode
        String imgcol = song.getImage();
        imgcol = imgcol.replace(" ", "%20");
        imgcol = ListHelper.encode(imgcol);
        String imgscol = song.getImageSmall();
        imgscol = imgscol.replace(" ", "%20");
        imgscol = ListHelper.encode(imgscol);
        String urlcol = song.getUrl();
        urlcol = ListHelper.encode(urlcol);
        String desc = song.getDescription();
        String title = song.getTitle();
        title = title.replace("'", "%27");
        String cname = song.getCategoryName();
        cname = cname.replace("'", "%27");

        ContentValues cv = new ContentValues();
        cv.put(SONG_ID, song.getId());
        cv.put(TITLE, title);
        cv.put(DESCRIPTION, desc);
        cv.put(ARTIST, song.getArtist());
        cv.put(DURATION, song.getDuration());
        cv.put(URL, urlcol);
        cv.put(IMAGE, imgcol);
        cv.put(IMAGE_SMALL, imgscol);
        cv.put(CATEGORY_ID, song.getCategoryId());
        cv.put(CATEGORY_NAME, cname);
        cv.put(TOTAL_RATE, song.getTotalRate());
        cv.put(AVG_RATE, song.getAvgRate());
        cv.put(VIEWS, song.getViews());
        cv.put(DOWNLOADS, song.getDownloads());

        database.insert(path, null, cv);

    }

    /**
     * Returns recent songs newest first, by descending id. limit is passed to query as the LIMIT
     * text, so "10" gives at most ten rows, and it is applied only to the online table.
     */
    public ArrayList<Song> getRecents(Boolean isOnline, String limit) {
        ArrayList<Song> songs = new ArrayList<Song>();
        String path = "recent";
        if (!isOnline) {
            path += "_off";
        }
        Cursor cursor = null;
        if (isOnline) {
            cursor = this.database.query(path,
                    RECENT_COLUMNS, null, null, null,
                    null, ID + " DESC", limit);
        } else {
            // No limit here, so every row in the offline recent table is returned.
            cursor = this.database.query(path,
                    RECENT_COLUMNS, null, null, null,
                    null, ID + " DESC");
        }
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {

                    String songcolid = cursor.getString(cursor.getColumnIndex(SONG_ID));
                    String ccolid = cursor.getString(cursor.getColumnIndex(CATEGORY_ID));
                    String ccolname = cursor.getString(cursor.getColumnIndex(CATEGORY_NAME)).replace("%27", "'");
                    String artcol = cursor.getString(cursor.getColumnIndex(ARTIST));
                    String titlecol = cursor.getString(cursor.getColumnIndex(TITLE)).replace("%27", "'");
                    String desccol = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
                    String duracol = cursor.getString(cursor.getColumnIndex(DURATION));
                    String urlcol = ListHelper.decode(cursor.getString(cursor.getColumnIndex(URL)));
                    String imgcol = ListHelper.decode(cursor.getString(cursor.getColumnIndex(IMAGE)));
                    String imgscol = ListHelper.decode(cursor.getString(cursor.getColumnIndex(IMAGE_SMALL)));
                    String total_rate = cursor.getString(cursor.getColumnIndex(TOTAL_RATE));
                    String avg_rate = cursor.getString(cursor.getColumnIndex(AVG_RATE));
                    String views = cursor.getString(cursor.getColumnIndex(VIEWS));
                    String downloads = cursor.getString(cursor.getColumnIndex(DOWNLOADS));

                    songs.add(
                            new Song(songcolid, ccolid, ccolname, artcol, urlcol, imgcol, imgscol, titlecol,
                                    duracol, desccol, total_rate, avg_rate, views, downloads));
                    cursor.moveToNext();
                }
            }
        }
        cursor.close();

        return songs;
    }

    /**
     * Checks the chosen recent table for any row with this sid; insertRecent uses it to decide
     * whether to delete older copies before inserting.
     */
    private Boolean hasRecent(String id, Boolean isOnline) {
        String path = "recent";
        if (!isOnline) {
            path += "_off";
        }
        Boolean ret = false;
        Cursor cursor = database.query(path,
                RECENT_COLUMNS, SONG_ID + "=?", new String[]{String.valueOf(id)}, null,
                null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                ret = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return ret;
    }

    /**
     * Looks for this sid in any playlist of the chosen table, not only the playlist being added
     * to.
     */
    private Boolean hasPlaylistSong(String id, Boolean isOnline) {
        String path = "playlistsong";
        if (!isOnline) {
            path += "_offline";
        }
        Boolean ret = false;
        Cursor cursor = database.query(path,
                PLAYLIST_SONG_COLUMNS, SONG_ID + "=?", new String[]{String.valueOf(id)}, null,
                null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                ret = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return ret;
    }

    /**
     * Stores a song under playlist pid in the online or offline playlist song table, with the same
     * escaping and encoding as insertSong.
     */
    public void insertPlaylistSong(Song song, String pid, Boolean isOnline) {
        String path = "playlistsong";
        if (!isOnline) {
            path += "_offline";
        }
        // Every row with this sid is deleted before the insert, whatever its pid, so each sid sits
        // in at most one playlist per table. A song already in playlist 1 that is added to
        // playlist 2 ends up only in playlist 2.
        if (hasPlaylistSong(song.getId(), isOnline)) {
            database.delete(path, SONG_ID + "=?", new String[]{String.valueOf(song.getId())});
        }
        String desc = song.getDescription();
        String title = song.getTitle();
        title = title.replace("'", "%27");
        //encode
        String cname = song.getCategoryName();
        cname = cname.replace("'", "%27");

        String imgcol = song.getImage();
        imgcol = imgcol.replace(" ", "%20");
        imgcol = ListHelper.encode(imgcol);
        String imgscol = song.getImageSmall();
        imgscol = imgscol.replace(" ", "%20");
        imgscol = ListHelper.encode(imgscol);
        String urlcol = song.getUrl();
        urlcol = ListHelper.encode(urlcol);

        ContentValues cv = new ContentValues();
        cv.put(SONG_ID, song.getId());
        cv.put(PARENT_ID, pid);
        cv.put(TITLE, title);
        // Written under "descr" to match the playlist song schema, the name getPlaylistSongs
        // reads.
        cv.put("descr", desc);
        cv.put(ARTIST, song.getArtist());
        cv.put(DURATION, song.getDuration());
        cv.put(URL, urlcol);
        cv.put(IMAGE, imgcol);
        cv.put(IMAGE_SMALL, imgscol);
        cv.put(CATEGORY_ID, song.getCategoryId());
        cv.put(CATEGORY_NAME, cname);
        cv.put(TOTAL_RATE, song.getTotalRate());
        cv.put(AVG_RATE, song.getAvgRate());
        cv.put(VIEWS, song.getViews());
        cv.put(DOWNLOADS, song.getDownloads());

        database.insert(path, null, cv);
    }

    public void deletePlaylistSong(String id, Boolean isOnline) {
        String path = "playlistsong";
        if (!isOnline) {
            path += "_offline";
        }
        // Deleting by sid alone drops the song from whichever playlist in this table held it.
        database.delete(path, SONG_ID + "=?", new String[]{String.valueOf(id)});
    }

    private void deletePlaylistSongsByPlaylistId(String id, Boolean isOnline) {
        String path = "playlistsong";
        if (!isOnline) {
            path += "_offline";
        }
        // Called by deletePlaylist after the playlist row is gone, to remove every song row whose
        // pid matches.
        database.delete(path, PARENT_ID + "=?", new String[]{String.valueOf(id)});
    }

    //download
    public void insertDownload(Song song) {
        // Adds a download row with the same escaping and encoding as insertSong. No sid check is
        // made, so repeated calls add repeated rows.
        String desc = song.getDescription();
        String title = song.getTitle();
        title = title.replace("'", "%27");
        String cname = song.getCategoryName();
        cname = cname.replace("'", "%27");
        String imgcol = song.getImage();
        imgcol = imgcol.replace(" ", "%20");
        imgcol = ListHelper.encode(imgcol);
        String imgscol = song.getImageSmall();
        imgscol = imgscol.replace(" ", "%20");
        imgscol = ListHelper.encode(imgscol);
        String urlcol = song.getUrl();
        urlcol = ListHelper.encode(urlcol);

        ContentValues cv = new ContentValues();
        cv.put(SONG_ID, song.getId());
        cv.put(TITLE, title);
        cv.put(DESCRIPTION, desc);
        cv.put(ARTIST, song.getArtist());
        cv.put(DURATION, song.getDuration());
        cv.put(URL, urlcol);
        cv.put(IMAGE, imgcol);
        cv.put(IMAGE_SMALL, imgscol);
        cv.put(CATEGORY_ID, song.getCategoryId());
        cv.put(CATEGORY_NAME, cname);
        cv.put(TOTAL_RATE, song.getTotalRate());
        cv.put(AVG_RATE, song.getAvgRate());
        cv.put(VIEWS, song.getViews());
        cv.put(DOWNLOADS, song.getDownloads());
        // tempid ties the row to its file in the cache temp directory; isDownloaded reports the
        // song as downloaded only if that file exists.
        cv.put("tempid", song.getTempId());

        database.insert("download", null, cv);
    }

    /**
     * Removes the row only; the cached file named by its tempid is left where it is.
     */
    public void deleteDownload(String id) {
        database.delete("download", SONG_ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * A song counts as downloaded only when a download row has its sid and the file named by that
     * row's tempid exists in the temp folder under the external cache directory. A row whose file
     * is gone gives false.
     */
    public Boolean isDownloaded(String id) {
        boolean downloaded = false;
        String root = context.getExternalCacheDir().getAbsolutePath();
        File dir = new File(root + "/" + "temp");

        Cursor cursor = this.database.query("download",
                DOWNLOAD_COLUMNS, SONG_ID + "=?", new String[]{String.valueOf(id)}, null,
                null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // With several rows for one sid, only the tempid of the first returned row is
                // checked.
                cursor.moveToFirst();
                String tempid = cursor.getString(cursor.getColumnIndex("tempid"));
                File f = new File(dir, tempid);
                if (f.exists()) {
                    downloaded = true;
                }
            }
            cursor.close();
        }

        return downloaded;
    }

    /**
     * Builds the downloaded song list, replacing the stored url with the path of the cached file.
     */
    public ArrayList<Song> getDownloads() {
        ArrayList<Song> songs = new ArrayList<Song>();

        Cursor cursor = this.database.query("download",
                DOWNLOAD_COLUMNS, null, null, null,
                null, "");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {

                    String songcolid = cursor.getString(cursor.getColumnIndex(SONG_ID));
                    String ccolid = cursor.getString(cursor.getColumnIndex(CATEGORY_ID));
                    String ccolname = cursor.getString(cursor.getColumnIndex(CATEGORY_NAME)).replace("%27", "'");
                    String artcol = cursor.getString(cursor.getColumnIndex(ARTIST));
                    String titlecol = cursor.getString(cursor.getColumnIndex(TITLE)).replace("%27", "'");
                    String desccol = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
                    String duracol = cursor.getString(cursor.getColumnIndex(DURATION));
                    String imgcol = ListHelper.decode(cursor.getString(cursor.getColumnIndex(IMAGE)));
                    String imgscol = ListHelper.decode(cursor.getString(cursor.getColumnIndex(IMAGE_SMALL)));
                    String total_rate = cursor.getString(cursor.getColumnIndex(TOTAL_RATE));
                    String avg_rate = cursor.getString(cursor.getColumnIndex(AVG_RATE));
                    String views = cursor.getString(cursor.getColumnIndex(VIEWS));
                    String downloads = cursor.getString(cursor.getColumnIndex(DOWNLOADS));
                    String tempid = cursor.getString(cursor.getColumnIndex("tempid"));

                    String root = context.getExternalCacheDir().getAbsolutePath();
                    // The url column is never read; the path is rebuilt from the cache directory
                    // and tempid, so root "/cache" and tempid "42" give "/cache/temp/42".
                    String urlcol = root + File.separator + "temp/" + tempid;

                    Song song = new Song(songcolid, ccolid, ccolname, artcol, urlcol, imgcol, imgscol,
                            titlecol, duracol, desccol, total_rate, avg_rate, views, downloads);
                    // The returned Song also carries the tempid the row holds, naming its file in
                    // the temp directory.
                    song.setTempId(tempid);
                    songs.add(song);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return songs;
    }

    /**
     * Replaces the about table's content with one row built from the current AppState fields;
     * getAbout reads that row back into AppState.
     */
    public void saveAbout() {
        try {
            // Deleting first keeps at most one row. If the insert then fails, the table is left
            // empty and getAbout returns false.
            database.delete("about", null, null);

            ContentValues cv2 = new ContentValues();
            cv2.put("name", AppState.about.getName());
            cv2.put("logo", AppState.about.getLogo());
            cv2.put("version", AppState.about.getVersion());
            cv2.put("author", AppState.about.getAuthor());
            cv2.put("contact", AppState.about.getContact());
            cv2.put("email", AppState.about.getEmail());
            cv2.put("website", AppState.about.getWebsite());
            cv2.put("desc", AppState.about.getDesc());
            cv2.put("developed", AppState.about.getDeveloped());
            cv2.put("privacy", AppState.about.getPrivacy());
            cv2.put("ad_pub", AppState.publisherId);
            cv2.put("ad_banner", AppState.bannerAdId);
            cv2.put("ad_inter", AppState.interstitialAdId);
            // Booleans are stored as the text "true" or "false" so getAbout can read them back
            // with Boolean.parseBoolean.
            cv2.put("isbanner", String.valueOf(AppState.bannerAdEnabled));
            cv2.put("isinter", String.valueOf(AppState.interstitialAdEnabled));
            // Stored in a TEXT column and turned back into a number with Integer.parseInt in
            // getAbout.
            cv2.put("click", AppState.interstitialAdClick);
            cv2.put("isdownload", String.valueOf(AppState.songDownloadEnabled));

            database.insert("about", null, cv2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the stored settings into AppState and reports whether a row was found: true after a
     * successful saveAbout, false on an empty table.
     */
    public Boolean getAbout() {
        Cursor cursor = this.database.query("about",
                ABOUT_COLUMNS, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Each pass reads the row at the cursor's first position; saveAbout stores a
                // single row, so there is one pass.
                for (int i = 0; i < cursor.getCount(); i++) {

                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String logo = cursor.getString(cursor.getColumnIndex("logo"));
                    String desc = cursor.getString(cursor.getColumnIndex("desc"));
                    String version = cursor.getString(cursor.getColumnIndex("version"));
                    String author = cursor.getString(cursor.getColumnIndex("author"));
                    String contact = cursor.getString(cursor.getColumnIndex("contact"));
                    String email = cursor.getString(cursor.getColumnIndex("email"));
                    String website = cursor.getString(cursor.getColumnIndex("website"));

                    String privacy = cursor.getString(cursor.getColumnIndex("privacy"));
                    String developed = cursor.getString(cursor.getColumnIndex("developed"));
                    AppState.bannerAdId = cursor.getString(cursor.getColumnIndex("ad_banner"));
                    AppState.interstitialAdId = cursor.getString(cursor.getColumnIndex("ad_inter"));
                    AppState.bannerAdEnabled =
                            Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isbanner")));
                    AppState.interstitialAdEnabled =
                            Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isinter")));
                    AppState.publisherId = cursor.getString(cursor.getColumnIndex("ad_pub"));
                    // This column must hold integer text. saveAbout writes it from the same field
                    // assigned here, so a row it wrote parses back to the same number.
                    AppState.interstitialAdClick = Integer.parseInt(cursor.getString(cursor.getColumnIndex("click")));
                    AppState.songDownloadEnabled =
                            Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isdownload")));

                    // The About constructor takes desc third and privacy before developed, an
                    // order that differs from the table's, so match the arguments by name when
                    // editing.
                    AppState.about =
                            new About(name, logo, desc, version, author, contact, email, website, privacy,
                                    developed);
                }

                cursor.close();

                return true;
            } else {
                cursor.close();
                return false;
            }

        }

        return false;
    }

    //playlist song images
    public ArrayList<String> getPlaylistSongImages(String id, Boolean isOnline) {
        // Returns four small image strings for a playlist's cover, reading only the image_small
        // column of rows with this pid in the chosen table.
        String path = "playlistsong";
        if (!isOnline) {
            path += "_offline";
        }
        ArrayList<String> images = new ArrayList<String>();

        Cursor cursor = this.database.query(path, new String[]{IMAGE_SMALL}, PARENT_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, "");

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The loop always adds four entries. When the cursor runs past the last row, getString
            // throws, and the catch goes back to the first row and adds that image. With rows A
            // and B, the list is A, B, A, A before the reverse.
            for (int i = 0; i < 4; i++) {
                try {
                    images.add(ListHelper.decode(cursor.getString(cursor.getColumnIndex(IMAGE_SMALL))));
                    cursor.moveToNext();
                } catch (Exception e) {
                    // The catch does not advance the cursor, so the next pass reads the first row
                    // again and then moves to the second.
                    cursor.moveToFirst();
                    images.add(ListHelper.decode(cursor.getString(cursor.getColumnIndex(IMAGE_SMALL))));
                }
            }
            // Reversing turns A, B, A, A into A, A, B, A; with a single row A, all four entries
            // are A.
            Collections.reverse(images);
            cursor.close();
        } else {
            // A playlist with no songs gets four "1" entries in place of image strings, keeping
            // the list size at four.
            images.add("1");
            images.add("1");
            images.add("1");
            images.add("1");
            if (cursor != null) {
                cursor.close();
            }
        }

        return images;
    }
}
