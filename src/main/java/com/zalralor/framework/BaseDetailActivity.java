/*
 * Provides the shared behaviour of item detail screens: a collapsing app bar header with an image,
 * a tabbed pager, and an action panel of share, favorite, like and comment buttons. init creates
 * the three click listeners once, and initAppBar then finds and themes the header views, wires the
 * collapse effects and builds the action panel, whose buttons take whatever listener fields hold
 * at that moment. As the app bar scrolls, an offset listener fades a backdrop and switches the
 * toolbar between a transparent expanded style and a solid collapsed style. Like and comment
 * results flow back through onLikedSuccess, onCommentPostedSuccessfully and updateCommentsCount
 * into the button counters, while onStart restores the favorite state from preferences and
 * requests the like count.
 */
package com.zalralor.framework;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.ga.GAAction;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionFavorite;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.ActionButton;
import com.zalralor.views.ActionPanel;

import net.manageapps.ENTER.R;

import java.util.ArrayList;

public abstract class BaseDetailActivity extends BaseActivity implements OnUserActionLiked, OnUserActionCommentPost
{

    /**
     * ALPHA is applied to the loaded header drawable on the 0..255 scale, so 80 leaves it about
     * 31% opaque; BLUR_RADIUS is handed to GraphicsHelper.blur when a blurred header is requested.
     */
    public static final int ALPHA = 80;
    public static final int BLUR_RADIUS = 5;
    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    protected AppBarLayout appBarLayout;
    protected ImageView thumbnailIV;
    protected TextView titleTV;
    protected TextView descriptionTV;
    protected TextView additionalInfoTV;
    protected CollapsingToolbarLayout collapsingToolBar;
    protected LinearLayout frameLayout;
    protected OnShareClickListener shareClickListener;
    protected OnFavoriteClickListener favoriteClickListener;
    protected OnLikeClickListener likeClickListener;
    protected ActionButton actionLike;
    protected ActionButton actionComment;
    protected ActionButton actionFavorite;
    protected ActionButton actionShare;
    protected ActionPanel actionPanel;
    protected RelativeLayout itemDataLayout;

    protected String guid;

    /**
     * Records whether the title fade-in has already been started at full collapse, so that
     * repeated offset callbacks while collapsed do not restart the animation.
     */
    private boolean isToolbarTextAppearing;
    protected View buyButton;

