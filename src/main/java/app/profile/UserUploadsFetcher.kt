package app.profile

import app.api.PostsApi
import app.imageutil.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import java.net.URLEncoder

/**
 * Fetches the posts matching [params] (e.g. "user_id") and shows their count and total likes in
 * the profile. A failed fetch leaves the counters as they are ("0").
 */
suspend fun UserUploadsFetcher(params: HashMap<String, String>, fragment: ProfileFragment) {
    val context = fragment.context?.applicationContext ?: return
    val query = params.entries.joinToString("&") { (key, value) -> key + "=" + URLEncoder.encode(value, "UTF-8") }
    val posts = withContext(Dispatchers.IO) {
        try {
            JSONArray(PostsApi.get(context, "posts?$query"))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    } ?: return
    val likes = (0 until posts.length()).sumOf { posts.getJSONObject(it).optInt("likes") }
    withContext(Dispatchers.Main) {
        val binding = fragment.binding ?: return@withContext
        binding.textViewUploads.text = AppUtils.formatCount(posts.length())
        binding.textViewLikes.text = AppUtils.formatCount(likes)
    }
}
