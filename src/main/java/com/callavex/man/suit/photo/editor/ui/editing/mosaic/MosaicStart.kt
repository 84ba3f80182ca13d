package com.callavex.man.suit.photo.editor.ui.editing.mosaic

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.result.ActivityResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The first mosaic, before any photo is picked: tiles of the edited picture itself. The picture is
 * written to the cache and handed to MosaicFragment as if it had been picked.
 */
suspend fun applyBitmap(fragment: MosaicFragment, bitmap: Bitmap?) {
    val cacheDir = fragment.requireContext().cacheDir
    val file = withContext(Dispatchers.IO) {
        runCatching {
            File(cacheDir, "mosaic_start.png").also { file ->
                file.outputStream().use { bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }.getOrNull()
    }
    if (file == null || !fragment.isAdded) {
        fragment.hideLoading()
        return
    }
    val data = Intent().putParcelableArrayListExtra("intent_path", arrayListOf(Uri.fromFile(file)))
    MosaicFragment.onGalleryResult(fragment, ActivityResult(Activity.RESULT_OK, data))
}
