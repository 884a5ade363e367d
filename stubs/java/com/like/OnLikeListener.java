// Stand-in for the LikeButton library's listener (com.like:LikeButton, not served).
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
