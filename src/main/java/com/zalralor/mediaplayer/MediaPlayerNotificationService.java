/*
 * Keeps a foreground notification in sync with the shared MediaPlayerHelper: an inner observer
 * receives player state changes and builds, refreshes, clears or removes the notification, while
 * the notification's buttons send action intents back to this service, which onStartCommand turns
 * into player calls. The notification is first created when the player reports PLAYING. After
 * that, a non-null notification field is what lets the observer update it, and removeNotification
 * sets it back to null. The builder, the current RemoteViews and the built notification are fields
 * shared by all these paths, and a wifi lock is held while the notification is up.
 */
package com.zalralor.mediaplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.framework.AbstractService;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import net.manageapps.ENTER.R;

public class MediaPlayerNotificationService extends AbstractService {

    /**
     * Its hash code is the one notification id used by startForeground, notify and cancel, so all
     * three act on the same notification.
     */
    public static final String          TAG = MediaPlayerNotificationService.class.getName();
    /**
     * These actions tag the button intents built in buildNotificationPlayer and are matched in
     * onStartCommand.
     */
    public static final String          ACTION_PLAY     = "com.zalralor.devpackage.ACTION_PLAY";
    public static final String          ACTION_PAUSE    = "com.zalralor.devpackage.ACTION_PAUSE";
    public static final String          ACTION_NEXT     = "com.zalralor.devpackage.ACTION_NEXT";
    public static final String          ACTION_CANCEL   = "com.zalralor.devpackage.ACTION_CANCEL";
    
    private NotificationManager         notificationMan;
    private RemoteViews                 notificationPlayer;
    private NotificationCompat.Builder  mBuilder;
    private Notification                notification;
    private MediaPlayerHelper           mediaPlayerHelper;
    private MediaPlayerObserverImpl     observer = new MediaPlayerObserverImpl();
    private WifiManager.WifiLock        wifiLock;
    
    public void onCreate() {
        super.onCreate();
        
        mediaPlayerHelper = MediaPlayerHelper.getInstance();
        mediaPlayerHelper.registerObserver(observer);
        
        notificationMan = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
        L.d(TAG, "onCreate()");
    }
    
