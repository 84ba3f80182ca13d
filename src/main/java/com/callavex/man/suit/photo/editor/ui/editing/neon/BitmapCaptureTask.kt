package com.callavex.man.suit.photo.editor.ui.editing.neon

import android.graphics.Bitmap
import app.imageutil.AppUtils
import kotlin.jvm.internal.Ref

/**
 * Runs on the main thread and leaves the capture in the shared reference for DelayedRefreshTask.
 */
class BitmapCaptureTask(
    private val bitmapRef: Ref.ObjectRef<Bitmap?>,
    private val fragment: NeonFragment
) {
    fun capture() {
        bitmapRef.element =
            AppUtils.captureViewBitmap(fragment.binding!!.photoEditorView)
    }
}
