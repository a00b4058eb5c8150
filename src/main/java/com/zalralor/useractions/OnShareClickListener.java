/*
 * Opens the system share chooser with a plain-text link to one item; execute is public so a share
 * can be started again without a click on a view.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalralor.ga.GAScreen;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;

/**
 * Shares the item's link, built from the backend URL, the share type and the guid.
 */
public class OnShareClickListener implements View.OnClickListener {

    public static final String TAG = OnShareClickListener.class.getName();

    private final Activity activity;
    private final String guid;
    private final String type;
    private final GAScreen screen;

    public OnShareClickListener(Activity activity, String guid, String type, GAScreen screen) {
        this.activity = activity;
        this.guid = guid;
        this.type = type;
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        execute();
    }

    public void execute() {
        // screen must be non-null, since its toString is called for this log line.
        L.d(TAG, Strings.build("share ", guid, " from ", screen.toString()));
        final Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // For type app and guid a1, the text is the api_url setting followed by app/a1, as the
        // tests check.
        send.putExtra(Intent.EXTRA_TEXT, HttpClient.get().resolve(Strings.build(type, "/", guid)));
        activity.startActivity(Intent.createChooser(send, null));
    }
}
