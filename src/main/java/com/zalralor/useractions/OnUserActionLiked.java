/*
 * Callback for a likes reply, given the count and this user's state.
 */
package com.zalralor.useractions;

public interface OnUserActionLiked {
    void onLikedSuccess(int likesCount, boolean isLiked);
}