    public void onDestroy(){
        removeNotification();
        mediaPlayerHelper.unRegisterObserver(observer);
        stopSelf();
        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A START_STICKY restart may deliver a null intent, which is ignored here.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                // Play and pause only toggle when the state differs, so a stale button press can't
                // flip the player the wrong way.
                if (!mediaPlayerHelper.isPlaying()) {
                    mediaPlayerHelper.togglePlay();
                    GATrackingHelper.trackPlayTrack();
                }
            } else if (ACTION_PAUSE.equals(action)) {
                if (mediaPlayerHelper.isPlaying()) { mediaPlayerHelper.togglePlay(); }
            } else if (ACTION_NEXT.equals(action)) {
                mediaPlayerHelper.playNextItem();
            } else if (ACTION_CANCEL.equals(action)) {
                // Close pauses rather than stops and drops the notification; a later PLAYING state
                // creates it again.
                mediaPlayerHelper.pause();
                removeNotification();
            }
        }
        
        return Service.START_STICKY;
    }
    
    /**
     * notificationPlayer is null until the first build. Both helpers only change the views, and
     * the caller must post the notification for the change to show.
     */
    private void showPlay(){
        if (notificationPlayer != null) {
            notificationPlayer.setViewVisibility(R.id.pause_button, View.GONE);
            notificationPlayer.setViewVisibility(R.id.play_button, View.VISIBLE);
        }
    }
    
    private void showPause(){
        if (notificationPlayer != null) {
            notificationPlayer.setViewVisibility(R.id.play_button, View.GONE);
            notificationPlayer.setViewVisibility(R.id.pause_button, View.VISIBLE);
        }
    }
    
    /**
     * Requires mBuilder from createNotification and a current item. It rebuilds the ticker, views
     * and tap intent but does not post them, so callers follow it with startForeground or
     * updateNotification.
     */
    private void buildNotification(){
        DataRow currentItem = mediaPlayerHelper.getCurrentPlayingItem();
        
        String guid      = currentItem.getValue(R.string.K_GUID);
        String songTitle = currentItem.getValue(R.string.K_TITLE);
        String artist    = currentItem.getValue(R.string.K_ARTIST);
        String thumbUrl  = UrlUtils.getListImageUrl(currentItem);
        
		mBuilder.setTicker( buildTickerText(artist, songTitle) );
		
		//Build a notification view
       	mBuilder.setContent( buildNotificationPlayer(artist, songTitle, thumbUrl) );
		
		//Create an intent to be called when tapping the notification
		Class<?> activityClass = prefMan.getBoolean("has_music_section") ? 
									MusicDetailActivity.class : HomeActivity.class;
        // A tap opens the music detail screen when the has_music_section preference is set,
        // otherwise the home screen, passing the track's guid, artist and title.
        Intent notificationIntent = new Intent(this, activityClass);   
        notificationIntent.putExtra("guid", guid);
        notificationIntent.putExtra("artist", artist);
        notificationIntent.putExtra("song", songTitle);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); //Reuse the activity if it is already on top
        // FLAG_UPDATE_CURRENT replaces the extras of the existing request-0 PendingIntent, so a
        // tap opens the latest track rather than the one from the first build.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		mBuilder.setContentIntent(contentIntent);
		
		notification = mBuilder.build();
    }
	
    /**
     * Shows the loading text with an empty artist and the default icon; the ticker and tap intent
     * stay as last built.
     */
    private void clearNotification(){
    	mBuilder.setContent(buildNotificationPlayer("", this.getString(R.string.loading), null));
		notification = mBuilder.build();
		updateNotification();
    }
    
	/**
	 * For title A and artist B this gives the now_playing text, a space, then "A - B".
	 */
	private String buildTickerText(String artist, String songTitle){
		return Strings.build(getResources().getString(R.string.now_playing), " ",
				songTitle, " ", "-", " ", artist);
	}
    
    private RemoteViews buildNotificationPlayer(final String artist, String songTitle, String thumbUrl) {
        // Each rebuild starts new views, so the actions and bitmaps of earlier ones don't pile up.
        notificationPlayer = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_player);
        

        //Text/thumbnail
        notificationPlayer.setTextViewText(R.id.track, songTitle);
        notificationPlayer.setTextViewText(R.id.artist, artist);
        // The default icon shows until the Glide load finishes, and stays if thumbUrl is empty.
        notificationPlayer.setImageViewResource(R.id.thumbnail, R.drawable.notification_icon);
        
        if (!Utils.isEmpty(thumbUrl)) {
            // The bitmap goes to the views it was loaded for, never to a later track's.
            final RemoteViews player = notificationPlayer;
            SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    player.setImageViewBitmap(R.id.thumbnail, resource);
                    // Reposts the current notification; after removeNotification that is null, so
                    // a late bitmap is not shown.
                    updateNotification();
                }};

            // Loads asynchronously, skipping the memory cache but keeping the source and the
            // transformed image on disk; a failed load shows the placeholder.
            Glide.with(getApplicationContext())
                .load(thumbUrl)
                .asBitmap()
                .centerCrop()
                .skipMemoryCache(true)
                .error(Utils.getPlaceholderId())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(simpleTarget);
            
        }

        //Show and hide play/pause
        if (mediaPlayerHelper.isPlaying()) {
            showPause();
        } else {
            showPlay();
        }
        
        //Show and hide step buttons
        if (mediaPlayerHelper.getPlaylistCount() > 1) {
            // With one track or none there is nothing to step to, so next is hidden.
            notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
        } else {
            notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
        }
        
        //Play button click
        Intent intent = new Intent(this, MediaPlayerNotificationService.class);
        intent.setAction(ACTION_PLAY);
        // Request code and flags are the same for all four buttons, but the intents differ in
        // action, so each button gets its own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.play_button, pendingIntent);
        
        //Pause button click
        intent = new Intent(this, MediaPlayerNotificationService.class);
        intent.setAction(ACTION_PAUSE);
        pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.pause_button, pendingIntent);
        
        //Step forward
        intent = new Intent(this, MediaPlayerNotificationService.class);
        intent.setAction(ACTION_NEXT);
        pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.next_button, pendingIntent);
        
        //Close 
        intent = new Intent(this, MediaPlayerNotificationService.class);
        intent.setAction(ACTION_CANCEL);
        pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.cancel_button, pendingIntent);
        
        return notificationPlayer;
    }

    /**
     * Each call starts a fresh builder marked ongoing so the user can't swipe it away, posts the
     * built notification through startForeground under the shared id, and takes a full wifi lock.
     */
    private void createNotification() {
    	try {
	        mBuilder = new NotificationCompat.Builder(this);
	        mBuilder.setSmallIcon(R.drawable.notification_icon);
	        mBuilder.setWhen(System.currentTimeMillis());
	        mBuilder.setOngoing(true);
	        
	        buildNotification(); //Set notification view
	        
	        //Make this service run in foreground
	        startForeground(TAG.hashCode(), notification);
	        
	        //Set wifi lock
	        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mediaPlayerServiceLock");
       	    if (!wifiLock.isHeld()) { wifiLock.acquire(); }
    	} catch (Exception e) {
    		// A failure is only logged; if it happened before the notification field was set, the
    		// field stays null and the next PLAYING state tries again.
    		L.e(TAG, "Error in createNotification", e);
    	}
    }
    
    private void removeNotification() {
    	//Take the service out of the foreground
        stopForeground(true);
        
        //Cancel notification on the tray 
        notificationMan.cancel(TAG.hashCode());
        // With this null, the observer's update paths do nothing until PLAYING creates the
        // notification again.
        notification = null;
        
        //Release the wifi lock
        if (wifiLock != null && wifiLock.isHeld()) { wifiLock.release(); }
    }
    
    /**
     * Reposts the last built notification; changes made through showPlay or showPause show up
     * because it holds the same RemoteViews object.
     */
    private void updateNotification(){
        if (notification != null) {
            notificationMan.notify(TAG.hashCode(), notification);
        }
    }
    
    /**
     * Maps each player state to a notification change; LOADING, DESTROYED and any unlisted state
     * all clear to the loading view.
     */
    private class MediaPlayerObserverImpl extends MediaPlayerObserverAdapter {
        public void handleStateChanged(MediaPlayerStates state) {
        	L.d(TAG, "********* New Play State " + state.toString());
            switch (state) {
	            case SHOW_NEXT:
	                this.showNextControls();
	                break;
	            case HIDE_NEXT:
	                this.hideNextControls();
	                break;
                case LOADING:
                    this.makeControlsForLoadingState();
                    break;
                case PLAYING:
                    this.makeControlsForPlayingState();
                    break;
                case PAUSED:
                // Paused, completed and idle all leave the notification up with the play button
                // showing.
                case COMPLETED:
                case IDLE:
                    this.makeControlsForPausedState();
                    break;
                case REFRESH_TITLE:
                    this.updatePlayerContent(false);
                    break;
                case DESTROYED:
                    this.updatePlayerContent(true);
                    break;
                default:
                    this.makeControlsForLoadingState();
            }
        }
        
        private void hideNextControls(){
            if (notificationPlayer != null) {
                notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
                updateNotification();
            }
        }
        
        private void showNextControls(){
            if (notificationPlayer != null) {
                notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
                updateNotification();
            }
        }
        
        /**
         * Does nothing before the notification exists. With clear set it shows the loading view;
         * otherwise it rebuilds the notification for the current item and posts it.
         */
        private void updatePlayerContent(boolean clear){
            if (notification != null) {
            	if (clear) {
            		clearNotification();
            	} else {
            		buildNotification();
            		updateNotification();
            	}
            	
            }
        }
        
        private void makeControlsForLoadingState(){
           updatePlayerContent(true);
        }
        
        private void makeControlsForPausedState(){
            if (notification != null) {
                showPlay();
                updateNotification();
            }
        }
        
        private void makeControlsForPlayingState(){
            // The first PLAYING state builds and shows the notification; later ones switch to the
            // pause button and rebuild for the current track, which picks up a title change.
            if (notification == null) {
                createNotification();
            } else {
                showPause();
                updatePlayerContent(false);
            }
        }
        
        /**
         * Whether the network came up or went down, the play button is set and the notification is
         * removed; the next PLAYING state brings it back.
         */
        public void handleNetworkStateChanged( final boolean isNetworkUp) {
            makeControlsForPausedState();
            removeNotification();
        }
    }
}
