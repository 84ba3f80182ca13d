/*
 * Robolectric tests, with native graphics so pixels can be read back, of the neon brush tool
 * opened over a 200×200 grey photo. Each test draws one horizontal stroke through touch events and
 * checks pixels, either by rendering the brush layer alone or in the image handed back after Next.
 * The helpers reach the layer through the fragment, so they need open() first.
 */
package com.callavex.man.suit.photo.editor

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.callavex.man.suit.photo.editor.ui.MainActivity
import com.callavex.man.suit.photo.editor.ui.editing.mains.FinalFragment
import com.callavex.man.suit.photo.editor.ui.editing.neon.NeonFragment
import com.flask.colorpicker.ColorPickerView
import drawing.DrawingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NeonTest {
    private lateinit var activity: MainActivity
    private lateinit var neon: NeonFragment
    /**
     * Fetched on every access; the !! throws if the layer manager or its drawing view is not built
     * yet.
     */
    private val drawing: DrawingView get() = neon.brushLayerManager!!.drawingView!!

    private fun open() {
        // Grey so that untouched parts of the exported image differ from the stroke's red.
        activity = openFinal(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) })
        neon = openTool(activity, R.id.linearNeon)
    }

    /** A horizontal stroke at y = 60. */
    private fun stroke() {
        // From x=20 to x=160, all at y=60, so column 80 lies inside the stroke.
        touch(drawing, MotionEvent.ACTION_DOWN, 20f, 60f)
        touch(drawing, MotionEvent.ACTION_MOVE, 90f, 60f)
        touch(drawing, MotionEvent.ACTION_UP, 160f, 60f)
    }

    private fun pixel(x: Int, y: Int): Int {
        // Renders only the brush layer, onto a transparent bitmap, so alpha is 0 wherever no
        // stroke passed.
        val bitmap = Bitmap.createBitmap(drawing.width, drawing.height, Bitmap.Config.ARGB_8888)
        drawing.draw(Canvas(bitmap))
        return bitmap.getPixel(x, y)
    }

    private fun click(id: Int) = neon.requireView().findViewById<View>(id).performClick()

    @Test
    fun strokeDrawsInTheBrushColour() {
        open()
        stroke()
        // Six pixels below the centre line is the red edge, and the line itself is white; y=120,
        // 60 px away, stays empty.
        assertEquals(Color.RED, pixel(80, 66))
        assertEquals(Color.WHITE, pixel(80, 60))
        assertEquals(0, Color.alpha(pixel(80, 120)))
    }

    @Test
    fun undoRemovesTheStrokeAndRedoBringsItBack() {
        open()
        stroke()
        click(R.id.linearUndo)
        assertEquals(0, Color.alpha(pixel(80, 66)))
        click(R.id.linearRedo)
        assertEquals(Color.RED, pixel(80, 66))
    }

    @Test
    fun sizeAndOpacityBarsChangeTheNextStroke() {
        open()
        // These are set before the stroke because only the next stroke takes them. Opacity 50
        // should give alpha 127 (±2), and size 40 widens the stroke enough to reach y=75, 15 px
        // off centre.
        neon.binding!!.seekBarSize.progress = 40
        neon.binding!!.seekBarOpacity.progress = 50
        stroke()
        val p = pixel(80, 75)
        assertEquals(127f, Color.alpha(p).toFloat(), 2f)
        // getPixel gives unpremultiplied colour, so red stays 255 at half alpha.
        assertEquals(255f, Color.red(p).toFloat(), 2f)
    }

    @Test
    fun pickerOkSetsTheColourAndCancelKeepsIt() {
        open()
        // Opens the picker from the brush row, taps one swatch in the dialog's colour grid and
        // presses the button. It then runs the looper so the dialog's posted work is done.
        fun choose(swatch: Int, button: Int) {
            click(R.id.linearNeonBrush)
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            (find(dialog.window!!.decorView) as ViewGroup).getChildAt(swatch).performClick()
            dialog.getButton(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        choose(4, DialogInterface.BUTTON_POSITIVE)
        assertEquals(Color.GREEN, neon.brushColor)
        // Cancel after picking another swatch must leave the colour chosen with OK.
        choose(8, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(Color.GREEN, neon.brushColor)
        stroke()
        assertEquals(Color.GREEN, pixel(80, 66))
    }

    /**
     * Depth-first search for the first ColorPickerView, or null; its children are the swatch
     * views.
     */
    private fun find(view: View): View? = view as? ColorPickerView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    @Test
    fun nextReturnsWithTheDrawingInTheImage() {
        open()
        stroke()
        val view = neon.binding!!.photoEditorView
        // The probe is added before Next, so each thread that later draws the view, including the
        // capture's thread, is recorded.
        val threads = TestSupport.drawThreads(view)
        val size = view.width to view.height
        click(R.id.cardViewNext)
        // DelayedRefreshTask waits 100 ms of the (paused) main looper's clock.
        assertTrue(TestSupport.settle {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            TestSupport.currentFragment(activity) is FinalFragment
        })
        val image = activity.getEditedBitmap(false)!!
        // The capture is of the view as it stood when Next was tapped.
        assertEquals(size, image.width to image.height)
        assertEquals(Color.RED, image.getPixel(80, 66))
        assertEquals(Color.GRAY, image.getPixel(80, 150))
        // No thread but the main one drew the view.
        assertEquals(setOf(Looper.getMainLooper().thread), threads)
    }
}
