package views

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.hypot

/** Moves the touched view: one finger drags it, two fingers scale and rotate it. */
class TouchListener : View.OnTouchListener {
    private var lastX = 0f
    private var lastY = 0f
    private var lastSpan = 0f
    private var restart = true
    private var lastAngle = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // The touch points mapped through the view's own transform, so moving, scaling or rotating
        // the view does not shift the next reading.
        val two = event.pointerCount > 1
        val p = FloatArray(if (two) 4 else 2) { if (it % 2 == 0) event.getX(it / 2) else event.getY(it / 2) }
        view.matrix.mapPoints(p)
        val x = if (two) (p[0] + p[2]) / 2 else p[0]
        val y = if (two) (p[1] + p[3]) / 2 else p[1]
        val span = if (two) hypot(p[2] - p[0], p[3] - p[1]) else 0f
        val angle = if (two) Math.toDegrees(atan2((p[3] - p[1]).toDouble(), (p[2] - p[0]).toDouble())).toFloat() else 0f
        val moving = event.actionMasked == MotionEvent.ACTION_MOVE
        if (moving && !restart) {
            view.translationX += x - lastX
            view.translationY += y - lastY
            if (two && lastSpan > 0f) {
                view.scaleX *= span / lastSpan
                view.scaleY = view.scaleX
                view.rotation += angle - lastAngle
            }
        }
        // A pointer going down or up restarts the gesture at the next move from the current centre, span and angle.
        lastX = x
        lastY = y
        lastSpan = span
        lastAngle = angle
        restart = !moving
        return true
    }
}
