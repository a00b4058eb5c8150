/*
 * States that MediaPlayerHelper sends to its observers as playback changes.
 */
package com.zalralor.constants;

public enum MediaPlayerStates {
    SHOW_NEXT,
    HIDE_NEXT,
    LOADING,
    PLAYING,
    PAUSED,
    COMPLETED,
    IDLE,
    REFRESH_TITLE,
    DESTROYED
}
