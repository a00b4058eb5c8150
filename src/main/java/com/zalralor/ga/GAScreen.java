/*
 * Analytics screen names; music detail screens report as MUSIC_DETAIL.
 */
package com.zalralor.ga;

public enum GAScreen {
    DETAIL,
    MUSIC_DETAIL
}
