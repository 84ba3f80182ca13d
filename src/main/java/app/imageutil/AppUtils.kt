/*
 * Static helpers shared by the screens. They cover Glide image and bitmap loading with a success
 * callback, bitmap checks and capture, copying a URI to a path, and dialogs whose buttons report
 * through callbacks. They also show interstitials held by InterstitialHelper and keep
 * preference-backed state such as suit unlocks, feed layout and the saved user. Reads go through
 * ApplicationClass.preferences and fall back to defaults when it is null, while writes go through
 * PreferenceStore. Saved pictures live in a SuitEditor folder under the app's picture directory.
 */
package app.imageutil

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import ads.FullScreenAdCallback
import ads.InterstitialHelper
import app.adapters.DialogDismissListener
import callbacks.AdRewardCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.callavex.man.suit.photo.editor.ApplicationClass
import com.callavex.man.suit.photo.editor.R
import com.callavex.man.suit.photo.editor.models.User
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONObject
import prefs.PreferenceStore
import java.io.File
import java.util.Locale

object AppUtils {
    /** Suits below this index are free; the others are unlocked one by one with a reward. */
    const val FREE_SUITS = 3

    @JvmStatic
    fun logAnalyticsEvent(name: String) {
        // Events go to the application instance, so no context is needed, and each one is logged
        // with an empty parameter bundle.
        FirebaseAnalytics.getInstance(ApplicationClass.instance).logEvent(name, Bundle())
    }

