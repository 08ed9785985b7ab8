/*
 * Runs audio playback as a started service controlled by intent actions, holding one MediaPlayer
 * in a static field so the play state can be read without binding. A play request reads the shared
 * AppState queue and position. It either resumes the paused song or resets the player and prepares
 * the new source asynchronously. onPrepared starts the sound, records the song in the database and
 * posts the event. onCompletion moves the shared position forward and loops back into playSong
 * until the queue ends.
 */
package com.eldenor.quran.mp3player;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.eldenor.quran.model.Album;
import com.eldenor.quran.model.Song;
import com.eldenor.quran.utils.AppState;
import com.eldenor.quran.utils.DatabaseHelper;
import com.eldenor.quran.utils.EventBusHelper;

/**
 * Plays the shared queue with one MediaPlayer. "action.ACTION_PLAY" plays AppState.playlist at
 * AppState.playPosition (or resumes it when that song is the one paused), "action.ACTION_STOP"
 * releases the player and ends the service. Each started song is recorded as recent and announced
 * with the sticky Album event, which the song lists and the now-playing panel listen to.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * Public and static, so isPlaying() and other code can see the state without binding; null
     * before the first play and again after ACTION_STOP.
     */
    public static MediaPlayer player;

    private DatabaseHelper database;
    /**
     * The song last handed to the player, and whether it is prepared (so it can be resumed).
     */
    private Song currentSong;
    private boolean prepared = false;

    public static boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        database = new DatabaseHelper(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may redeliver a null intent, and an intent may carry no action; both, and any
        // unknown action, are ignored.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "action.ACTION_PLAY":
                    playSong();
                    break;
                case "action.ACTION_STOP":
                    stopPlayer();
                    break;
            }
        }
        // The service is not recreated after the process is killed; playback restarts only with a
        // new ACTION_PLAY.
        return START_NOT_STICKY;
    }

    /**
     * Plays the queue's song at the queue position. The same song, already prepared and paused,
     * goes on from where it stopped.
     */
    private void playSong() {
        Song song = AppState.playlist.get(AppState.playPosition);
        // Songs are compared by reference, so only the same Song object resumes; an equal copy
        // from a refilled queue is prepared again from the start. prepared guards against starting
        // a player whose prepareAsync has not finished.
        if (player != null && song == currentSong && prepared && !player.isPlaying()) {
            player.start();
            notifySongChanged(song);
            return;
        }
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setOnPreparedListener(this);
                player.setOnCompletionListener(this);
            } else {
                // A used player must be reset to its idle state before setDataSource is allowed
                // again.
                player.reset();
            }
            // Cleared before the new source so a tap during preparation does not take the resume
            // path.
            prepared = false;
            currentSong = song;
            // a web address for online songs, a file path for local ones
            player.setDataSource(song.getUrl());
            // Returns at once; playback begins in onPrepared, so the UI is notified only when
            // sound actually starts.
            player.prepareAsync();
        } catch (Exception e) {
            // If the source cannot be set or prepared, the error is only printed and nothing
            // plays; the player stays reset.
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        // AppState.isOnline is read at prepare time, so it is whatever the last list that started
        // playback set.
        database.insertRecent(currentSong, AppState.isOnline);
        notifySongChanged(currentSong);
    }

    /**
     * Plays the next song of the queue; after the last one the player stays stopped.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // With a queue of 3 songs, position 1 moves to 2 and plays; at position 2 (size - 1) the
        // queue has ended.
        if (AppState.playPosition < AppState.playlist.size() - 1) {
            AppState.playPosition = AppState.playPosition + 1;
            playSong();
        } else {
            // The event is still posted so lists and the panel redraw now that nothing plays.
            notifySongChanged(currentSong);
        }
    }

    /**
     * Posts the sticky Album event: the lists redraw their equalizers, the panel shows the song.
     */
    private void notifySongChanged(Song song) {
        EventBusHelper.getBus().postSticky(new Album(song.getId(), song.getTitle(), song.getImage(), song.getImageSmall()));
    }

    private void stopPlayer() {
        if (player != null) {
            // stop() runs only while playing; release() frees the player whatever its state.
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            // Nulling the field makes the next ACTION_PLAY build a fresh player with its
            // listeners, and keeps the resume check false.
            player = null;
        }
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }
}
