package com.zalralor.models;

import com.zalralor.helpers.App;
import com.zalralor.helpers.L;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of the backend's data, its values under the names that the K_* strings give.
 */
public class DataRow {

    private final JSONObject values;

    public DataRow(JSONObject values) {
        this.values = values;
    }

    public String getValue(int keyRes) {
        return values.optString(App.get().getString(keyRes), null);
    }

    /**
     * The rows of a JSON array; none when the body is missing or no array.
     */
    public static List<DataRow> listOf(String json) {
        final List<DataRow> rows = new ArrayList<>();
        try {
            final JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                rows.add(new DataRow(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            L.e(DataRow.class.getName(), "", e);
        }
        return rows;
    }
}
