/*
 * Receives a post's id along with its owner's id and social id.
 */
package callbacks;

public interface PostActionListener {
    void onPostAction(String postId, String ownerId, String ownerSocialId);
}
