/*
 * Tests the music player end to end under Robolectric. Tapping play on a detail screen starts the
 * notification service, and the singleton helper then streams a track into the cache and plays it.
 * An observer registered before each test records every player state and network report into two
 * lists, and the tests compare those lists with expected sequences. The shadow media player gives
 * every data source a length of 12000 ms, so advancing the main looper by 13 s reaches the end of
 * a track.
 */
package com.zalralor.mediaplayer;

import static com.zalralor.framework.BaseDetailActivityTest.open;
import static com.zalralor.framework.BaseDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import com.zalralor.BackendTest;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;

import net.manageapps.ENTER.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * waitFor is called here without a qualifier and is not declared in this class, so it comes from
 * BackendTest or one of its ancestors.
 */
public class MediaPlayerTest extends BackendTest {

    /**
     * Every state reported to the observer, in arrival order; tests compare whole lists, so one
     * extra or missing report fails them.
     */
    private final List<MediaPlayerStates> states = new ArrayList<>();
    /**
     * Every isNetworkUp value reported to the observer, in arrival order.
     */
    private final List<Boolean> networkChanges = new ArrayList<>();
    private MediaPlayerHelper helper;

    @Before
    public void observe() {
        // The host's decoder: each file that the helper hands over plays for 12 s.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(12000, 0));
        // getInstance is called rather than a constructor, so the tests share whatever helper it
        // hands back.
        helper = MediaPlayerHelper.getInstance();
        // The adapter lets this observer override just the two callbacks it records.
        helper.registerObserver(new MediaPlayerObserverAdapter() {
            @Override
            public void handleStateChanged(MediaPlayerStates state) {
                states.add(state);
            }

            @Override
            public void handleNetworkStateChanged(boolean isNetworkUp) {
                networkChanges.add(isNetworkUp);
            }
        });
    }

    /**
     * Taps play on the detail screen of a1, and returns the notification service that it starts.
     */
    private MediaPlayerNotificationService play() throws Exception {
        final MusicDetailActivity activity = open("a1").get();
        ((View) activity.findViewById(R.id.icon_toolbar_button).getParent()).performClick();
        // Robolectric records started services instead of running them; this takes the first
        // recorded intent, and the assertion checks that it names the notification service.
        final Intent service = shadowOf(App.get()).getNextStartedService();
        assertEquals(MediaPlayerNotificationService.class.getName(), service.getComponent().getClassName());
        // Robolectric never creates a started service by itself, so the test builds it from the
        // recorded intent and runs only onCreate.
        final MediaPlayerNotificationService created = Robolectric.buildService(MediaPlayerNotificationService.class, service).create().get();
        // Playback begins asynchronously, so the test waits for it instead of asserting at once.
        waitFor(() -> helper.isPlaying());
        return created;
    }

    /**
     * Flattens the notification's RemoteViews into a Parcel and returns the byte count; each
     * recorded view action adds bytes, so the count can be compared between two notifications.
     */
    private static int parcelSize(Notification notification) {
        final Parcel parcel = Parcel.obtain();
        notification.contentView.writeToParcel(parcel, 0);
        return parcel.dataSize();
    }

    private String guid() {
        // The current item's guid is read under the K_GUID key.
        return helper.getCurrentPlayingItem().getValue(R.string.K_GUID);
    }

