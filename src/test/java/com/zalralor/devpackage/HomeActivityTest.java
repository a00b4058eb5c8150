/*
 * Launches the home screen against the local backend and checks both the loaded list and what
 * happens when the backend cannot be reached.
 */
package com.zalralor.devpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.BackendTest;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.helpers.PreferenceManager;

import net.manageapps.ENTER.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeActivityTest extends BackendTest {

    /**
     * The app's start: the launcher lists the backend's items; tapping one opens its detail screen.
     */
    @Test
    public void start() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ListView list = (ListView) home.findViewById(R.id.list);
        // The list is filled only after the backend replies, so the adapter stays null until then.
        waitFor(() -> list.getAdapter() != null);

        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            final TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1);
            final TextView artist = (TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text2);
            System.out.println("row " + i + ": " + row.getText() + " - " + artist.getText());
        }
        assertEquals(2, list.getAdapter().getCount());
        // Loading the list also records in preferences that a music section exists.
        assertTrue(PreferenceManager.get().getBoolean("has_music_section"));

        // Position 1 is the second item, whose guid a2 the started intent must carry.
        list.performItemClick(null, 1, 1);
        final Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MusicDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("a2", started.getStringExtra("guid"));
    }

    @Test
    public void unreachableBackendLeavesTheListEmpty() throws Exception {
        // Stopped before the activity is built, so the first request already fails.
        backend.stop(0);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The sleep lets the failing request finish off the main thread, and the one-pass waitFor
        // then runs the main looper so any posted result is handled before the asserts.
        Thread.sleep(300);
        waitFor(() -> true);
        assertNull(((ListView) home.findViewById(R.id.list)).getAdapter());
        assertFalse(PreferenceManager.get().getBoolean("has_music_section"));
    }
}
