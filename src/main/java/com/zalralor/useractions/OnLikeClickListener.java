/*
 * Talks to the backend's likes path for one item. getLikesCount reads the current count and state,
 * and a click toggles them. Both replies arrive in onResponse, which hands the count and liked
 * flag to the callback. The user id in the query is made once and kept in preferences, so every
 * request from this install names the same user.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.view.View;

import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Reads and toggles the item's like on the backend, for the user id of this install.
 */
public class OnLikeClickListener implements View.OnClickListener, HttpClient.Callback {

    public static final String TAG = OnLikeClickListener.class.getName();

    private final String guid;
    private final String controller;
    private final OnUserActionLiked callback;

    public OnLikeClickListener(Activity activity, String guid, String controller, OnUserActionLiked callback) {
        this.guid = guid;
        this.controller = controller;
        this.callback = callback;
    }

    public void getLikesCount() {
        HttpClient.get().request(likesUrl(), null, this);
    }

    @Override
    public void onClick(View v) {
        // Differs from getLikesCount only in sending an empty body instead of null; the tests show
        // this request toggles the like.
        HttpClient.get().request(likesUrl(), "", this);
    }

    @Override
    public void onResponse(String body) {
        // A reply that is not an object with an int count and a boolean liked is only logged, so
        // the callback is skipped and the button keeps its last state.
        try {
            final JSONObject likes = new JSONObject(body);
            callback.onLikedSuccess(likes.getInt("count"), likes.getBoolean("liked"));
        } catch (Exception e) {
            L.e(TAG, "likes", e);
        }
    }

    private String likesUrl() {
        String user = PreferenceManager.get().getString("user_id");
        if (Utils.isEmpty(user)) {
            user = UUID.randomUUID().toString();
            PreferenceManager.get().setString("user_id", user);
        }
        return Strings.build("likes/", controller, "/", guid, "?user=", user);
    }
}
