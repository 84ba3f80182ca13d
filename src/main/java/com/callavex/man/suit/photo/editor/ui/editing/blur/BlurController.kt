package com.callavex.man.suit.photo.editor.ui.editing.blur

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Shader
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.callavex.man.suit.photo.editor.R

/**
 * BlurFragment's overlay: the blurred bitmap laid over relativeBlur's sharp background, with a clear
 * hole where the picture stays sharp: a circle (mode 2) or a rotated square (mode 1).
 */
class BlurController(activity: Activity) {
    private val container: RelativeLayout = activity.findViewById(R.id.relativeBlur)
    private val overlay = OverlayView(activity)
    private var squareBitmap: Bitmap? = null
    private var circleBitmap: Bitmap? = null
    private var currentMode = 2
    val mode: Int get() = currentMode
    var squareGesture: Gesture? = null
    var circleGesture: Gesture? = null

    /**
     * Takes the blurred bitmaps for square and circle mode and adds the overlay on first use. The holes
     * start centred, and keep their place when only the radius changed ([progressChanged]).
     */
    fun init(progressChanged: Boolean, bmp1: Bitmap?, bmp2: Bitmap?) {
        squareBitmap = bmp1
        circleBitmap = bmp2
        if (overlay.parent == null) {
            container.addView(overlay, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        if (!progressChanged || squareGesture == null || circleGesture == null) {
            squareGesture = Gesture()
            circleGesture = Gesture()
        }
    }

    fun refresh() = overlay.invalidate()

    /** 1: square hole, 2: circle hole. */
    fun setMode(mode: Int) {
        currentMode = mode
        refresh()
    }

    /** Where one hole is, and the touch state BlurFragment.BlurTouchListener keeps in it. */
    inner class Gesture {
        val lastRaw = PointF()
        val pointer1 = PointF()
        val pointer2 = PointF()
        val point1 = PointF()
        val point2 = PointF()
        val rawPoint = PointF()
        /** The hole's centre in raw screen coordinates. */
        val offset = PointF()
        /** The container on screen when the hole was last set: onDraw scales the hole from it to the view as laid out now. */
        val frame = RectF()
        var moved = false
        /** The square's angle in degrees. */
        var rotation = 0f
        /** The circle's radius or the square's half side, at least 40. */
        var scale: Float
        var lastDistance = 1.0
        /** Alpha of the hole's outline: at rest, while a finger moves the hole, after the drag. */
        val baseX = 0f
        val baseY = 1f
        val targetY = 0f
        var outline = 0f
        private var animator: ValueAnimator? = null

        init {
            setFrame()
            offset.set(frame.centerX(), frame.centerY())
            scale = maxOf(minOf(container.width, container.height) / 4f, 40f)
        }

        private fun setFrame() {
            val location = IntArray(2)
            container.getLocationOnScreen(location)
            frame.set(location[0].toFloat(), location[1].toFloat(), location[0] + container.width.toFloat(), location[1] + container.height.toFloat())
        }

        /**
         * Animates the outline from where it is to [to]: type 1 (a tap) flashes it and falls back to [from],
         * 2 (a drag starts) and 3 (a drag ends) stay at [to].
         */
        fun animateTo(from: Float, to: Float, type: Int) {
            setFrame()
            animator?.cancel()
            val values = if (type == 1) floatArrayOf(outline, to, from) else floatArrayOf(outline, to)
            animator = ValueAnimator.ofFloat(*values).setDuration(if (type == 1) 400L else 200L).apply {
                addUpdateListener {
                    outline = it.animatedValue as Float
                    overlay.invalidate()
                }
                start()
            }
        }

        /** Redraws; 1 (the end of a drag) first brings the centre back inside the view. */
        fun invalidate(flag: Int) {
            setFrame()
            if (flag == 1) {
                offset.x = offset.x.coerceIn(frame.left, frame.right)
                offset.y = offset.y.coerceIn(frame.top, frame.bottom)
            }
            overlay.invalidate()
        }
    }

    private inner class OverlayView(context: Context) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 3f
            color = Color.WHITE
        }
        private val hole = Path()
        private val holeMatrix = Matrix()

        override fun onDraw(canvas: Canvas) {
            val square = currentMode == 1
            val bitmap = (if (square) squareBitmap else circleBitmap) ?: return
            val gesture = (if (square) squareGesture else circleGesture) ?: return
            // Relative to the frame, so that a capture measured and laid out at another size and place
            // keeps the hole where the screen showed it.
            val frame = gesture.frame
            val k = if (frame.width() > 0f) width / frame.width() else 1f
            val cx = (gesture.offset.x - frame.left) * k
            val cy = (gesture.offset.y - frame.top) * (if (frame.height() > 0f) height / frame.height() else 1f)
            val r = gesture.scale * k
            hole.reset()
            if (square) {
                hole.addRect(cx - r, cy - r, cx + r, cy + r, Path.Direction.CW)
                holeMatrix.setRotate(gesture.rotation, cx, cy)
                hole.transform(holeMatrix)
            } else {
                hole.addCircle(cx, cy, r, Path.Direction.CW)
            }
            // The blurred bitmap is stretched over the view like the background below it, and painted
            // everywhere outside the hole.
            holeMatrix.setScale(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
            paint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply { setLocalMatrix(holeMatrix) }
            hole.fillType = Path.FillType.INVERSE_WINDING
            canvas.drawPath(hole, paint)
            if (gesture.outline > 0f) {
                hole.fillType = Path.FillType.WINDING
                outlinePaint.alpha = (255 * gesture.outline).toInt()
                canvas.drawPath(hole, outlinePaint)
            }
        }
    }
}
