/*
 * Launcher screen: it fetches the music list from the backend path music and shows each item's
 * title and artist in a two-line row. Tapping a row opens MusicDetailActivity with that item's
 * guid. Each successful load also stores whether the list had any items in the has_music_section
 * setting.
 */
package com.zalralor.devpackage.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.models.DataRow;

import net.manageapps.ENTER.R;

import java.util.List;

/**
 * The launcher: the music items of the backend, each opening its detail screen.
 */
public class HomeActivity extends BaseActivity {

    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        init();
        // Set before initToolBar, which copies title onto the toolbar.
        title = getString(R.string.app_name);
        initToolBar();
        // Hides the up button that initToolBar wires to finish().
        toolbar.findViewById(R.id.up_button_layout).setVisibility(View.GONE);
        list = (ListView) findViewById(R.id.list);

        HttpClient.get().request("music", null, new HttpClient.Callback() {
            @Override
            public void onResponse(String body) {
                // A failed request leaves the list empty and the setting unchanged.
                if (body != null) {
                    showItems(DataRow.listOf(body));
                }
            }
        });
    }

    private void showItems(final List<DataRow> items) {
        // An empty response stores false.
        prefMan.setBoolean("has_music_section", !items.isEmpty());
        list.setAdapter(new ArrayAdapter<DataRow>(this, android.R.layout.simple_list_item_2, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // By default the adapter puts the item's toString into text1; both lines are
                // overwritten below with the row's values.
                final View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(items.get(position).getValue(R.string.K_TITLE));
                ((TextView) row.findViewById(android.R.id.text2)).setText(items.get(position).getValue(R.string.K_ARTIST));
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // MusicDetailActivity reads this extra as its itemId.
                final Intent detail = new Intent(context, MusicDetailActivity.class);
                detail.putExtra("guid", items.get(position).getValue(R.string.K_GUID));
                startActivity(detail);
            }
        });
    }
}
