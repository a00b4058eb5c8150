package com.zalralor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;

import net.manageapps.ENTER.R;

/**
 * The screens' toolbar in the navigation bar colours: the up button, the title, then the buttons
 * added to it.
 */
public class ToolbarView extends LinearLayout {

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_toolbar, this, true);
        setBg(ThemeManager.FACTORY.newActionBarBackground(false));
        ((TextView) findViewById(R.id.toolbar_title)).setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
        setIconsColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
    }

    public void setBg(Drawable background) {
        setBackground(background);
    }

    /**
     * Colours the buttons: each LinearLayout child whose first child is a TextView.
     */
    public void setIconsColor(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child instanceof LinearLayout && ((LinearLayout) child).getChildAt(0) instanceof TextView) {
                ((TextView) ((LinearLayout) child).getChildAt(0)).setTextColor(color);
            }
        }
    }
}
