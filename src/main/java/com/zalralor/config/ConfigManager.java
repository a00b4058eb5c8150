/*
 * Loads the JSON config from the app assets once, when the shared instance is first used, and
 * answers the backend URL and feature flags from it. If the asset is missing or can't be parsed,
 * the error is logged and an empty object is kept. Every lookup then returns its opt default: an
 * empty string for the URL and false for each flag.
 */
package com.zalralor.config;

import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The app's config, read from assets/config.json.
 */
public class ConfigManager {

    public static final String TAG = ConfigManager.class.getName();

    private static ConfigManager instance;
    /**
     * Package-visible so ThemeManager can read the theme object from it directly.
     */
    final JSONObject config;

    private ConfigManager() {
        JSONObject json = new JSONObject();
        try {
            final InputStream in = App.get().getAssets().open("config.json");
            // With the \\A delimiter, next() returns the whole stream as one token.
            json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
        } catch (Exception e) {
            L.e(TAG, "config.json", e);
        }
        config = json;
    }

    public static ConfigManager get() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * The backend URL; the setting api_url, when given, points it elsewhere.
     */
    public String getApiUrl() {
        final String url = PreferenceManager.get().getString("api_url");
        return Utils.isEmpty(url) ? config.optString("api_url") : url;
    }

    public boolean isSharingFeatureEnabled() {
        return config.optBoolean("sharing");
    }

    public boolean isCommentFeatureEnabled() {
        return config.optBoolean("comments");
    }
}
