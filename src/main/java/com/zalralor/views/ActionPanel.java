/*
 * Lays out action buttons in one row with equal widths; createDefaultActionButton only makes a
 * button, and setUpActionButtons is what shows it.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ActionPanel extends LinearLayout {

    public ActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionButton createDefaultActionButton(ActionButton.Type type, View.OnClickListener listener) {
        final ActionButton button = new ActionButton(getContext(), type);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Shows the buttons side by side, in the order given.
     */
    public void setUpActionButtons(ActionButton[] buttons) {
        // Clearing first lets a second call replace the buttons instead of adding more.
        removeAllViews();
        for (ActionButton button : buttons) {
            // A width of 0 with weight 1 splits the row evenly, so four buttons each get a
            // quarter.
            addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }
}
