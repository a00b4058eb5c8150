package com.zalralor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.manageapps.ENTER.R;

/**
 * The screens' toolbar: the up button, the title, then the buttons added to it.
 */
public class ToolbarView extends LinearLayout {

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_toolbar, this, true);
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
