/*
 * Turns theme colour keys into colour ints. It takes the text of the given string resource as the
 * key, looks it up in the config's theme object and parses the value with Color.parseColor. The
 * factory builds action bar backgrounds from these colours.
 */
package com.zalralor.config;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.zalralor.helpers.App;

import net.manageapps.ENTER.R;

/**
 * The theme colours of the config, each under the key that a K_* string names.
 */
public class ThemeManager {

    public static final DrawableFactory FACTORY = new DrawableFactory();

    private static ThemeManager instance;

    public static ThemeManager get() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public int getColor(int keyRes) {
        // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB.
        return Color.parseColor(ConfigManager.get().config.optJSONObject("theme").optString(App.get().getString(keyRes)));
    }

    public static class DrawableFactory {

        public Drawable newActionBarBackground(boolean transparent) {
            return new ColorDrawable(transparent ? Color.TRANSPARENT : get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
        }
    }
}
