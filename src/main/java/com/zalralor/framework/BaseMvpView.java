package com.zalralor.framework;

/**
 * The view of a presenter: the screen that it drives.
 */
public interface BaseMvpView {
}