    /**
     * Opens the full-screen photo viewer for the header image, passing the current imageUrl and
     * title values as extras.
     */
    private View.OnClickListener showPhotoClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            final Intent preview = new Intent(context, PhotoViewActivity.class);
            preview.putExtra("thumbnail", imageUrl);
            preview.putExtra("id", "");
            preview.putExtra("title", title);
            startActivity(preview);
        }
    };

    /**
     * Empty hook that subclasses may override to load their item.
     */
    protected void getDetail() {}

    /**
     * permanentTitle keeps the toolbar title visible at all times and only recolors it on
     * collapse; otherwise the title stays transparent until the bar is fully collapsed. The
     * thumbnail and text views may be absent from a layout, but the app bar, collapsing toolbar,
     * backdrop and toolbar title are used without null checks and must exist.
     */
    protected void initAppBar(boolean permanentTitle)
    {
        // The toolbar must be set up first because initCollapsingEffects reads its title and up
        // button.
        initToolBar();

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolBar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        itemDataLayout = (RelativeLayout) findViewById(R.id.item_data_layout);
        thumbnailIV = (ImageView) findViewById(R.id.thumbnail_iv);
        if(thumbnailIV!=null)
        	thumbnailIV.setOnClickListener(showPhotoClickListener);
        titleTV = (TextView) findViewById(R.id.news_title);
        descriptionTV = (TextView) findViewById(R.id.news_date);
        additionalInfoTV = (TextView) findViewById(R.id.add_info);

        if(titleTV != null)
        {
            titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
            titleTV.setLinkTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
        }
        if(descriptionTV != null)
        {
            descriptionTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }
        if(additionalInfoTV != null)
        {
            additionalInfoTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }

        frameLayout = (LinearLayout) findViewById(R.id.linear_layout);

        initCollapsingEffects(permanentTitle);
        initActionPanel();
    }

    /**
     * Reloads the comments tab after a post. Nothing happens when there is no pager, when the
     * adapter is not a TabPagerAdapter, or when no fragment is registered under the comments
     * title.
     */
    @Override
    public void onCommentPostedSuccessfully(String commentBody)
    {
        final ViewPager viewPager = getViewPager();
        if(viewPager!=null && viewPager.getAdapter()!=null && viewPager.getAdapter() instanceof TabPagerAdapter)
        {
            final TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
            // Tabs are matched by the upper-cased localized comments title, so the comments tab
            // must be registered under exactly that form.
            Fragment fragment = adapter.getFragmentByTitle(getString(R.string.comments).toUpperCase());
            if(fragment != null && fragment instanceof CommentsListFragment)
            {
                ((CommentsListFragment) fragment).getComments(true, false);
            }
        }
    }

    /**
     * The panel is optional; when the layout has none, no action buttons are created and the
     * button fields stay null, which the later null checks allow for.
     */
    protected void initActionPanel()
    {
        actionPanel = (ActionPanel) findViewById(R.id.action_panel);

        if(actionPanel != null)
        {
            initGeneralButtons();
            setUpActionPanel();
        }

    }

    /**
     * Registering the button in toolbarButtons lets setIconsColor recolor it on each collapse
     * change; for collapsing detail screens its starting color matches the expanded, transparent
     * toolbar.
     */
    protected View addFontIconToToolBar(int stringXmlResource, boolean collapsingDetailsScreen)
    {
        final View button = ViewBuilder.addFontIconToToolBar(toolbar, stringXmlResource);

        if(collapsingDetailsScreen)
        {
            ((TextView) button.findViewById(R.id.icon_toolbar_button)).setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        }

        toolbarButtons.add(button);

        return button;
    }


    /**
     * The panel order is share (only if sharing is enabled), favorite, like, then comment (only if
     * comments are enabled); with both features off the panel gets just favorite and like.
     */
    protected void setUpActionPanel()
    {
        ArrayList<ActionButton> buttons = new ArrayList<>();
        if(confMan.isSharingFeatureEnabled())
            buttons.add(actionShare);

        buttons.add(actionFavorite);
        buttons.add(actionLike);

        if(confMan.isCommentFeatureEnabled())
            buttons.add(actionComment);

        ActionButton[] actionButtons = new ActionButton[buttons.size()];
        buttons.toArray(actionButtons);

        actionPanel.setUpActionButtons(actionButtons);
    }

    /**
     * All four buttons are always created, even if a feature is disabled, so their fields are
     * non-null once the panel exists; setUpActionPanel decides which ones are shown.
     */
    protected void initGeneralButtons()
    {
        actionShare = actionPanel.createDefaultActionButton(ActionButton.Type.SHARE, shareClickListener);
        actionFavorite = actionPanel.createDefaultActionButton(ActionButton.Type.FAVORITE, favoriteClickListener);
        actionLike = actionPanel.createDefaultActionButton(ActionButton.Type.LIKE, likeClickListener);
        actionComment = actionPanel.createDefaultActionButton(ActionButton.Type.COMMENT, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tracks the comment tap under the GA screen mapped from this controller, then
                // moves to the comments tab when one exists.
                GATrackingHelper.trackComment(GATrackingHelper.getDetailScreenByController(getController()));

                final ViewPager viewPager = getViewPager();
                if(viewPager!=null && viewPager.getAdapter()!=null && viewPager.getAdapter() instanceof TabPagerAdapter)
                {
                    final TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
                    int position = adapter.getPositionByTitle(getString(R.string.comments).toUpperCase());
                    if(position!=-1)
                    {
                        // The selected state is set by hand on each tab's custom view so that only
                        // the comments tab looks selected; every tab must have a custom view, or
                        // this line fails.
                        for (int i = 0; i < tabLayout.getTabCount(); i++)
                        {
                            tabLayout.getTabAt(i).getCustomView().setSelected(i == position);
                        }

                        // Selecting the tab and setting the pager item together keep both in step
                        // before the keyboard is opened in the comments fragment.
                        tabLayout.getTabAt(position).select();
                        viewPager.setCurrentItem(position);

                        Fragment fragment = adapter.getFragmentByTitle(getString(R.string.comments).toUpperCase());
                        if(fragment != null && fragment instanceof CommentsListFragment)
                        {
                            ((CommentsListFragment) fragment).showKeyboard();
                        }
                    }
                }
            }
        });
    }

    /**
     * Clearing both scrims leaves the header look to the fading backdrop and the toolbar
     * background that the offset listener switches.
     */
    private void initCollapsingEffects(final boolean permanentTitle)
    {
        collapsingToolBar.setContentScrim(null);
        collapsingToolBar.setStatusBarScrim(null);

        final View fadingBackdrop = collapsingToolBar.findViewById(R.id.fading_backdrop);

        fadingBackdrop.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));

        final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        if(permanentTitle)
        {
            toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        }
        else
        {
            toolbarTitle.setAlpha(0.0f);
        }

        toolbar.setBackground(new ColorDrawable(Color.TRANSPARENT));

        // The up button is added to toolbarButtons so it is recolored together with the other
        // toolbar icons.
        toolbarButtons.add(toolbar.findViewById(R.id.up_button_layout));

        setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));

        // isShow records whether the collapsed style is currently applied, so the expanded style
        // is restored only once, on the first offset after leaving the collapsed state.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
        {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
            {
                final int toolBarHeight = toolbar.getMeasuredHeight();
                final int appBarHeight = appBarLayout.getMeasuredHeight();

                // Remaining collapsible height as a fraction of the full range, scaled to 0..255
                final float f = ((float) appBarHeight - toolBarHeight + verticalOffset) / ((float) appBarHeight - toolBarHeight) * 255;

                // Alpha rises from 0 when expanded to 255 when collapsed. With an app bar of 300
                // and a toolbar of 56 the range is 244: an offset of 0 gives f of 255 and alpha 0,
                // -122 gives f of 127.5 and alpha 127, and -244 gives f of 0 and alpha 255.
                fadingBackdrop.getBackground().setAlpha(255 - Math.round(f));

                scrollRange = appBarLayout.getTotalScrollRange();
                // The offset equals minus the total scroll range only when the bar is fully
                // collapsed.
                if (scrollRange + verticalOffset == 0)
                {
                    if(permanentTitle)
                    {
                        isToolbarTextAppearing = false;
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
                    }
                    else
                    {
                        if(!isToolbarTextAppearing)
                            toolbarTitle.animate().alpha(1.0f).setDuration(500);
                        isToolbarTextAppearing = true;

                    }

                    setIconsColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));

                    toolbar.setBackground(ThemeManager.FACTORY.newActionBarBackground(false));

                    isShow = true;
                }
                else if (isShow)
                {
                    isToolbarTextAppearing = false;

                    if(permanentTitle)
                    {
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    }
                    else
                    {
                        toolbarTitle.animate().alpha(0.0f).setDuration(250);
                    }

                    setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));

                    toolbar.setBackground(new ColorDrawable(Color.TRANSPARENT));

                    isShow = false;
                }
            }
        });
    }

    /**
     * Only LinearLayout entries whose first child is a TextView are recolored; other registered
     * views are skipped.
     */
    private void setIconsColor(int color)
    {
        for (View v : toolbarButtons)
        {
            if(v instanceof LinearLayout)
            {
                final View iconButton = ((LinearLayout) v).getChildAt(0);
                if(iconButton!=null && iconButton instanceof TextView)
                {
                    ((TextView) iconButton).setTextColor(color);
                }
            }
        }
    }

    /**
     * The favorite flag is read from a preference key built from a fixed prefix, the controller
     * and the guid, so each item of each controller keeps its own flag. likeClickListener must
     * already exist, which init ensures.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        final String favKey = Strings.build("favortie", "_", getController(), "_", getGuid());

        if(null != actionFavorite)
        {
            actionFavorite.setSelected(prefMan.getBoolean(favKey));
        }

        likeClickListener.getLikesCount();
    }

    /**
     * For request 216 the share runs only if the age_gate preference equals "passed" and the
     * result code is 7. Request 140 goes to TwitterHelper, and any other request is queued on
     * ActivityResultBus for fragments to receive.
     */
    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode)
        {
            case 216:
                if("passed".equals(prefMan.getString("age_gate")))
                {
                    if(resultCode == 7)
                        shareClickListener.execute();
                }
                break;
            case 140:
                TwitterHelper.proceedTwitterOperation(requestCode, resultCode, data);
                break;
            default:
                ActivityResultBus.getInstance().postQueue( new ActivityResultEvent(requestCode, resultCode, data));
                break;

        }
    }

    public ViewPager getViewPager()
    {
        return viewPager;
    }

    /**
     * Returns null and adds nothing when the url is empty, so callers must allow a null result.
     */
    public View setupBuyButton(final String url, final int nameResourceId, View.OnClickListener onClickListener)
    {
        View buttontoolbar = null;
        if(!Utils.isEmpty(url))
        {

            buttontoolbar = addTextButtonToToolBar(nameResourceId, true);
            buttontoolbar.setOnClickListener(onClickListener);
        }
        return buttontoolbar;
    }


    /**
     * The buy event is tracked before the network check, so it is counted even when offline.
     * Online, the url opens in an external viewer, and FLAG_ACTIVITY_NO_HISTORY keeps that
     * activity off the back stack.
     */
    public View setupBuyButton(final String url, final int nameResourceId, final GAAction gaAction)
    {
        return setupBuyButton(url, nameResourceId, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GATrackingHelper.trackBuyEvent(gaAction);

                if(!Utils.isNetworkUp())
                {
                    MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
                }
                else
                {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Shrinks the app bar by the tab strip height, so both heights must be fixed pixel values in
     * the layout; for example, 400 and 48 give a new app bar height of 352.
     */
    protected void hideTabLayout()
    {
          int tabLayoutHeight = tabLayout.getLayoutParams().height;
          int appBarInitialHeight = appBarLayout.getLayoutParams().height;
          CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (appBarInitialHeight - tabLayoutHeight));
          appBarLayout.setLayoutParams(params);
          tabLayout.setVisibility(View.GONE);
    }

    protected void showGradient()
    {
        findViewById(R.id.gradient_layout).setVisibility(View.VISIBLE);
    }

    protected void setHeaderImage(final String url)
    {
        setStyledHeaderImage(url, false);
    }

    protected void setBlurredHeaderImage(final String url)
    {
       setStyledHeaderImage(url, true);
    }

    /**
     * The load waits for the next global layout so that the tab count and layout heights are
     * final, and the listener removes itself so it runs only once. With an app bar of 400, tabs of
     * 48 and three tabs, drawableHeight is 352 and tabsHeight is 48; with one tab they are 400 and
     * 0.
     */
    private void setStyledHeaderImage(final String url, final boolean blur) {
        ViewTreeObserver viewTreeObserver = appBarLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive())
        {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout() {
                    appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    final int drawableHeight = appBarLayout.getLayoutParams().height - (tabLayout.getTabCount()<=1 ? 0 : tabLayout.getLayoutParams().height);
                    final int tabsHeight = (tabLayout.getTabCount()<=1 ? 0 : tabLayout.getLayoutParams().height);
                    // The memory cache is skipped and only the transformed result is kept on disk;
                    // the loaded drawable is dimmed to ALPHA and becomes the app bar background.
                    Glide.with(context)
                            .load(url)
                            .centerCrop()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .bitmapTransform(new BitmapTransformation(context)
                            {
                                @Override
                                protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight)
                                {
                                    // Without blur the bitmap is returned unchanged, so only
                                    // centerCrop shapes it.
                                    return blur ? GraphicsHelper.blur(context, toTransform, BLUR_RADIUS, Utils.getDeviceWidth(), drawableHeight, 0, tabsHeight) : toTransform;
                                }

                                @Override
                                public String getId() {
                                    // The blurred result is cached apart from the plain one.
                                    return blur ? url + "#blur" : url;
                                }
                            })
                            .into(new SimpleTarget<GlideDrawable>()
                            {
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation)
                                {
                                    resource.setAlpha(ALPHA);
                                    appBarLayout.setBackground(resource);
                                }
                            });
                }
            });
        }
    }



    /**
     * Animates the app bar to the expanded or collapsed state, which also triggers the offset
     * listener.
     */
    public void expandAppbarLayout(boolean expand)
    {
        appBarLayout.setExpanded(expand, true);
    }

    /**
     * Listeners are created here, after the base init, so that they exist before initAppBar builds
     * the action buttons that capture them.
     */
    @Override
    protected void init()
    {
        super.init();
        initListeners();
    }

    /**
     * The counter is hidden at zero likes but still set, so a later increase only has to show it.
     */
    @Override
    public void onLikedSuccess(int likesCount, boolean isLiked)
    {
        if(null!=actionLike)
        {
            actionLike.setCounterValue(""+likesCount);
            actionLike.setSelected(isLiked);
            actionLike.setCounterVisible(likesCount>0);
        }
    }

    /**
     * Each listener is created only if still null, so a subclass can assign its own before init
     * runs. All three receive the guid, which is read from itemId.
     */
    private void initListeners()
    {
        if(shareClickListener == null)
        {
            final GAScreen gaScreen = GATrackingHelper.getDetailScreenByController(getController());
            shareClickListener = new OnShareClickListener(this, getGuid(), getShareType(), gaScreen);
        }

        if(favoriteClickListener == null)
        {
            favoriteClickListener = new OnFavoriteClickListener(this, getGuid(), getController(), new OnUserActionFavorite()
            {
                @Override
                public void onFavoriteSuccess(boolean isFavorite)
                {
                    actionFavorite.setSelected(isFavorite);
                }
            });
        }

        if(likeClickListener == null)
        {
            likeClickListener = new OnLikeClickListener(this, getGuid(), getController(), this);
        }
    }

    /**
     * Like the like counter, the comment counter is hidden when the count is zero.
     */
    public void updateCommentsCount(int commentsCount)
    {
        if(null!=actionComment)
        {
            actionComment.setCounterValue(""+commentsCount);
            actionComment.setCounterVisible(commentsCount>0);
        }
    }

    /**
     * Default share type; subclasses override it to share other kinds of content.
     */
    protected String getShareType()
    {
        return "app";
    }

    public String getCommentType()
    {
        return commentType;
    }

    /**
     * Returns itemId; this guid is used in the favorite key and by all three listeners.
     */
    public String getGuid()
    {
        return itemId;
    }

    /**
     * Default item type of 0; subclasses override it when they need a different type.
     */
    public int getItemType(){ return 0; }

    /**
     * The controller name selects the GA detail screen, is part of the favorite preference key,
     * and is passed to the favorite and like listeners.
     */
    public abstract String getController();
}
