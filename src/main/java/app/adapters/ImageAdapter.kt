/*
 * Binds each post's image into an ItemPostBinding card, and CardStyleToggle is told whether the
 * image loaded. Tapping the card goes through BaseFragment's reward dialog with request code 31.
 * AllPostUrlOpener receives true only when the rewarded ad pays out; declining the dialog never
 * calls it.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.imageutil.AppUtils
import com.callavex.man.suit.photo.editor.R
import com.callavex.man.suit.photo.editor.models.AllPostModel
import databinding.ItemPostBinding

/** The feed's cards of everyone's posts; a tap offers a rewarded ad that opens the post's link. */
class ImageAdapter(
    private val context: Context,
    private val host: BaseFragment,
    private val posts: List<AllPostModel>,
) : RecyclerView.Adapter<ImageAdapter.ImageCardHolder>() {

    class ImageCardHolder(@JvmField val binding: ItemPostBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ImageCardHolder(ItemPostBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = posts.size

    override fun onBindViewHolder(holder: ImageCardHolder, position: Int) {
        val post = posts[position]
        // CardStyleToggle receives true or false from the Glide listener inside
        // AppUtils.loadImage.
        AppUtils.loadImage(
            context, post.imageUrl, holder.binding.imageView, R.drawable.ic_post_placeholder,
            callback = CardStyleToggle(holder, context)
        )
        holder.binding.cardView.setOnClickListener {
            host.showRewardDialog(
                REQUEST_OPEN_POST, context.getString(R.string.open_post),
                AllPostUrlOpener(context, post)
            )
        }
    }

    companion object {
        /**
         * This code reaches rewardedListener.onRewardResult. It differs from MyPostAdapter's 32
         * and 33, so that listener can tell the paid actions apart.
         */
        const val REQUEST_OPEN_POST = 31
    }
}
