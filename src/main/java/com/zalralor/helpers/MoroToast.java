package com.zalralor.helpers;

import android.widget.Toast;

/**
 * Toasts with an id: a new toast with the id of the one showing replaces it.
 */
public class MoroToast {

    private static Toast current;
    private static int currentId;

    public static void makeText(int res, int duration, int id) {
        if (current != null && currentId == id) {
            current.cancel();
        }
        current = Toast.makeText(App.get(), res, duration);
        currentId = id;
        current.show();
    }
}
