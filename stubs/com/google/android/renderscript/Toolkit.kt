// Stand-in for the RenderScript Intrinsics Toolkit (a native library, not on the JVM): blur() as three box-blur passes.
package com.google.android.renderscript

import android.graphics.Bitmap

object Toolkit {
    /** A blurred copy of an ARGB_8888 bitmap; [radius] 1..25, wider for larger radii. */
    fun blur(inputBitmap: Bitmap, radius: Int = 5): Bitmap {
        require(radius in 1..25) { "radius must be 1..25, was $radius" }
        require(inputBitmap.config == Bitmap.Config.ARGB_8888) { "only ARGB_8888 bitmaps can be blurred" }
        val w = inputBitmap.width
        val h = inputBitmap.height
        var src = IntArray(w * h)
        var dst = IntArray(w * h)
        inputBitmap.getPixels(src, 0, w, 0, 0, w, h)
        // Three box passes come close to a Gaussian whose width grows with the radius.
        val box = (radius + 2) / 3
        repeat(3) {
            boxPass(src, dst, w, h, box, true)
            boxPass(dst, src, w, h, box, false)
        }
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(src, 0, w, 0, 0, w, h) }
    }

    /** Each pixel becomes the mean of the 2r+1 pixels around it along a row or column (edges repeat). */
    private fun boxPass(src: IntArray, dst: IntArray, w: Int, h: Int, r: Int, rows: Boolean) {
        val lines = if (rows) h else w
        val length = if (rows) w else h
        val step = if (rows) 1 else w
        val count = 2 * r + 1
        val sum = IntArray(4)
        for (line in 0 until lines) {
            val start = if (rows) line * w else line
            sum.fill(0)
            for (i in -r..r) add(sum, src[start + i.coerceIn(0, length - 1) * step], 1)
            for (i in 0 until length) {
                dst[start + i * step] = (sum[0] / count shl 24) or (sum[1] / count shl 16) or (sum[2] / count shl 8) or (sum[3] / count)
                add(sum, src[start + minOf(i + r + 1, length - 1) * step], 1)
                add(sum, src[start + maxOf(i - r, 0) * step], -1)
            }
        }
    }

    private fun add(sum: IntArray, pixel: Int, sign: Int) {
        sum[0] += sign * (pixel ushr 24)
        sum[1] += sign * (pixel shr 16 and 0xFF)
        sum[2] += sign * (pixel shr 8 and 0xFF)
        sum[3] += sign * (pixel and 0xFF)
    }
}
