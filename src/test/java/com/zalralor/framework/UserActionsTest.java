/*
 * Tests the detail screen's action buttons and activity results against the local backend. It
 * covers the favorite flag kept per item, the like toggled on the backend, and the share link and
 * its replay after the age gate. It also covers the buy link and its offline refusal, and the
 * routing of other results to a log line or the result bus.
 */
package com.zalralor.framework;

import static com.zalralor.framework.BaseDetailActivityTest.open;
import static com.zalralor.framework.BaseDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.squareup.otto.Subscribe;
import com.zalralor.BackendTest;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.views.ActionButton;

import net.manageapps.ENTER.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class UserActionsTest extends BackendTest {

    /**
     * An ActionButton's counter is its second child, after the label.
     */
    static TextView counter(ActionButton button) {
        return (TextView) button.getChildAt(1);
    }

    @Test
    public void favoriteIsStoredPerItemAndComesBack() throws Exception {
        final ActivityController<MusicDetailActivity> controller = open("a1");
        controller.get().actionFavorite.performClick();
        assertTrue(controller.get().actionFavorite.isSelected());
        // The key joins favortie, the controller music and the guid a1.
        assertTrue(PreferenceManager.get().getBoolean("favortie_music_a1"));

        // Recreating the activity shows that the flag is read back from preferences, not kept in
        // the view.
        final MusicDetailActivity again = controller.recreate().get();
        assertTrue(again.actionFavorite.isSelected());
        again.actionFavorite.performClick();
        assertFalse(again.actionFavorite.isSelected());
        assertFalse(PreferenceManager.get().getBoolean("favortie_music_a1"));
    }

    @Test
    public void likeTogglesOnTheBackend() throws Exception {
        final MusicDetailActivity activity = open("a1").get();
        final ActionButton like = activity.actionLike;
        // Item a1 starts at 2 likes, not liked by this install's user, and each click adds or
        // removes one.
        waitFor(() -> "2".contentEquals(counter(like).getText()));
        assertFalse(like.isSelected());

        like.performClick();
        waitFor(() -> "3".contentEquals(counter(like).getText()));
        assertTrue(like.isSelected());
        like.performClick();
        waitFor(() -> "2".contentEquals(counter(like).getText()));
        assertFalse(like.isSelected());
        assertEquals(View.VISIBLE, counter(like).getVisibility());

        // With the backend stopped the toggle fails, so the counter and the selection stay as they
        // were.
        backend.stop(0);
        like.performClick();
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals("2", counter(like).getText().toString());
        assertFalse(like.isSelected());
    }

    @Test
    public void likeCounterIsHiddenAtZero() throws Exception {
        final ActionButton like = open("a2").get().actionLike;
        waitFor(() -> "0".contentEquals(counter(like).getText()));
        // a2 has no likes, and a zero count keeps the counter hidden.
        assertEquals(View.GONE, counter(like).getVisibility());
    }

    @Test
    public void shareSendsTheLinkAndAgainAfterTheAgeGate() throws Exception {
        final MusicDetailActivity activity = open("a1").get();
        activity.actionShare.performClick();
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent under EXTRA_INTENT.
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(PreferenceManager.get().getString("api_url") + "app/a1", send.getStringExtra(Intent.EXTRA_TEXT));

        // Request 216 with result 7 starts nothing while age_gate is unset. Once age_gate is
        // passed, result 6 still starts nothing, and result 7 opens the share chooser again.
        activity.onActivityResult(216, 7, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        PreferenceManager.get().setString("age_gate", "passed");
        activity.onActivityResult(216, 6, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onActivityResult(216, 7, null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void buyOpensTheLinkOnlyOnline() throws Exception {
        final MusicDetailActivity activity = open("a1").get();
        // The buy button sits in the toolbar, not in the action panel.
        assertSame(activity.toolbar, activity.buyButton.getParent());
        assertEquals("Buy", text(activity.buyButton, R.id.icon_toolbar_button));
        activity.buyButton.performClick();
        final Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://shop.example.com/a1"), view.getData());
        // The flags must equal FLAG_ACTIVITY_NO_HISTORY exactly, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, view.getFlags());

        // A null active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.buyButton.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Not available offline", ShadowToast.getTextOfLatestToast());

        // Item a2's screen has no buy button at all.
        assertNull(open("a2").get().buyButton);
    }

    @Test
    public void otherResultsGoToTwitterOrTheBus() throws Exception {
        final MusicDetailActivity activity = open("a1").get();
        final List<ActivityResultEvent> events = new ArrayList<>();
        final Object subscriber = new Object() {
            @Subscribe
            public void onResult(ActivityResultEvent event) {
                events.add(event);
            }
        };
        // The result bus is a shared instance that BackendTest does not remake, so the subscriber
        // is removed in finally to keep it out of later tests.
        ActivityResultBus.getInstance().register(subscriber);
        try {
            // Request 140 only produces the log line checked below and never reaches the bus,
            // which is why exactly one event arrives.
            activity.onActivityResult(140, 1, null);
            final Intent data = new Intent("data");
            activity.onActivityResult(5, 3, data);
            // Delivery on the bus is waited for on the main looper rather than assumed to be
            // immediate.
            waitFor(() -> !events.isEmpty());
            assertEquals(1, events.size());
            assertEquals(5, events.get(0).getRequestCode());
            assertEquals(3, events.get(0).getResultCode());
            // The event carries the very Intent passed in, not a copy.
            assertSame(data, events.get(0).getData());
            assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Twitter result 140 1")));
        } finally {
            ActivityResultBus.getInstance().unregister(subscriber);
        }
    }
}
