package com.zalralor.framework;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.ToolbarView;

import net.manageapps.ENTER.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    protected Context context = this;
    protected ToolbarView toolbar;
    protected List<View> toolbarButtons = new ArrayList<>();
    protected ConfigManager confMan;
    protected PreferenceManager prefMan;
    protected String itemId;
    protected String title;
    protected String imageUrl;
    protected String commentType;

    protected void init() {
        prefMan = PreferenceManager.get();
        confMan = ConfigManager.get();
    }

    /**
     * Finds the toolbar, lets its up button finish the screen and shows the title.
     */
    protected void initToolBar() {
        toolbar = (ToolbarView) findViewById(R.id.toolbar_view);
        toolbar.findViewById(R.id.up_button_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(title);
    }

    /**
     * A word button on the toolbar; on a collapsing detail screen it takes the action panel icon
     * colour, and setIconsColor recolours it with the other toolbar buttons.
     */
    protected View addTextButtonToToolBar(int stringXmlResource, boolean collapsingDetailsScreen) {
        final View button = ViewBuilder.addFontIconToToolBar(toolbar, stringXmlResource);
        if (collapsingDetailsScreen) {
            ((TextView) button.findViewById(R.id.icon_toolbar_button)).setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        }
        toolbarButtons.add(button);
        return button;
    }
}
