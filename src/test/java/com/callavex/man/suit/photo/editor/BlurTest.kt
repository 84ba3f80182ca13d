/*
 * Robolectric tests of the blur tool: each opens the final screen, enters BlurFragment and checks
 * pixels the view actually draws. The sharp helper compares a capture of relativeBlur with its
 * background drawn alone, so equality means the blur layer leaves that point as the photo; centre
 * turns a gesture's screen offset into view coordinates for those probes.
 */
package com.callavex.man.suit.photo.editor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import app.imageutil.AppUtils
import com.callavex.man.suit.photo.editor.ui.MainActivity
import com.callavex.man.suit.photo.editor.ui.editing.blur.BlurFragment
import com.callavex.man.suit.photo.editor.ui.editing.mains.FinalFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes bitmaps hold real drawn pixels, which every pixel comparison here
 * needs.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BlurTest {
    private lateinit var activity: MainActivity

    private fun open(): BlurFragment {
        activity = openFinal()
        val blur = openTool<BlurFragment>(activity, R.id.linearBlur)
        // The hole gesture and the blur layer must both exist before any probe.
        assertTrue(TestSupport.settle { blur.controller?.circleGesture != null && blur.binding!!.relativeBlur.childCount > 0 })
        return blur
    }

    /** Whether the screen shows the unblurred picture at view point (x, y). */
    private fun BlurFragment.sharp(x: Float, y: Float): Boolean {
        val view = binding!!.relativeBlur
        val shown = AppUtils.captureViewBitmap(view)!!
        val source = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.background.draw(Canvas(source))
        return shown.getPixel(x.toInt(), y.toInt()) == source.getPixel(x.toInt(), y.toInt())
    }

    /** The hole's centre in view coordinates. */
    private fun BlurFragment.centre(square: Boolean = false): Pair<Float, Float> {
        val location = IntArray(2).also { binding!!.relativeBlur.getLocationOnScreen(it) }
        val offset = (if (square) controller!!.squareGesture else controller!!.circleGesture)!!.offset
        return offset.x - location[0] to offset.y - location[1]
    }

    @Test
    fun opensBlurredWithASharpCircle() {
        val blur = open()
        val (x, y) = blur.centre()
        assertTrue(blur.sharp(x, y))
        assertFalse(blur.sharp(4f, 4f))
    }

    @Test
    fun squareSwitchesTheHole() {
        val blur = open()
        val (x, y) = blur.centre(true)
        // 0.85 times scale on both axes lies about 1.2 times scale from the centre.
        val corner = blur.controller!!.squareGesture!!.scale * 0.85f
        assertFalse(blur.sharp(x + corner, y + corner))
        blur.binding!!.linearSquare.performClick()
        assertEquals(1, blur.controller!!.mode)
        assertTrue(blur.sharp(x + corner, y + corner))
    }

    @Test
    fun dragMovesTheHoleAndPinchScalesAndRotatesTheSquare() {
        val blur = open()
        val view = blur.binding!!.relativeBlur
        val circle = blur.controller!!.circleGesture!!
        val (x, y) = blur.centre()
        // Dragging from (50, 50) to (80, 70) moves the hole by (30, 20).
        touch(view, MotionEvent.ACTION_DOWN, 50f, 50f)
        touch(view, MotionEvent.ACTION_MOVE, 80f, 70f)
        touch(view, MotionEvent.ACTION_UP, 80f, 70f)
        assertEquals(x + 30, blur.centre().first, 0.01f)
        assertEquals(y + 20, blur.centre().second, 0.01f)
        assertTrue(blur.sharp(x + 30 + circle.scale * 0.9f, y + 20))
        // A point left of the old centre is over 30 px further from the moved one and so blurred.
        assertFalse(blur.sharp(x - circle.scale * 0.9f, y))

        blur.binding!!.linearSquare.performClick()
        val square = blur.controller!!.squareGesture!!
        val scale = square.scale
        touch(view, MotionEvent.ACTION_DOWN, 100f, 100f)
        // The second pointer's index is packed into the action bits for POINTER_DOWN.
        touch(view, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f, 100f, 200f, 100f)
        // The second finger goes from (200, 100) to (100, 300) around the first at (100, 100): the
        // span grows from 100 to 200 and the angle from 0 to 90 degrees.
        touch(view, MotionEvent.ACTION_MOVE, 100f, 100f, 100f, 300f)
        assertEquals(2 * scale, square.scale, 0.01f)
        assertEquals(90f, square.rotation, 0.01f)
    }

    @Test
    fun seekBarReleaseReblursWithTheNewRadius() {
        val blur = open()
        // Red spread along 60 pixels of row 4; the more the stripes are blurred, the smaller it
        // is.
        fun spread(): Int {
            val shown = AppUtils.captureViewBitmap(blur.binding!!.relativeBlur)!!
            val reds = (0 until 60).map { android.graphics.Color.red(shown.getPixel(it, 4)) }
            return reds.max() - reds.min()
        }
        val wide = spread()
        blur.binding!!.seekBarBlur.progress = 1
        // Setting progress is not a release, so the stop-tracking callback that re-blurs is called
        // directly.
        blur.onStopTrackingTouch(blur.binding!!.seekBarBlur)
        assertTrue(TestSupport.settle { spread() > wide + 100 })
    }

    @Test
    @Config(qualifiers = "xhdpi") // Next keeps the view at its own size at any density
    fun nextHandsOnABitmapOfTheSourceSizeSharpWhereTheHoleWas() {
        val blur = open()
        val view = blur.binding!!.relativeBlur
        touch(view, MotionEvent.ACTION_DOWN, 50f, 50f)
        touch(view, MotionEvent.ACTION_MOVE, 80f, 70f)
        touch(view, MotionEvent.ACTION_UP, 80f, 70f)
        // The hole's centre in the source, in the middle of an 8 px stripe.
        val (x, y) = blur.centre()
        // Maps the view point onto the 200 px source and into the middle of its 8 px stripe, e.g.
        // x 100 in a 400 px view gives 50, then 48 + 4 = 52.
        val sx = (x * 200 / view.width).toInt() / 8 * 8 + 4
        val sy = (y * 200 / view.height).toInt()
        val width = view.width
        blur.binding!!.cardViewNext.performClick()
        assertEquals(width, view.width)
        assertTrue(TestSupport.settle { TestSupport.currentFragment(activity) is FinalFragment })
        val result = activity.getEditedBitmap(false)!!
        assertEquals(200, result.width)
        assertEquals(200, result.height)
        // The corner stays blurred, so it differs from the plain stripes.
        assertNotEquals(stripes().getPixel(2, 2), result.getPixel(2, 2))
        assertEquals(stripes().getPixel(sx, sy), result.getPixel(sx, sy))
    }
}
