// Stand-in for the Twitter sign-in, a sign-in service that is not rebuilt: it logs the result
// that Twitter's screen hands back.
package com.zalralor.helpers;

import android.content.Intent;

public class TwitterHelper {

    public static final String TAG = TwitterHelper.class.getName();

    public static void proceedTwitterOperation(int requestCode, int resultCode, Intent data) {
        L.d(TAG, Strings.build("Twitter result ", String.valueOf(requestCode), " ", String.valueOf(resultCode)));
    }
}