    @Test
    public void playStreamsTheTrackThenPlaysIt() throws Exception {
        play();
        // The first play reports SHOW_NEXT, then REFRESH_TITLE, LOADING and PLAYING, in that
        // order.
        assertEquals(Arrays.asList(MediaPlayerStates.SHOW_NEXT, MediaPlayerStates.REFRESH_TITLE,
                MediaPlayerStates.LOADING, MediaPlayerStates.PLAYING), states);
        // By the time playback starts, the streamed copy of a1 in the cache must hold at least
        // BUFFER_BEFORE_PLAY bytes.
        assertTrue(new File(App.get().getCacheDir(), "livestream/a1.mp3").length() >= DownloadThread.BUFFER_BEFORE_PLAY);
        assertEquals("a1", guid());
        // Opening a1 loads a playlist of two items, a1 and a2.
        assertEquals(2, helper.getPlaylistCount());

        helper.togglePlay();
        assertFalse(helper.isPlaying());
        helper.togglePlay();
        assertTrue(helper.isPlaying());
        helper.pause();
        assertEquals(MediaPlayerStates.PAUSED, states.get(states.size() - 1));

        // The list is cleared so that the next check sees only the reports caused by skipping;
        // unlike the first play, skipping reports no SHOW_NEXT.
        states.clear();
        helper.playNextItem();
        waitFor(() -> helper.isPlaying());
        assertEquals("a2", guid());
        assertEquals(Arrays.asList(MediaPlayerStates.REFRESH_TITLE, MediaPlayerStates.LOADING, MediaPlayerStates.PLAYING), states);
        // Skipping from a2, the last of the two items, wraps back to a1.
        helper.playNextItem();
        waitFor(() -> helper.isPlaying() && "a1".equals(guid()));

        // Advancing the main looper 13 s moves past the 12 s length, so the shadow player finishes
        // and the helper reports COMPLETED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertEquals(MediaPlayerStates.COMPLETED, states.get(states.size() - 1));

        // The connectivity broadcast should produce exactly one network report, and it must be
        // true.
        App.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> networkChanges.equals(Arrays.asList(true)));
    }

    @Test
    public void notificationFollowsThePlayer() throws Exception {
        // The has_music_section preference selects where the notification opens: true gives the
        // music detail screen with guid, artist and song extras, and false, set below, gives the
        // home screen.
        PreferenceManager.get().setBoolean("has_music_section", true);
        final MediaPlayerNotificationService service = play();
        // The service is expected to have called startForeground; this reads the notification it
        // passed.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The ticker text follows the pattern "Now playing <song> - <artist>".
        assertEquals("Now playing Song One - Artist A", notification.tickerText.toString());
        // Applying the RemoteViews inflates a real view, so its fields can be read like ordinary
        // widgets.
        View player = notification.contentView.apply(App.get(), null);
        assertEquals("Song One", text(player, R.id.track));
        assertEquals("Artist A", text(player, R.id.artist));
        // While a track is playing, the pause button shows and the play button is gone.
        assertEquals(View.VISIBLE, player.findViewById(R.id.pause_button).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.play_button).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.next_button).getVisibility());
        Intent content = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MusicDetailActivity.class.getName(), content.getComponent().getClassName());
        assertEquals("a1", content.getStringExtra("guid"));
        assertEquals("Artist A", content.getStringExtra("artist"));
        assertEquals("Song One", content.getStringExtra("song"));
        // This size is kept so it can be compared with the second track's notification.
        final int firstSize = parcelSize(notification);

        PreferenceManager.get().setBoolean("has_music_section", false);
        // onStartCommand is called directly with the next action and start id 2, just as the
        // notification's next button would trigger it.
        service.onStartCommand(new Intent(MediaPlayerNotificationService.ACTION_NEXT), 0, 2);
        waitFor(() -> helper.isPlaying() && "a2".equals(guid()));
        final NotificationManager manager = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // After a track change the test reads the first notification posted to the manager, not
        // the foreground one.
        notification = shadowOf(manager).getAllNotifications().get(0);
        player = notification.contentView.apply(App.get(), null);
        assertEquals("Song Two", text(player, R.id.track));
        // The second track's views hold no actions left from the first.
        assertTrue(parcelSize(notification) <= firstSize);
        assertEquals(HomeActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The cancel action must both stop playback and remove every posted notification.
        service.onStartCommand(new Intent(MediaPlayerNotificationService.ACTION_CANCEL), 0, 3);
        assertFalse(helper.isPlaying());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void downloadStoppedEarlyNeverCallsBack() throws Exception {
        // A one-element array lets the lambda record the call, since a lambda cannot assign a
        // captured local variable.
        final boolean[] called = {false};
        final DownloadThread download = new DownloadThread(App.get(), new Handler(Looper.getMainLooper()),
                new DataRow(new JSONObject().put("guid", "a2").put("music_url", "tracks/a2.mp3")), () -> called[0] = true);
        // done is called before start, so the thread is stopped before it runs.
        download.done();
        download.start();
        // join waits until the thread's run method has returned.
        download.join();
        // The main looper is idled for 2 s, so any callback posted to the main-thread handler
        // would already have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(called[0]);
        // A stopped download must leave less than the play buffer on disk.
        assertTrue(new File(download.getPath()).length() < DownloadThread.BUFFER_BEFORE_PLAY);
        // Even after an early stop, the file descriptor must still be open.
        assertTrue(download.getFd().valid());
    }
}
