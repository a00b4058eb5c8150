/*
 * Shared base for MVP detail screens. initAppBar finds the header views and themes them from
 * ThemeManager. It then wires the collapsing-toolbar fade and builds an action panel of share,
 * favorite, like and comment buttons. Click listeners are created lazily in initListeners and
 * reused; like and comment counts come back through onLikedSuccess and updateCommentsCount. The
 * comments tab is found in the view pager by its uppercased localized title, both to reload it
 * after a post and to jump to it from the comment button. onActivityResult handles two request
 * codes itself and forwards every other code on the ActivityResultBus.
 */
package com.zalralor.framework;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionFavorite;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.ActionButton;
import com.zalralor.views.ActionPanel;
import com.zalralor.views.ToolbarView;

import net.manageapps.ENTER.R;

import java.util.ArrayList;

/**
 * Base class for Detail activities
 *
 * @param <V> Type of MVP View
 * @param <P> Type of MVP Presenter
 */
public abstract class BaseDetailMvpActivity<V extends BaseMvpView, P extends BaseMvpPresenter<V>>
        extends BaseMvpActivity<V, P>
        implements OnUserActionLiked, OnUserActionCommentPost {

    /**
     * Filled in by the view binder. initCollapsingEffects dereferences it without a check, so
     * binding must happen before initAppBar.
     */
    @BindView(R.id.toolbar_view)
    protected ToolbarView toolbar;

    /**
     * Alpha, out of 255, given to the blurred header drawable: 80/255 is about 31% opaque.
     */
    public static final int ALPHA = 80;
    /**
     * Alpha, out of 255, for the collapsing toolbar tint: 153/255 is 60% of the navigation bar
     * color.
     */
    public static final int BG_ALPHA = 153;
    /**
     * Radius handed to GraphicsHelper.blur for the header image.
     */
    public static final int BLUR_RADIUS = 5;

    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    protected AppBarLayout appBarLayout;
    protected CollapsingToolbarLayout collapsingToolBar;

    // views to store info
    protected RelativeLayout itemDataLayout;
    protected TextView titleTV;
    protected TextView descriptionTV;
    protected TextView additionalInfoTV;
    protected ImageView thumbnailIV;
    protected LinearLayout frameLayout;
    /**
     * True once the non-permanent title has started fading in at full collapse. It keeps the 500
     * ms fade from restarting on every offset callback.
     */
    private boolean isToolbarTextAppearing;

    // action panel
    protected ActionPanel actionPanel;
    protected ActionButton actionShare;
    protected ActionButton actionFavorite;
    protected ActionButton actionLike;
    protected ActionButton actionComment;
    protected OnShareClickListener shareClickListener;
    protected OnFavoriteClickListener favoriteClickListener;
    protected OnLikeClickListener likeClickListener;
    protected String title;
    protected ConfigManager confMan;
    protected PreferenceManager prefMan;
    protected String itemId;
    protected View buyButton;
    protected String imageUrl;
    protected String commentType;
    protected String guid;

    /**
     * Reads imageUrl and title at click time, so values set after initAppBar still reach
     * PhotoViewActivity.
     */
    private View.OnClickListener showPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent photoIntent = new Intent(App.get(), PhotoViewActivity.class);
            photoIntent.putExtra("thumbnail", imageUrl);
            photoIntent.putExtra("id", "");
            photoIntent.putExtra("title", title);
            startActivity(photoIntent);
        }
    };

    protected void getDetail() {
    }


    /**
     * Initializes {@link #prefMan} self variable internally plus {@link #confMan} as well
     */
    protected void initConfigManager() {
        // Both managers come from their singletons, so repeated calls only refresh these
        // references.
        prefMan = PreferenceManager.get();
        confMan = ConfigManager.get();
        if (null == confMan) {
            confMan = ConfigManager.get();
        }
    }

    /**
     * Initializes app bar specific layouts and widgets
     *
     * @param permanentTitle flag to indicate whether the title should be always visible
     */
    protected void initAppBar(boolean permanentTitle) {
        // appbar, collapsing_toolbar and fading_backdrop are used without null checks and must
        // exist in the layout. The thumbnail and text views are optional and are themed only when
        // found.
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolBar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        int navBarColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR);
        // Keeps the navigation bar's RGB but swaps its alpha: 0xFF2040A0 becomes 0x992040A0.
        collapsingToolBar.setBackgroundColor(Color.argb(BG_ALPHA, Color.red(navBarColor), Color.green(navBarColor), Color.blue(navBarColor)));

        // Grab the views
        itemDataLayout = (RelativeLayout) findViewById(R.id.item_data_layout);

        thumbnailIV = (ImageView) findViewById(R.id.thumbnail_iv);
        if (thumbnailIV != null) {
            thumbnailIV.setOnClickListener(showPhotoClickListener);
        }

        titleTV = (TextView) findViewById(R.id.news_title);
        descriptionTV = (TextView) findViewById(R.id.news_date);
        additionalInfoTV = (TextView) findViewById(R.id.add_info);
        if (titleTV != null) {
            titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
            titleTV.setLinkTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
        }
        if (descriptionTV != null) {
            descriptionTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }
        if (additionalInfoTV != null) {
            additionalInfoTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }
        frameLayout = (LinearLayout) findViewById(R.id.linear_layout);

        // Must come after the lookups above, since the collapsing effects use collapsingToolBar
        // and appBarLayout. The action panel is built last.
        initCollapsingEffects(permanentTitle);
        initActionPanel();
    }

    @Override
    public void onCommentPostedSuccessfully(String message) {
        // Reloads the comments tab after a post by finding the fragment titled with the uppercased
        // comments string. Nothing happens if the pager is null, the adapter is not a
        // TabPagerAdapter, or the fragment is missing or not a CommentsListFragment.
        ViewPager viewPager = getViewPager();
        if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter() instanceof TabPagerAdapter) {
            Fragment pagerFragment = ((TabPagerAdapter) viewPager.getAdapter()).getFragmentByTitle(getString(R.string.comments).toUpperCase());
            if (pagerFragment != null) {
                if (pagerFragment instanceof CommentsListFragment) {
                    ((CommentsListFragment) pagerFragment).getComments(true, false);
                }
            }
        }
    }

    protected void initActionPanel() {
        actionPanel = (ActionPanel) findViewById(R.id.action_panel);

        // Layouts without an action panel skip button setup, leaving the action button fields
        // null. The null checks in onStart, onLikedSuccess and updateCommentsCount cover that
        // case.
        if (null != actionPanel) {
            initGeneralButtons();
            setUpActionPanel();
        }
    }

    protected void setUpActionPanel() {
        // Runs first so confMan is set before the feature checks below.
        initConfigManager();
        // Panel order is share, favorite, like, comment. Favorite and like are always added; share
        // and comment only when their config features are on.
        ArrayList<ActionButton> arrButtons = new ArrayList<>();
        if (confMan.isSharingFeatureEnabled()) {
            arrButtons.add(actionShare);
        }
        arrButtons.add(actionFavorite);

        arrButtons.add(actionLike);
        if (confMan.isCommentFeatureEnabled()) {
            arrButtons.add(actionComment);
        }
        // A zero-length array lets toArray allocate a correctly sized ActionButton[].
        actionPanel.setUpActionButtons(arrButtons.toArray(new ActionButton[0]));
    }

    protected void initGeneralButtons() {
        // Each button receives whatever listener object its field holds at this call. Running init
        // before initAppBar makes these fields non-null here.
        actionShare = actionPanel.createDefaultActionButton(ActionButton.Type.SHARE, shareClickListener);
        actionFavorite = actionPanel.createDefaultActionButton(ActionButton.Type.FAVORITE, favoriteClickListener);
        actionLike = actionPanel.createDefaultActionButton(ActionButton.Type.LIKE, likeClickListener);
        actionComment = actionPanel.createDefaultActionButton(ActionButton.Type.COMMENT, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap is tracked against the analytics screen mapped from the controller
                // before any tab switch.
                GATrackingHelper.trackComment(GATrackingHelper.getDetailScreenByController(getController()));
                // switch to comments tab if possible
                ViewPager viewPager = getViewPager();
                if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter() instanceof TabPagerAdapter) {
                    int position = ((TabPagerAdapter) viewPager.getAdapter()).getPositionByTitle(getString(R.string.comments).toUpperCase());
                    // -1 means no tab has that title, in which case the click only records the
                    // tracking event.
                    if (position != -1) {
                        // Custom tab views are marked selected by hand so only the comments tab
                        // shows selected. The tab, pager page and comment keyboard then follow.
                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            tabLayout.getTabAt(i).getCustomView().setSelected(i == position);
                        }
                        tabLayout.getTabAt(position).select();
                        viewPager.setCurrentItem(position);
                        Fragment pagerFragment = ((TabPagerAdapter) viewPager.getAdapter()).getFragmentByTitle(getString(R.string.comments).toUpperCase());
                        if (pagerFragment != null) {
                            if (pagerFragment instanceof CommentsListFragment) {
                                ((CommentsListFragment) pagerFragment).showKeyboard();
                            }
                        }
                    }
                }
            }
        });
    }

    private void initCollapsingEffects(boolean permanentTitle) {
        // Both scrims are cleared so the fading backdrop alone sets the collapsed color.
        collapsingToolBar.setContentScrim(null);
        collapsingToolBar.setStatusBarScrim(null);
        View fadingBackdrop = collapsingToolBar.findViewById(R.id.fading_backdrop);
        fadingBackdrop.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (permanentTitle) {
            toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        } else {
            // A non-permanent title starts invisible and fades in only at full collapse.
            toolbarTitle.setAlpha(0F);
        }

        toolbar.setBg(new ColorDrawable(Color.TRANSPARENT));
        toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        // This runs after the branch above in both cases, so this is the color in effect.
        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // isShow records that collapsed styling is applied. The else-branch below runs only on
            // the way back out of that state.
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int toolBarHeight = toolbar.getMeasuredHeight();
                int appBarHeight = appBarLayout.getMeasuredHeight();

                // Share of the collapsible height still visible, scaled to 0..255. With an app bar
                // of 300 and a toolbar of 100: offset 0 gives 255 and a clear backdrop. Offset
                // -100 gives 127.5, so the backdrop alpha is 255-128=127. Offset -200 gives 0 and
                // a fully opaque backdrop.
                float alpha = ((float) appBarHeight - toolBarHeight + verticalOffset) / ((float) appBarHeight - toolBarHeight) * 255;
                fadingBackdrop.getBackground().setAlpha(255 - Math.round(alpha));
                fadingBackdrop.setVisibility(View.VISIBLE);

                scrollRange = appBarLayout.getTotalScrollRange();

                // The sum is zero only when the offset equals minus the total scroll range, which
                // is full collapse.
                if (scrollRange + verticalOffset == 0) {
                    if (permanentTitle) {
                        isToolbarTextAppearing = false;
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
                    } else {
                        if (!isToolbarTextAppearing) {
                            // The fade-in starts once per collapse, even though callbacks keep
                            // arriving at the same offset.
                            toolbarTitle.animate().alpha(1.0F).setDuration(500);
                        }
                        isToolbarTextAppearing = true;
                    }
                    toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
                    toolbar.setBg(ThemeManager.FACTORY.newActionBarBackground(false));
                    isShow = true;
                } else if (isShow) {
                    // Cleared so the next full collapse can start the fade-in again.
                    isToolbarTextAppearing = false;
                    if (permanentTitle) {
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    } else {
                        toolbarTitle.animate().alpha(0.0F).setDuration(250);
                    }
                    toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    toolbar.setBg(new ColorDrawable(Color.TRANSPARENT));
                    isShow = false;
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // initListeners only creates missing listeners, so calling it on every start keeps the
        // existing ones.
        initListeners();

        // Favorite state is stored per controller and guid. Controller video with guid 12 gives
        // favortie_video_12.
        String favKey = Strings.build("favortie", "_", getController(), "_", getGuid());
        if (actionFavorite != null) {
            // prefMan is set by initConfigManager during action panel setup, which happens
            // whenever actionFavorite exists.
            actionFavorite.setSelected(prefMan.getBoolean(favKey));
        }
        // This listener was given this activity as its liked callback, so the counts it fetches
        // can arrive through onLikedSuccess.
        likeClickListener.getLikesCount();
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 216:
                // Re-runs the share only when the stored age_gate value is passed and the result
                // code is 7.
                if ("passed".equals(prefMan.getString("age_gate")) && resultCode == 7) {
                    shareClickListener.execute();
                }
                break;
            case 140: // TWITTER login
                TwitterHelper.proceedTwitterOperation(requestCode, resultCode, data);
                break;
            // custom results should react on that Bus event
            default:
                // Other request codes are posted on the bus so fragments can handle their own
                // results.
                ActivityResultBus.getInstance().postQueue(
                        new ActivityResultEvent(requestCode, resultCode, data));
                break;
        }
    }
    public ViewPager getViewPager() {
        return viewPager;
    }

    public abstract String getController();

    protected void hideTabLayout() {
        // shrink the app bar by the height of the tab layout
        int tabHeight = tabLayout.getLayoutParams().height;
        int originalHeight = appBarLayout.getLayoutParams().height;
        appBarLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, originalHeight - tabHeight));
        // in order to hide tabs
        tabLayout.setVisibility(View.GONE);
    }

    protected void showGradient() {
        findViewById(R.id.gradient_layout).setVisibility(View.VISIBLE);
    }

    protected void setBlurredHeaderImage(final String url) {
        // Deferred to a layout pass so the layout param heights are in place. The listener removes
        // itself first, so each call loads the image once.
        ViewTreeObserver vto = appBarLayout.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    final int layoutHeight = appBarLayout.getLayoutParams().height;
                    final int tabLayoutHeight;

                    // Tabs count toward the height only when there are two or more. With an app
                    // bar of 600 and two tabs of 100, the blurred height is 500 at offset 100.
                    // With one tab it is 600 at offset 0.
                    if (tabLayout.getTabCount() <= 1) {
                        tabLayoutHeight = 0;
                    } else {
                        tabLayoutHeight = tabLayout.getLayoutParams().height;
                    }

                    final int actualHeight = layoutHeight - tabLayoutHeight;

                    // The memory cache is skipped, but the transformed result is kept on disk.
                    // Because getId returns the url, the cache entry is keyed on the url alone.
                    Glide
                            .with(App.get())
                            .load(url)
                            .centerCrop()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .bitmapTransform(new BitmapTransformation(App.get()) {

                                @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                                    return GraphicsHelper.blur(App.get(), toTransform, BLUR_RADIUS, Utils.getDeviceWidth(), actualHeight, 0, tabLayoutHeight);
                                }

                                @Override public String getId() {
                                    return url;
                                }
                            })
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    // The loaded drawable becomes the app bar background at alpha
                                    // ALPHA.
                                    resource.setAlpha(ALPHA);
                                    appBarLayout.setBackground(resource);
                                }
                            });
                }
            });
        }
    }

    public void expandAppbarLayout(boolean expand) {
        // Animated expand or collapse. The offset listener above then restyles the toolbar as the
        // offset changes.
        appBarLayout.setExpanded(expand, true);
    }

    protected void init() {
        // Calling this before initAppBar means initGeneralButtons sees listeners that are already
        // created.
        initListeners();
    }

    @Override
    public void onLikedSuccess(int likesCount, boolean isLiked) {
        if (null != actionLike) {
            // The counter text is always updated but is visible only when likesCount > 0.
            actionLike.setCounterValue(likesCount + "");
            actionLike.setSelected(isLiked);
            actionLike.setCounterVisible(likesCount > 0);
        }
    }

    /**
     * Lazy init just one time
     */
    private void initListeners() {
        // Each listener is created once and reused across restarts. Each captures the getGuid
        // value at creation, so a later itemId change does not reach it.
        if (null == shareClickListener) {
            GAScreen screen = GATrackingHelper.getDetailScreenByController(getController());
            shareClickListener = new OnShareClickListener(this, getGuid(), getShareType(), screen);
        }
        if (null == favoriteClickListener) {
            favoriteClickListener = new OnFavoriteClickListener(this, getGuid(), getController(), new OnUserActionFavorite() {
                @Override
                public void onFavoriteSuccess(boolean isFavorite) {
                    // The favorite button's selected state follows the success result.
                    actionFavorite.setSelected(isFavorite);
                }
            });
        }
        if (null == likeClickListener) {
            likeClickListener = new OnLikeClickListener(this, getGuid(), getController(), this);
        }
    }

    public void updateCommentsCount(int commentsCount) {
        if (actionComment != null) {
            // The counter text is always set but shown only for positive counts: 0 hides it, 3
            // shows 3.
            actionComment.setCounterValue("" + commentsCount);
            actionComment.setCounterVisible(commentsCount > 0);
        }
    }

    public int getItemType() {
        return 0;
    }

    protected String getShareType() {
        // Share type passed to OnShareClickListener; subclasses can override it.
        return "app";
    }

    public String getCommentType() {
        return commentType;
    }

    public String getGuid() {
        // Returns itemId, which keys the favorite preference and is handed to all three listeners.
        return itemId;
    }
}
