/*
 * Builds toolbar buttons and tints check boxes with theme colours.
 */
package com.zalralor.helpers;

import android.content.res.ColorStateList;
import android.support.v4.widget.CompoundButtonCompat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.views.ToolbarView;

import net.manageapps.ENTER.R;

public class ViewBuilder {

    /**
     * Adds a toolbar button: a LinearLayout whose first child is the TextView icon_toolbar_button
     * showing the string.
     */
    public static LinearLayout addFontIconToToolBar(ToolbarView toolbar, int stringXmlResource) {
        final LinearLayout button = new LinearLayout(toolbar.getContext());
        button.setGravity(Gravity.CENTER_VERTICAL);
        // 8dp converted to pixels: 16 px at a density of 2.0 and 12 px at 1.5.
        final int padding = Math.round(8 * toolbar.getResources().getDisplayMetrics().density);
        button.setPadding(padding, 0, padding, 0);

        final TextView icon = new TextView(toolbar.getContext());
        // A fixed id lets callers find the label with findViewById(R.id.icon_toolbar_button).
        // Every button reuses this id, so search inside the button rather than the toolbar.
        icon.setId(R.id.icon_toolbar_button);
        icon.setText(stringXmlResource);
        button.addView(icon);

        // The button takes the full toolbar height, and the gravity set above centres its label
        // vertically.
        toolbar.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    public static void checkBox(CheckBox checkBox) {
        // Tints the box with the theme's accent text colour in every state.
        CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR)));
    }
}
