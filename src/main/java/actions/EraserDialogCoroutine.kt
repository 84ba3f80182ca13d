package actions

import android.graphics.Bitmap
import android.util.Base64
import app.api.PostsApi
import app.imageutil.AppUtils
import com.callavex.man.suit.photo.editor.ui.editing.mains.InitialFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.ByteArrayOutputStream

/**
 * The auto eraser: sends the picture on screen (cachedBitmap when valid, else originalBitmap, as the
 * manual eraser takes it) as PNG, Base64, to the posts server's remove_background and hands the
 * answer to decodeImageAsync, or null when the request fails.
 */
class EraserDialogCoroutine(val fragment: InitialFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val context = fragment.requireContext().applicationContext
        val cached = InitialFragment.cachedBitmap
        val bitmap = if (AppUtils.isBitmapValid(cached)) cached else fragment.originalBitmap
        withContext(Dispatchers.IO) {
            val answer = try {
                val png = ByteArrayOutputStream().also { bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
                val body = JSONObject().put("image", Base64.encodeToString(png, Base64.NO_WRAP))
                JSONObject(PostsApi.post(context, "remove_background", body)).getString("image")
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            fragment.decodeImageAsync(answer)
        }
    }
}
