/*
 * Builds one action-panel button in code as a centred row of two text views: the word from its
 * Type, and a counter that starts hidden. Both views share one colour list driven by the selected
 * state. The label must stay child 0 and the counter child 1, because the tests reach them by
 * index.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;

import net.manageapps.ENTER.R;

/**
 * A button of the action panel: its word, and a counter beside it; selected, both take the accent
 * colour.
 */
public class ActionButton extends LinearLayout {

    public enum Type {
        SHARE(R.string.share),
        FAVORITE(R.string.favorite),
        LIKE(R.string.like),
        COMMENT(R.string.comments);

        final int word;

        Type(int word) {
            this.word = word;
        }
    }

    private final TextView counter;

    public ActionButton(Context context, Type type) {
        super(context);
        setGravity(Gravity.CENTER);

        // The first matching state wins, so selected views take the accent text colour and all
        // others fall through to the empty state set's navigation bar background colour.
        final ColorStateList colors = new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR),
                        ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR)});
        final TextView label = new TextView(context);
        label.setText(type.word);
        label.setTextColor(colors);
        addView(label);

        counter = new TextView(context);
        // Four density-independent pixels of left gap, rounded to whole pixels: 8 at density 2.0.
        counter.setPadding(Math.round(4 * getResources().getDisplayMetrics().density), 0, 0, 0);
        counter.setTextColor(colors);
        counter.setVisibility(View.GONE);
        addView(counter);
    }

    public void setCounterValue(String value) {
        counter.setText(value);
    }

    public void setCounterVisible(boolean visible) {
        counter.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
