/*
 * Robolectric tests for TwoLinesCheckBoxView built from an attribute set. The title, description
 * and checked attributes must reach the child views, which have fixed text sizes and colours on a
 * fixed background. The check listener must receive each new state until it is cleared. With no
 * attributes at all, both texts stay empty and the box stays unchecked.
 */
package com.zalralor.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;

import com.zalralor.devpackage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;

@RunWith(RobolectricTestRunner.class)
public class TwoLinesCheckBoxViewTest {

    /**
     * JUnit makes a new test instance for each test method, so every test gets its own activity,
     * already taken through create, start and resume by setup().
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void showsItsAttributesAndReportsChecks() {
        // Attribute values are given as strings, so checked is passed as "true".
        final TwoLinesCheckBoxView view = new TwoLinesCheckBoxView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title, "Push notifications")
                .addAttribute(R.attr.description, "Get a message for new tracks")
                .addAttribute(R.attr.checked, "true")
                .build());
        assertEquals("Push notifications", view.mTextViewTitle.getText().toString());
        assertEquals(16f, view.mTextViewTitle.getTextSize(), 0);
        assertEquals(Color.parseColor("#212121"), view.mTextViewTitle.getCurrentTextColor());
        assertEquals("Get a message for new tracks", view.mTextViewDescription.getText().toString());
        assertEquals(12f, view.mTextViewDescription.getTextSize(), 0);
        assertEquals(Color.parseColor("#757575"), view.mTextViewDescription.getCurrentTextColor());
        // The test expects the background to be a plain ColorDrawable; any other drawable would
        // fail the cast.
        assertEquals(Color.parseColor("#FAFAFA"), ((ColorDrawable) view.getBackground()).getColor());
        assertTrue(view.mCheckBoxView.isChecked());

        // The box starts checked, so the first click reports false and the second reports true;
        // once the listener is set to null, the third click is not reported, which leaves exactly
        // [false, true].
        final List<Boolean> reports = new ArrayList<>();
        view.setCheckChangeListener(reports::add);
        view.mCheckBoxView.performClick();
        view.mCheckBoxView.performClick();
        view.setCheckChangeListener(null);
        view.mCheckBoxView.performClick();
        assertEquals(List.of(false, true), reports);

        // Binding the view to itself again returns an unbinder; the test expects a second unbind
        // on it to throw IllegalStateException.
        final Unbinder unbinder = ButterKnife.bind(view, view);
        unbinder.unbind();
        assertThrows(IllegalStateException.class, unbinder::unbind);
    }

    @Test
    public void withoutAttributesIsEmptyAndUnchecked() {
        // An empty attribute set shows what the view falls back to when no attributes are given.
        final TwoLinesCheckBoxView view = new TwoLinesCheckBoxView(activity, Robolectric.buildAttributeSet().build());
        assertEquals("", view.mTextViewTitle.getText().toString());
        assertEquals("", view.mTextViewDescription.getText().toString());
        assertFalse(view.mCheckBoxView.isChecked());
    }
}
