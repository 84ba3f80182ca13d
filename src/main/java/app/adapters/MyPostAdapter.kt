/*
 * Cards for the signed-in user's own posts, each with a delete icon. Both actions open the host
 * fragment's rewarded-ad dialog. Opening uses code 32 and MyPostUrlOpener. Deleting uses code 33
 * and PostSocialAction, which gets the post, the stored user and the holder. postActionListener is
 * one static slot shared by every instance.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.imageutil.AppUtils
import callbacks.PostActionListener
import com.callavex.man.suit.photo.editor.R
import com.callavex.man.suit.photo.editor.models.MyPostModel
import databinding.ItemPostBinding

/**
 * The signed-in user's own posts. Open and delete each pass through a rewarded ad; a granted
 * delete goes to [postActionListener].
 */
class MyPostAdapter(
    private val context: Context,
    private val host: BaseFragment,
    private val posts: List<MyPostModel>,
) : RecyclerView.Adapter<MyPostAdapter.PostViewHolder>() {

    class PostViewHolder(@JvmField val binding: ItemPostBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PostViewHolder(ItemPostBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = posts.size

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        val post = posts[position]
        AppUtils.loadImage(context, post.imageUrl, holder.binding.imageView, R.drawable.ic_post_placeholder)
        holder.binding.cardView.setOnClickListener {
            host.showRewardDialog(
                REQUEST_OPEN_POST, context.getString(R.string.open_post),
                MyPostUrlOpener(context, post)
            )
        }
        // The icon is shown on each bind. ImageAdapter uses the same ItemPostBinding and never
        // sets this icon.
        holder.binding.imageViewDelete.visibility = View.VISIBLE
        holder.binding.imageViewDelete.setOnClickListener {
            // With no user saved in preferences, loadUser gives null and the tap does nothing.
            val user = AppUtils.loadUser() ?: return@setOnClickListener
            host.showRewardDialog(
                REQUEST_DELETE_POST, context.getString(R.string.delete_post),
                PostSocialAction(post, user, holder)
            )
        }
    }

    companion object {
        const val REQUEST_OPEN_POST = 32
        const val REQUEST_DELETE_POST = 33

        /** Set by FeedFragment: deletes the post on the server. */
        @JvmField
        var postActionListener: PostActionListener? = null
    }
}
