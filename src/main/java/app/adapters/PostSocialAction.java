/*
 * On a true result, forwards the post's id together with the user's uid and social id to the
 * listener held in MyPostAdapter's static field.
 */
package app.adapters;

import com.callavex.man.suit.photo.editor.models.MyPostModel;
import com.callavex.man.suit.photo.editor.models.User;

import callbacks.AdRewardCallback;
import callbacks.PostActionListener;

public final class PostSocialAction implements AdRewardCallback {
    public final MyPostModel post;
    public final User user;
    public final MyPostAdapter.PostViewHolder holder;

    public PostSocialAction(MyPostModel post, User user, MyPostAdapter.PostViewHolder holder) {
        this.post = post;
        this.user = user;
        this.holder = holder;
    }

    @Override
    public final void onResult(boolean rewardEarned) {
        if (rewardEarned) {
            // The listener is read from the shared static field at call time, so the most recently
            // set listener gets the action; if none is set, the result is dropped.
            PostActionListener listener = MyPostAdapter.postActionListener;
            if (listener != null) {
                String postId = post.getPostId();
                String postOwnerId = user.getUid();
                String postOwnerSocialId = user.getSocialId();
                listener.onPostAction(postId, postOwnerId, postOwnerSocialId);
            }
        }
    }
}
