package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;

/**
 * An observer of MediaPlayerHelper that overrides only the calls it wants.
 */
public abstract class MediaPlayerObserverAdapter {

    public void handleStateChanged(MediaPlayerStates state) {
    }

    public void handleNetworkStateChanged(boolean isNetworkUp) {
    }
}
