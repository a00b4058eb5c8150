/*
 * Analytics actions that a screen reports, such as buying music.
 */
package com.zalralor.ga;

public enum GAAction {
    BUY_MUSIC
}
