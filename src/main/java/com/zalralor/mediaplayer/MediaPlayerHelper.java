/*
 * One shared player for a playlist of DataRow items. play() stops any running download, resets the
 * MediaPlayer, sends REFRESH_TITLE then LOADING and starts the notification service. It then
 * starts a DownloadThread, handing it the main-thread handler and a start callback that prepares
 * and plays the file. Observers hear every state change and, through a connectivity receiver on
 * the application context, every network change. playList must come first; togglePlay and pause
 * act only on a prepared or playing track.
 */
package com.zalralor.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a playlist: each track is streamed to a file by a DownloadThread and played from it once
 * enough of it is on disk. Observers hear of every state and of connectivity changes.
 */
public class MediaPlayerHelper {

    public static final String TAG = MediaPlayerHelper.class.getName();

    private static MediaPlayerHelper instance;

    /**
     * Notified over copies of this list, so an observer may unregister itself while it is being
     * notified.
     */
    private final List<MediaPlayerObserverAdapter> observers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single MediaPlayer, reset and reused for every track.
     */
    private final MediaPlayer player = new MediaPlayer();
    private List<DataRow> playlist = new ArrayList<>();
    private int index;
    /**
     * True only after prepare has succeeded for the current track; togglePlay won't start the
     * player without it.
     */
    private boolean prepared;
    private DownloadThread download;
    /**
     * The latest start callback; older callbacks compare themselves against it and quit.
     */
    private Runnable startCallback;

    private MediaPlayerHelper() {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion only sends a state; nothing here moves on to the next track.
                notifyState(MediaPlayerStates.COMPLETED);
            }
        });
        // Registered on the application context and kept for the helper's whole lifetime.
        App.get().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (MediaPlayerObserverAdapter observer : new ArrayList<>(observers)) {
                    observer.handleNetworkStateChanged(Utils.isNetworkUp());
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static MediaPlayerHelper getInstance() {
        if (instance == null) {
            instance = new MediaPlayerHelper();
        }
        return instance;
    }

    public void registerObserver(MediaPlayerObserverAdapter observer) {
        observers.add(observer);
    }

    public void unRegisterObserver(MediaPlayerObserverAdapter observer) {
        observers.remove(observer);
    }

    /**
     * Plays the items from the one at position on.
     */
    public void playList(List<DataRow> items, int position) {
        playlist = items;
        // SHOW_NEXT only when there is another item to skip to; a one-item list sends HIDE_NEXT.
        notifyState(items.size() > 1 ? MediaPlayerStates.SHOW_NEXT : MediaPlayerStates.HIDE_NEXT);
        play(position);
    }

    public void playNextItem() {
        if (!playlist.isEmpty()) {
            // Wraps around: at index 4 of 5 items, the next index is (4 + 1) % 5 = 0.
            play((index + 1) % playlist.size());
        }
    }

    public void togglePlay() {
        if (player.isPlaying()) {
            pause();
        } else if (prepared) {
            player.start();
            notifyState(MediaPlayerStates.PLAYING);
        }
    }

    public void pause() {
        if (player.isPlaying()) {
            player.pause();
            notifyState(MediaPlayerStates.PAUSED);
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public DataRow getCurrentPlayingItem() {
        // index keeps its value from the last play, so it names the track even while that track is
        // loading or paused.
        return playlist.isEmpty() ? null : playlist.get(index);
    }

    public int getPlaylistCount() {
        return playlist.size();
    }

    private void play(int position) {
        if (download != null) {
            // Stops the previous track's download before a new one starts.
            download.done();
        }
        // reset returns the player to idle so that a new data source can be set.
        player.reset();
        prepared = false;
        index = position;
        // REFRESH_TITLE comes before LOADING so observers read the new current item first.
        notifyState(MediaPlayerStates.REFRESH_TITLE);
        notifyState(MediaPlayerStates.LOADING);
        App.get().startService(new Intent(App.get(), MediaPlayerNotificationService.class));

        startCallback = new Runnable() {
            @Override
            public void run() {
                // A track that was left before its callback came is not played.
                if (this != startCallback) {
                    return;
                }
                try {
                    // Plays the file that this track's DownloadThread writes to.
                    player.setDataSource(download.getPath());
                    player.prepare();
                    prepared = true;
                    player.start();
                    notifyState(MediaPlayerStates.PLAYING);
                } catch (Exception e) {
                    // On failure, prepared stays false and the last state sent remains LOADING; no
                    // error state is sent.
                    L.e(TAG, "play", e);
                }
            }
        };
        download = new DownloadThread(App.get(), handler, playlist.get(position), startCallback);
        download.start();
    }

    private void notifyState(MediaPlayerStates state) {
        for (MediaPlayerObserverAdapter observer : new ArrayList<>(observers)) {
            observer.handleStateChanged(state);
        }
    }
}
