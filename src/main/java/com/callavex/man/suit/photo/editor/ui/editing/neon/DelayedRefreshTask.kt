package com.callavex.man.suit.photo.editor.ui.editing.neon

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import app.imageutil.AppUtils
import kotlin.jvm.internal.Ref

class DelayedRefreshTask(
    private val bitmapRef: Ref.ObjectRef<Bitmap?>,
    private val fragment: NeonFragment
) {
    fun refresh() {
        // Runs 100 ms later on the main looper and is not tied to the fragment's lifecycle. The
        // source is replaced only with a valid capture; the helper box is cleared either way, then
        // the fragment gets the capture.
        Handler(Looper.getMainLooper()).postDelayed({
                if (AppUtils.isBitmapValid(
                        bitmapRef.element
                    )
                ) fragment.binding!!.photoEditorView.source?.setImageBitmap(
                    bitmapRef.element
                )
                fragment.binding?.photoEditorView?.clearHelperBox()
                fragment.onDrawingBaked(bitmapRef.element)
            }, 100
        )
    }
}
