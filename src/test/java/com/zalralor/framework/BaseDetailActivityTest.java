/*
 * Tests the music detail screen against the local backend: its text, its blurred header, its
 * action buttons and tabs, the toolbar colours on collapse and expand, the config switches and the
 * photo link. open and text are shared with the other detail-screen tests, and open returns only
 * once the item has loaded.
 */
package com.zalralor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.zalralor.BackendTest;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.helpers.App;

import net.manageapps.ENTER.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

public class BaseDetailActivityTest extends BackendTest {

    /**
     * Builds, creates and resumes the detail activity for a guid, then runs the main looper until
     * its title field is non-null, so callers see the loaded item.
     */
    public static ActivityController<MusicDetailActivity> open(String guid) throws Exception {
        final ActivityController<MusicDetailActivity> controller = Robolectric.buildActivity(MusicDetailActivity.class,
                new Intent(App.get(), MusicDetailActivity.class).putExtra("guid", guid)).setup();
        final MusicDetailActivity activity = controller.get();
        waitFor(() -> activity.title != null);
        return controller;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Joins the text of child 0 of each child, which is an action button's label; a child that is
     * not a group starting with a TextView throws a ClassCastException.
     */
    static String words(ViewGroup group) {
        final StringBuilder words = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            words.append(((TextView) ((ViewGroup) group.getChildAt(i)).getChildAt(0)).getText()).append(' ');
        }
        return words.toString().trim();
    }

    @Test
    public void detailScreenShowsTheItem() throws Exception {
        final MusicDetailActivity activity = open("a1").get();
        final View root = activity.getWindow().getDecorView();
        // Item a1 fills the title, the news_date view with the artist, and add_info with the
        // album.
        assertEquals("Song One", text(root, R.id.news_title));
        assertEquals("Artist A", text(root, R.id.news_date));
        assertEquals("First Album", text(root, R.id.add_info));
        assertEquals(Color.WHITE, ((TextView) root.findViewById(R.id.news_title)).getCurrentTextColor());
        assertEquals(View.VISIBLE, root.findViewById(R.id.gradient_layout).getVisibility());
        // The header arrives after the item, so the test waits until the app bar background is a
        // Glide bitmap.
        waitFor(() -> activity.appBarLayout.getBackground() instanceof GlideBitmapDrawable);
        final Bitmap header = ((GlideBitmapDrawable) activity.appBarLayout.getBackground()).getBitmap();
        // The backend's 64 x 64 image comes back blurred to the device width and app bar height.
        assertEquals(320, header.getWidth());
        assertEquals(300, header.getHeight());
        // Share, Favorite, Like and Comments is the panel's order when the config turns nothing
        // off.
        assertEquals("Share Favorite Like Comments", words(activity.actionPanel));
        final TabLayout tabs = (TabLayout) root.findViewById(R.id.tabs);
        assertEquals("COMMENTS", tabs.getTabAt(0).getText().toString());

        final TextView toolbarTitle = (TextView) activity.toolbar.findViewById(R.id.toolbar_title);
        final TextView play = (TextView) activity.toolbar.findViewById(R.id.icon_toolbar_button);
        // While expanded the toolbar title is hidden. Collapsing without animation shows it and
        // paints the toolbar in the navigation bar colours, and expanding again brings back the
        // transparent background and white icon.
        assertEquals(0f, toolbarTitle.getAlpha(), 0);
        activity.appBarLayout.setExpanded(false, false);
        waitFor(() -> toolbarTitle.getAlpha() == 1f);
        assertEquals(Color.parseColor("#3366CC"), ((ColorDrawable) activity.toolbar.getBackground()).getColor());
        assertEquals(Color.parseColor("#FFEB3B"), play.getCurrentTextColor());
        activity.appBarLayout.setExpanded(true, false);
        waitFor(() -> toolbarTitle.getAlpha() == 0f);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) activity.toolbar.getBackground()).getColor());
        assertEquals(Color.WHITE, play.getCurrentTextColor());
    }

    @Test
    public void configTurnsShareAndCommentsOff() throws Exception {
        // Edits the private config object that ConfigManager.get() holds; BackendTest remakes
        // ConfigManager before each test, so the change does not reach other tests.
        final Field config = ConfigManager.class.getDeclaredField("config");
        config.setAccessible(true);
        ((JSONObject) config.get(ConfigManager.get())).put("sharing", false).put("comments", false);
        final MusicDetailActivity activity = open("a1").get();
        assertEquals("Favorite Like", words(activity.actionPanel));
        assertEquals(View.GONE, activity.tabLayout.getVisibility());
        // With the tabs hidden, the app bar is 48 shorter than the 300 seen in the full layout.
        assertEquals(300 - 48, activity.appBarLayout.getLayoutParams().height);
    }

    @Test
    public void thumbnailOpensThePhoto() throws Exception {
        final MusicDetailActivity activity = open("a1").get();
        activity.thumbnailIV.performClick();
        final Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        // The photo intent carries the item's image URL and an empty id.
        assertTrue(photo.getStringExtra("thumbnail").endsWith("/images/a1.png"));
        assertEquals("", photo.getStringExtra("id"));

        // Building the photo screen from that same intent shows the item's title in its toolbar.
        final PhotoViewActivity view = Robolectric.buildActivity(PhotoViewActivity.class, photo).setup().get();
        assertEquals("Song One", text(view.getWindow().getDecorView(), R.id.toolbar_title));
    }
}