    @JvmStatic
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /** Loads [path] into [imageView]; [callback] learns whether it loaded. */
    @JvmStatic
    @JvmOverloads
    fun loadImage(
        context: Context, path: Any?, imageView: ImageView, placeholder: Int,
        error: Int = placeholder, callback: AdRewardCallback? = null
    ) {
        // error defaults to placeholder, so a caller passing one drawable sees it both while
        // loading and on failure.
        Glide.with(context).load(path).placeholder(placeholder).error(error)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    callback?.onResult(false)
                    // Returning false in both methods lets Glide still put the error drawable or
                    // the image on the view, so the callback only observes.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean
                ): Boolean {
                    callback?.onResult(true)
                    return false
                }
            }).into(imageView)
    }

    /** Decodes [path] through Glide; [callback] gets null when it can't. */
    @JvmStatic
    fun loadBitmap(context: Context, path: String, callback: (Bitmap?) -> Unit) {
        // A CustomTarget built without a size asks Glide for the image at its own size, and the
        // bitmap or null reaches callback on the main thread.
        Glide.with(context).asBitmap().load(path).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) = callback(resource)
            override fun onLoadFailed(errorDrawable: Drawable?) = callback(null)
            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    /**
     * A recycled or zero-sized bitmap counts as invalid. For example, the eraser then falls back
     * from cachedBitmap to originalBitmap.
     */
    @JvmStatic
    fun isBitmapValid(bitmap: Bitmap?): Boolean =
        bitmap != null && !bitmap.isRecycled && bitmap.width > 0 && bitmap.height > 0

    /** Draws [view] at its laid-out size; null before layout. */
    @JvmStatic
    fun captureViewBitmap(view: View): Bitmap? {
        // A view that has not been laid out has width or height 0, and createBitmap throws for a
        // zero size, hence the early null.
        if (view.width <= 0 || view.height <= 0) return null
        // ARGB_8888 keeps transparency at 4 bytes a pixel. For example, a 1080x1920 view needs
        // 1080*1920*4 = 8,294,400 bytes.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /** A file path for [uri]: the path of a file: URI, or a copy in the cache of what a content: URI holds. */
    @JvmStatic
    fun getRealPathFromUri(context: Context, uri: Uri): String? {
        // A URI without a scheme is treated as a plain path.
        if (uri.scheme == null || uri.scheme == "file") return uri.path
        // nanoTime gives each pick its own file name, so copies don't overwrite each other. The
        // .png suffix is fixed whatever the content's format.
        val copy = File(context.cacheDir, "picked_${System.nanoTime()}.png")
        // A provider that gives no stream yields null, while an exception from openInputStream
        // passes to the caller.
        val input = context.contentResolver.openInputStream(uri) ?: return null
        input.use { source -> copy.outputStream().use { source.copyTo(it) } }
        return copy.absolutePath
    }

    @JvmStatic
    fun playAnimatedDrawable(context: Context, imageView: ImageView, resId: Int) {
        // The safe cast means a resource that is not an AnimationDrawable simply shows without
        // animating.
        imageView.setImageResource(resId)
        (imageView.drawable as? AnimationDrawable)?.start()
    }

    @JvmStatic
    fun isTablet(context: Context) = context.resources.configuration.smallestScreenWidthDp >= 600

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null activeNetworkInfo means there is no active network and gives false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * confirmListener runs on Yes. No is handed to DialogDismissListener(0), and the logout and
     * reward dialogs pass 1 and 2.
     */
    @JvmStatic
    fun showConfirmDialog(activity: Activity, title: String, message: String, confirmListener: DialogInterface.OnClickListener): AlertDialog =
        AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setPositiveButton(R.string.yes, confirmListener)
            .setNegativeButton(R.string.no, DialogDismissListener(0))
            .show()

    /**
     * onConfirm runs only on Yes.
     */
    @JvmStatic
    fun showTwoButtonLogoutDialog(activity: Activity, onConfirm: () -> Unit): AlertDialog =
        AlertDialog.Builder(activity).setTitle(R.string.logout).setMessage(R.string.logout_confirm)
            .setPositiveButton(R.string.yes) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.no, DialogDismissListener(1))
            .show()

    /** Offers a rewarded ad for [requestCode]'s feature: yes -> callback(true); no only closes the dialog. */
    @JvmStatic
    fun showRewardDialog(context: Context, requestCode: Int, message: String?, callback: AdRewardCallback): AlertDialog =
        AlertDialog.Builder(context).setMessage(message ?: context.getString(R.string.watch_ad))
            .setPositiveButton(R.string.yes) { _, _ -> callback.onResult(true) }
            .setNegativeButton(R.string.no, DialogDismissListener(2))
            .show()

    /** Shows the loaded interstitial and calls back when it closes, or at once when none is loaded. */
    @JvmStatic
    fun showInterstitialAd(activity: Activity, callback: AdRewardCallback) {
        // The ad is taken and the field cleared before showing, because an interstitial can be
        // shown only once.
        val ad = InterstitialHelper.interstitialAd
        InterstitialHelper.interstitialAd = null
        if (ad == null) {
            // With nothing loaded, the callback hears false at once, so the caller goes on without
            // waiting.
            callback.onResult(false)
        } else {
            ad.fullScreenContentCallback = FullScreenAdCallback(callback)
            ad.show(activity)
        }
        // The field was just cleared, so this starts loading the next interstitial.
        InterstitialHelper.load(activity)
    }

    @JvmStatic
    fun getRemoteConfigString(key: String): String = FirebaseRemoteConfig.getInstance().getString(key)

    /**
     * Reads the count under eraserCountPref and gives 0 when nothing is stored or preferences are
     * not ready.
     */
    @JvmStatic
    fun getEraserCount(): Int = ApplicationClass.preferences?.getInt("eraserCountPref", 0) ?: 0

    @JvmStatic
    fun isSuitAvailable(index: Int): Boolean =
        index < FREE_SUITS || ApplicationClass.preferences?.getBoolean("suitUnlocked_$index", false) == true

    /**
     * Writes the same key that isSuitAvailable reads.
     */
    @JvmStatic
    fun unlockSuit(index: Int) = PreferenceStore.putValue("type_boolean", "suitUnlocked_$index", true)

    /**
     * The grid is the default when no choice has been saved.
     */
    @JvmStatic
    fun isFeedViewGrid(): Boolean = ApplicationClass.preferences?.getBoolean("feedViewGrid", true) ?: true

    @JvmStatic
    fun setFeedViewGrid(grid: Boolean) = PreferenceStore.putValue("type_boolean", "feedViewGrid", grid)

    @JvmStatic
    fun loadUser(): User? =
        ApplicationClass.preferences?.getString("user", null)?.let { User.fromJson(JSONObject(it)) }

    @JvmStatic
    fun saveUser(user: User) = PreferenceStore.putValue("type_string", "user", user.toJson().toString())

    /** Where the app saves its pictures; made when missing. */
    @JvmStatic
    fun getAppPicturesFolder(context: Context): File =
        File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir, "SuitEditor").apply { mkdirs() }

    @JvmStatic
    fun listImageFiles(dir: File): ArrayList<String> = ArrayList(
        dir.listFiles { file -> file.isFile && file.extension.lowercase() in listOf("png", "jpg", "jpeg", "webp") }
            ?.map { it.absolutePath } ?: emptyList()
    )

    @JvmStatic
    fun deleteAllSavedImages(context: Context) {
        // Only what listImageFiles finds is deleted, so subfolders and other file types stay.
        listImageFiles(getAppPicturesFolder(context)).forEach { File(it).delete() }
    }

    /** 999 -> "999", 1500 -> "1.5K", 2000000 -> "2.0M". */
    @JvmStatic
    fun formatCount(count: Int): String = when {
        // One decimal with Locale.US, so the separator is a dot. For example, 1,234,567 gives
        // "1.2M" and 12,345 gives "12.3K".
        count >= 1_000_000 -> String.format(Locale.US, "%.1fM", count / 1_000_000.0)
        count >= 1_000 -> String.format(Locale.US, "%.1fK", count / 1_000.0)
        else -> count.toString()
    }
}
