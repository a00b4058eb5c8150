package com.zalralor.helpers;

import com.zalralor.models.DataRow;

import net.manageapps.ENTER.R;

public class UrlUtils {

    /**
     * The row's image URL resolved against the backend URL, or null when the row has none.
     */
    public static String getListImageUrl(DataRow row) {
        final String image = row.getValue(R.string.K_IMAGE);
        return Utils.isEmpty(image) ? null : HttpClient.get().resolve(image);
    }
}
