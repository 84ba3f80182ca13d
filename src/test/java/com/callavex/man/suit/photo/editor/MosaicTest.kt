/*
 * Robolectric tests for the mosaic tool, reached from FinalFragment through openFinal and
 * openTool. open() waits until the relativeMain view has a BitmapDrawable background and keeps the
 * fragment's root view for the small lookup helpers. pickThree() answers the picker with three
 * single-colour PNGs, from which the mosaic behind the image is built. The tests cover the
 * colours, the cell grid after a size change, opacity, refusing a single photo, and Next capturing
 * the view.
 */
package com.callavex.man.suit.photo.editor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.callavex.fishbun.ui.PickerActivity
import com.callavex.man.suit.photo.editor.ui.MainActivity
import com.callavex.man.suit.photo.editor.ui.editing.mains.FinalFragment
import com.callavex.man.suit.photo.editor.ui.editing.mosaic.MosaicFragment
import android.widget.ImageView
import android.widget.SeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MosaicTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Picture i is filled with colors[i], so uris() can make at most three pictures.
     */
    private val colors = listOf(Color.RED, Color.GREEN, Color.BLUE)
    private lateinit var activity: MainActivity
    /**
     * Set by open(). Every view helper below reads it.
     */
    private lateinit var root: View

    private fun open(): MosaicFragment {
        activity = openFinal()
        val mosaic = openTool<MosaicFragment>(activity, R.id.linearMosaic)
        root = mosaic.requireView()
        assertTrue(TestSupport.settle { main().background is BitmapDrawable })
        return mosaic
    }

    private fun uris(count: Int) = ArrayList((0 until count).map { Uri.fromFile(TestSupport.png(File(tmp.root, "$it.png"), 64, 64, colors[it])) })

    /** Taps Gallery and answers the picker with three photos. */
    private fun pickThree(): Intent {
        click(R.id.linearGallery)
        // This also takes the picker intent off the queue of started activities.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PickerActivity::class.java.name, picker.component!!.className)
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("intent_path", uris(3)))
        return picker
    }

    private fun main(): View = root.findViewById(R.id.relativeMain)
    private fun click(id: Int) = root.findViewById<View>(id).performClick()
    private fun seekBar(): SeekBar = root.findViewById(R.id.seekBar)
    private fun alpha() = root.findViewById<ImageView>(R.id.imageViewMain).alpha
    private fun mosaic() = (main().background as BitmapDrawable).bitmap

    @Test
    fun pickingThreePhotosBuildsTheMosaicBehindTheImage() {
        open()
        pickThree()
        assertTrue(TestSupport.settle { mosaic().getPixel(10, 10) in colors })
        // Samples a 20x20 grid at 50 px steps from 0 to 950. The set must equal the three picked
        // colours, so each appears and no other colour does.
        val seen = (0 until 1000 step 50).flatMap { x -> (0 until 1000 step 50).map { y -> mosaic().getPixel(x, y) } }.toSet()
        assertEquals(colors.toSet(), seen)
        // The image starts at 0.8 alpha, so the mosaic shows through.
        assertEquals(0.8f, alpha(), 0.001f)
    }

    @Test
    fun sizeBarReleaseRebuildsWithTheNewGrid() {
        val fragment = open()
        pickThree()
        click(R.id.linearSize)
        // Setting the progress in code does not call onStopTrackingTouch, so the test calls it
        // directly to trigger the rebuild.
        seekBar().progress = 0
        fragment.onStopTrackingTouch(seekBar())
        val m = mosaic()
        for (cx in 0 until 5) for (cy in 0 until 5) {
            // Checks four corners and the centre of each 200 px cell. For cx=1 and cy=2 these are
            // (200,400), (399,400), (200,599), (399,599) and (300,500), and all must share one
            // colour.
            val cell = listOf(0 to 0, 199 to 0, 0 to 199, 199 to 199, 100 to 100).map { (x, y) -> m.getPixel(cx * 200 + x, cy * 200 + y) }
            assertEquals(1, cell.toSet().size)
        }
    }

    @Test
    fun opacityBarChangesTheImageAlpha() {
        open()
        click(R.id.linearOpacity)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.cardViewSeekBar).visibility)
        seekBar().progress = 30
        // Progress 30 gives alpha 0.3, so alpha equals progress / 100.
        assertEquals(0.3f, alpha(), 0.001f)
    }

    @Test
    fun pickingOnePhotoIsRefused() {
        open()
        click(R.id.linearGallery)
        val options = shadowOf(activity).nextStartedActivityForResult.intent
        // Starts the real PickerActivity with the options the mosaic sent. It in turn launches the
        // system content picker.
        val picker = Robolectric.buildActivity(PickerActivity::class.java, options).setup().get()
        val systemPicker = shadowOf(picker).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, systemPicker.action)
        // Answers with a single Uri through setData.
        shadowOf(picker).receiveResult(systemPicker, Activity.RESULT_OK, Intent().setData(uris(1)[0]))
        assertEquals(activity.getString(R.string.please_select_two_or_more), ShadowToast.getTextOfLatestToast())
        // After the please_select_two_or_more toast, the picker stays open so the user can choose
        // again.
        assertFalse(picker.isFinishing)
    }

    @Test
    fun nextHandsTheCaptureOnAndReturns() {
        open()
        // The threads that TestSupport.drawThreads reports for main. The last check expects only
        // the main looper's thread.
        val threads = TestSupport.drawThreads(main() as ViewGroup)
        click(R.id.cardViewNext)
        assertTrue(TestSupport.settle { TestSupport.currentFragment(activity) is FinalFragment })
        val result: Bitmap = activity.getEditedBitmap(false)!!
        // The handed-on bitmap is as wide as main, the view that Next captures.
        assertEquals(main().width, result.width)
        assertEquals(setOf(Looper.getMainLooper().thread), threads)
    }
}
