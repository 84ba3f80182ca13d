package com.callavex.man.suit.photo.editor.utils.eraser

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

/** Applies eraser strokes (paths in [source] pixels) to a copy of the full-size bitmap; run it off the main thread. */
class EraseProcessor(private val source: Bitmap, private val strokes: List<Path>, private val brushSize: Float) {

    interface Listener {
        fun onStart()
        fun onProgress(percent: Int)
    }

    /** Returns the erased copy, reporting the percentage of strokes done after each one. */
    fun process(listener: Listener): Bitmap {
        listener.onStart()
        val result = source.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(result)
        val paint = erasePaint(brushSize)
        strokes.forEachIndexed { i, path ->
            canvas.drawPath(path, paint)
            listener.onProgress((i + 1) * 100 / strokes.size)
        }
        if (strokes.isEmpty()) listener.onProgress(100)
        return result
    }

    companion object {
        /** A round stroke that clears the pixels it covers. */
        fun erasePaint(width: Float) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = width
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
    }
}
