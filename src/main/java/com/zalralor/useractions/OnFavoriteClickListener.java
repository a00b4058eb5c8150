/*
 * Flips a per-item favorite flag kept in preferences on each click and passes the new value to the
 * callback; nothing is sent to the backend, so the flag belongs to this install only.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.view.View;

import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;

/**
 * Toggles the item's favorite flag, stored under favortie_<controller>_<guid>.
 */
public class OnFavoriteClickListener implements View.OnClickListener {

    private final String favKey;
    private final OnUserActionFavorite callback;

    public OnFavoriteClickListener(Activity activity, String guid, String controller, OnUserActionFavorite callback) {
        this.favKey = Strings.build("favortie", "_", controller, "_", guid);
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Reading and negating in one step means two clicks bring the key back to the value it
        // started with.
        final boolean isFavorite = !PreferenceManager.get().getBoolean(favKey);
        PreferenceManager.get().setBoolean(favKey, isFavorite);
        callback.onFavoriteSuccess(isFavorite);
    }
}
