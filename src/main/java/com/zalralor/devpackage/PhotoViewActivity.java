/*
 * Full-screen photo screen: it reads the title and thumbnail extras, sets up the toolbar through
 * BaseActivity and loads the image with Glide, showing the placeholder drawable while loading and
 * on failure.
 */
package com.zalralor.devpackage;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.Utils;

import net.manageapps.ENTER.R;

/**
 * Shows a photo full screen under its title.
 */
public class PhotoViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        // Both fields must be set before initToolBar, which copies title onto the toolbar.
        title = getIntent().getStringExtra("title");
        imageUrl = getIntent().getStringExtra("thumbnail");
        init();
        initToolBar();

        Glide.with(this)
                .load(imageUrl)
                .placeholder(Utils.getPlaceholderId())
                .error(Utils.getPlaceholderId())
                .into((ImageView) findViewById(R.id.photo));
    }
}
