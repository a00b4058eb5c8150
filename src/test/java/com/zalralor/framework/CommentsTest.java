/*
 * Tests the comments tab of item a1. The existing comment is listed, a new one is appended and
 * counted, the Comments button opens the tab with the keyboard, and blank text is refused.
 */
package com.zalralor.framework;

import static com.zalralor.framework.BaseDetailActivityTest.open;
import static com.zalralor.framework.UserActionsTest.counter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.zalralor.BackendTest;
import com.zalralor.devpackage.music.MusicDetailActivity;

import net.manageapps.ENTER.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CommentsTest extends BackendTest {

    /**
     * Set by openComments, which each test must call first.
     */
    private MusicDetailActivity activity;
    private ListView list;
    private EditText field;

    private void openComments() throws Exception {
        activity = open("a1").get();
        // The comments list lives in the fragment that the pager adapter holds under the COMMENTS
        // title, not in the activity's own layout.
        final View fragment = ((TabPagerAdapter) activity.getViewPager().getAdapter()).getFragmentByTitle("COMMENTS").getView();
        list = (ListView) fragment.findViewById(R.id.list);
        field = (EditText) fragment.findViewById(R.id.comment_field);
        // Item a1 starts with one comment on the backend, which the Comments counter also shows.
        waitFor(() -> list.getCount() == 1);
        assertEquals("1", counter(activity.actionComment).getText().toString());
    }

    @Test
    public void postedCommentRefreshesTheList() throws Exception {
        openComments();
        field.setText("Nice track");
        activity.findViewById(R.id.send_button).performClick();
        waitFor(() -> list.getCount() == 2);
        // The new comment is appended after the existing one, at position 1.
        assertEquals("Nice track", list.getItemAtPosition(1));
        assertEquals("2", counter(activity.actionComment).getText().toString());
        assertEquals("", field.getText().toString());
    }

    @Test
    public void commentButtonSelectsTheTabAndOpensTheKeyboard() throws Exception {
        openComments();
        activity.actionComment.performClick();
        assertTrue(activity.tabLayout.getTabAt(0).getCustomView().isSelected());
        assertEquals(0, activity.getViewPager().getCurrentItem());
        assertTrue(field.hasFocus());
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        openComments();
        field.setText("  ");
        activity.findViewById(R.id.send_button).performClick();
        assertEquals("Write a comment first", ShadowToast.getTextOfLatestToast());
        // Calling the post callback directly with an empty body must not add a row; the sleep and
        // the one-pass waitFor give any reload time to land before the count is checked.
        activity.onCommentPostedSuccessfully("");
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(1, list.getCount());
    }
}
