/*
 * Lists posts from the posts server in a RecyclerView, either all posts through ImageAdapter or
 * the user's own through MyPostAdapter. reload picks the layout manager from the stored grid
 * setting, fetches JSON on the IO dispatcher and builds the adapter back on the main thread;
 * deletePost sends a delete request and calls reload on success. The own-posts adapter reaches
 * deletePost through a listener kept statically on MyPostAdapter, set when the view is created and
 * cleared when it is destroyed. reload needs the views bound in onViewCreated and does nothing
 * without them.
 */
package tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.adapters.ImageAdapter
import app.adapters.MyPostAdapter
import app.api.PostsApi
import app.base.BaseFragment
import app.imageutil.AppUtils
import callbacks.PostActionListener
import com.callavex.man.suit.photo.editor.R
import com.callavex.man.suit.photo.editor.models.AllPostModel
import com.callavex.man.suit.photo.editor.models.MyPostModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The feed tab: every post on the posts server, or only the signed-in user's own posts when the
 * arguments carry "type" = "typeUpload" (those can be deleted).
 */
class FeedFragment : BaseFragment() {
    private var recyclerView: RecyclerView? = null
    private var emptyView: TextView? = null
    /**
     * Kept as one instance so onDestroyView can tell by identity whether the shared slot still
     * holds it.
     */
    private val postActionListener = PostActionListener { postId, ownerId, ownerSocialId ->
        deletePost(postId, ownerId, ownerSocialId)
    }

    private val ownPostsOnly get() = arguments?.getString("type") == "typeUpload"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_feed, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recyclerViewFeed)
        emptyView = view.findViewById(R.id.textViewNoPosts)
        MyPostAdapter.postActionListener = postActionListener
        loadRewardedAd()
        reload()
    }

    override fun onDestroyView() {
        // Another feed fragment may have stored its own listener since; only this fragment's
        // listener is cleared.
        if (MyPostAdapter.postActionListener === postActionListener) MyPostAdapter.postActionListener = null
        recyclerView = null
        emptyView = null
        super.onDestroyView()
    }

    /** Loads the posts again, laid out as AppUtils' grid/linear setting says. */
    fun reload() {
        // Returns when the view is gone, so a reload after onDestroyView does nothing.
        val list = recyclerView ?: return
        val context = requireContext().applicationContext
        list.layoutManager = if (AppUtils.isFeedViewGrid()) {
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        } else {
            LinearLayoutManager(context)
        }
        val userId = AppUtils.loadUser()?.uid
        val ownPosts = ownPostsOnly
        // Work runs in the view's lifecycle scope, so it is cancelled when the view is destroyed
        // and its result is not applied to a dead view.
        viewLifecycleOwner.lifecycleScope.launch {
            val posts = withContext(Dispatchers.IO) {
                try {
                    when {
                        !ownPosts -> JSONArray(PostsApi.get(context, "posts"))
                        // Own posts with no signed-in user give an empty list without a request,
                        // so the empty view shows.
                        userId.isNullOrEmpty() -> JSONArray()
                        else -> JSONArray(PostsApi.get(context, "posts?user_id=$userId"))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            // On failure the toast is shown and the list still gets an empty adapter with the
            // empty view visible.
            if (posts == null) AppUtils.showToast(context, getString(R.string.something_went_wrong))
            val items = (0 until (posts?.length() ?: 0)).map { posts!!.getJSONObject(it) }
            list.adapter = if (ownPosts) {
                MyPostAdapter(requireActivity(), this@FeedFragment, items.map { MyPostModel.fromJson(it) })
            } else {
                ImageAdapter(requireActivity(), this@FeedFragment, items.map { AllPostModel.fromJson(it) })
            }
            emptyView?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /** Asks the server to delete the post; it refuses unless the user owns it. */
    private fun deletePost(postId: String?, ownerId: String?, ownerSocialId: String?) {
        val context = requireContext().applicationContext
        // org.json drops a key whose value is null, so a missing id is left out of the body.
        val body = JSONObject().put("post_id", postId).put("user_id", ownerId).put("social_id", ownerSocialId)
        viewLifecycleOwner.lifecycleScope.launch {
            val deleted = withContext(Dispatchers.IO) {
                try {
                    // The response is not read: any call that returns without throwing counts as a
                    // deletion.
                    PostsApi.post(context, "posts/delete", body)
                    true
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
            if (deleted) reload() else AppUtils.showToast(context, getString(R.string.something_went_wrong))
        }
    }
}
