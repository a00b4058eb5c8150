/*
 * Detail screen for one music item. It loads the whole music list, finds the row whose guid
 * matches the intent extra, fills the header from that row and remembers its index. The toolbar
 * play button toggles the shared player when this item is the current track, and otherwise starts
 * the list from this item. A player observer keeps the button label in step; it is registered in
 * onCreate and removed in onDestroy. When the comment feature is on, the pager shows a single
 * comments tab.
 */
package com.zalralor.devpackage.music;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAAction;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.mediaplayer.MediaPlayerHelper;
import com.zalralor.mediaplayer.MediaPlayerObserverAdapter;
import com.zalralor.models.DataRow;

import net.manageapps.ENTER.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail screen of a music item, opened with the extra guid; plays the music list from it.
 */
public class MusicDetailActivity extends BaseDetailActivity {

    /**
     * Replaced by the fetched list and handed to the player as the playlist, so playNextItem
     * follows the backend's order.
     */
    private List<DataRow> items = new ArrayList<>();
    /**
     * Stays -1 until getDetail finds this guid; until then the play button cannot start playback.
     */
    private int position = -1;
    private TextView playButton;

    private final MediaPlayerObserverAdapter playerObserver = new MediaPlayerObserverAdapter() {
        @Override
        public void handleStateChanged(MediaPlayerStates state) {
            // Runs on every state: loading, paused, or another item playing shows play, and only
            // this item actually playing shows pause.
            playButton.setText(isPlayingThis() ? R.string.pause : R.string.play);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_detail);
        // The extra that HomeActivity puts when a row is tapped.
        itemId = getIntent().getStringExtra("guid");
        init();
        initAppBar(false);

        viewPager = (ViewPager) findViewById(R.id.pager);
        if (confMan.isCommentFeatureEnabled()) {
            final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
            adapter.addTab(getString(R.string.comments).toUpperCase(), new CommentsListFragment());
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            // Each tab gets a plain TextView as its custom view, carrying the page title.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                final TextView tab = new TextView(this);
                tab.setText(adapter.getPageTitle(i));
                tabLayout.getTabAt(i).setCustomView(tab);
            }
        } else {
            hideTabLayout();
        }

        final View play = addFontIconToToolBar(R.string.play, true);
        playButton = (TextView) play.findViewById(R.id.icon_toolbar_button);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only when the player's current track is this item; otherwise the list
                // starts from this item, from the beginning of the track.
                if (guidEquals(MediaPlayerHelper.getInstance().getCurrentPlayingItem())) {
                    MediaPlayerHelper.getInstance().togglePlay();
                } else if (position != -1) {
                    MediaPlayerHelper.getInstance().playList(items, position);
                }
            }
        });
        MediaPlayerHelper.getInstance().registerObserver(playerObserver);

        getDetail();
    }

    @Override
    protected void onDestroy() {
        MediaPlayerHelper.getInstance().unRegisterObserver(playerObserver);
        super.onDestroy();
    }

    @Override
    protected void getDetail() {
        HttpClient.get().request("music", null, new HttpClient.Callback() {
            @Override
            public void onResponse(String body) {
                // The response holds every music item, not just this one; the loop picks this one
                // out by guid.
                items = DataRow.listOf(body);
                for (int i = 0; i < items.size(); i++) {
                    if (guidEquals(items.get(i))) {
                        // If guids are duplicated, the last match wins for both position and the
                        // header.
                        position = i;
                        showItem(items.get(i));
                    }
                }
            }
        });
    }

    private void showItem(DataRow row) {
        title = row.getValue(R.string.K_TITLE);
        imageUrl = UrlUtils.getListImageUrl(row);
        titleTV.setText(title);
        descriptionTV.setText(row.getValue(R.string.K_ARTIST));
        additionalInfoTV.setText(row.getValue(R.string.K_ALBUM));
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(title);
        Glide.with(this).load(imageUrl).error(Utils.getPlaceholderId()).into(thumbnailIV);

        setBlurredHeaderImage(imageUrl);
        showGradient();
        buyButton = setupBuyButton(row.getValue(R.string.K_BUY_URL), R.string.buy, GAAction.BUY_MUSIC);
    }

    private boolean guidEquals(DataRow row) {
        // The null check covers the player's current item, which is null while its playlist is
        // empty.
        return row != null && getGuid().equals(row.getValue(R.string.K_GUID));
    }

    private boolean isPlayingThis() {
        // Paused or loading counts as not playing, so the label offers play.
        return MediaPlayerHelper.getInstance().isPlaying() && guidEquals(MediaPlayerHelper.getInstance().getCurrentPlayingItem());
    }

    @Override
    public String getController() {
        return "music";
    }
}
