package views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import kotlin.math.hypot
import kotlin.math.min

/** Draws [bitmapCreate] through [matrixLocal]; while zoom is enabled one finger drags and two fingers pinch-scale it. */
@SuppressLint("ViewConstructor")
class ZoomImageView(context: Context, bitmap: Bitmap?) : View(context) {

    var bitmapCreate: Bitmap? = bitmap
    val matrixLocal = Matrix()
    val matrixInvert = Matrix()

    /** True once the view has a size and [matrixLocal] fits the bitmap into it. */
    var isReady = false

    private var zoomEnabled = false
    private var distance = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private var lastX = 0f
    private var lastY = 0f
    private var lastSpan = 0f
    private var restart = true

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun setZoomEnabled(enabled: Boolean) {
        zoomEnabled = enabled
    }

    /** Two fingers closer than [px] drag instead of pinching. */
    fun setDistance(px: Int) {
        distance = px.toFloat()
    }

    /** 0..200, 100 leaves the colours unchanged; the scale is around mid grey. */
    fun setContrast(value: Int) {
        val scale = value / 100f
        val shift = 128f * (1 - scale)
        paint.colorFilter = ColorMatrixColorFilter(
            ColorMatrix(
                floatArrayOf(
                    scale, 0f, 0f, 0f, shift,
                    0f, scale, 0f, 0f, shift,
                    0f, 0f, scale, 0f, shift,
                    0f, 0f, 0f, 1f, 0f
                )
            )
        )
        invalidate()
    }

    /** Fits the bitmap centred into the view. */
    fun resetTransform() {
        val bmp = bitmapCreate
        matrixLocal.reset()
        if (bmp != null && width > 0 && height > 0) {
            val scale = min(width / bmp.width.toFloat(), height / bmp.height.toFloat())
            matrixLocal.postScale(scale, scale)
            matrixLocal.postTranslate((width - bmp.width * scale) / 2, (height - bmp.height * scale) / 2)
        }
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only the first layout fits the photo; a later change (a bottom panel opening or closing
        // moves only the editor's bottom edge) keeps the user's move and zoom.
        if (!isReady) resetTransform()
        isReady = w > 0 && h > 0
    }

    override fun onDraw(canvas: Canvas) {
        val bmp = bitmapCreate
        if (bmp != null && !bmp.isRecycled) canvas.drawBitmap(bmp, matrixLocal, paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!zoomEnabled) return false
        val x = (0 until event.pointerCount).map { event.getX(it) }.average().toFloat()
        val y = (0 until event.pointerCount).map { event.getY(it) }.average().toFloat()
        val span = if (event.pointerCount > 1) hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) else 0f
        val moving = event.actionMasked == MotionEvent.ACTION_MOVE
        if (moving && !restart) {
            matrixLocal.postTranslate(x - lastX, y - lastY)
            if (span >= distance && lastSpan >= distance && lastSpan > 0f) matrixLocal.postScale(span / lastSpan, span / lastSpan, x, y)
            invalidate()
        }
        // A pointer going down or up restarts the gesture at the next move from the current centre and span.
        lastX = x
        lastY = y
        lastSpan = span
        restart = !moving
        return true
    }
}
