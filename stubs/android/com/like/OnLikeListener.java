// Stand-in for the LikeButton library (com.like), which no registry here serves: listener of a LikeButton's toggles.
package com.like;

public interface OnLikeListener {

    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
