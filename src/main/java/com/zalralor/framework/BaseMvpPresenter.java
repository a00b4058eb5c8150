/*
 * Holds its view between attachView and detachView; at other times view is null.
 */
package com.zalralor.framework;

public class BaseMvpPresenter<V extends BaseMvpView> {

    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }
}
