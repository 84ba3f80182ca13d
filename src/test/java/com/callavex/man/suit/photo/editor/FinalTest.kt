/*
 * Shared helpers and Robolectric tests for FinalFragment, the screen that shows the edited image.
 * openFinal() clears FinalFragment's stored state, launches MainActivity, sets the edited bitmap
 * and navigates to FinalFragment. openTool() taps a tool button and waits for that tool's
 * fragment. The tests check the composed image, that each tool saves and restores the image, and
 * that Save writes one PNG that then shows in the profile gallery.
 */
package com.callavex.man.suit.photo.editor

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.adapters.GalleryAdapter
import app.imageutil.AppUtils
import com.callavex.man.suit.photo.editor.ui.MainActivity
import com.callavex.man.suit.photo.editor.ui.editing.blur.BlurFragment
import com.callavex.man.suit.photo.editor.ui.editing.mains.FinalFragment
import com.callavex.man.suit.photo.editor.ui.editing.mosaic.MosaicFragment
import com.callavex.man.suit.photo.editor.ui.editing.neon.NeonFragment
import com.callavex.man.suit.photo.editor.ui.home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** A 200x200 picture of 8 px black and white stripes. */
fun stripes(): Bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply {
    // x / 8 % 2 switches colour every 8 columns: x 0..7 is black, 8..15 white, and so on, giving
    // 25 stripes across 200 px.
    for (x in 0 until 200) for (y in 0 until 200) setPixel(x, y, if (x / 8 % 2 == 0) Color.BLACK else Color.WHITE)
}

/** MainActivity on FinalFragment, with [bitmap] as the edited image. */
fun openFinal(bitmap: Bitmap = stripes()): MainActivity {
    // Clears FinalFragment's stored state before launch, so nothing saved by an earlier test
    // carries over.
    FinalFragment.resetState()
    val activity = TestSupport.launch()
    activity.setEditedBitmap(bitmap)
    TestSupport.navController(activity).navigate(R.id.finalFragment)
    assertTrue(TestSupport.settle { (TestSupport.currentFragment(activity) as? FinalFragment)?.view != null })
    return activity
}

/** Taps FinalFragment's [button] and waits for the tool's screen. */
inline fun <reified T : Fragment> openTool(activity: MainActivity, button: Int): T = openTool(activity, button, T::class.java) as T

/**
 * Clicks the button in the current fragment's view, then waits until the current fragment is an
 * instance of screen and has a view. The reified overload passes T::class.java and casts the
 * result.
 */
fun openTool(activity: MainActivity, button: Int, screen: Class<out Fragment>): Fragment {
    TestSupport.currentFragment(activity)!!.requireView().findViewById<View>(button).performClick()
    assertTrue(TestSupport.settle { screen.isInstance(TestSupport.currentFragment(activity)) && TestSupport.currentFragment(activity)?.view != null })
    return TestSupport.currentFragment(activity)!!
}

/**
 * Button id and expected screen class for each tool, iterated by the loop tests.
 */
val tools: List<Pair<Int, Class<out Fragment>>> = listOf(
    R.id.linearBlur to BlurFragment::class.java,
    R.id.linearMosaic to MosaicFragment::class.java,
    R.id.linearNeon to NeonFragment::class.java
)

/**
 * Builds one MotionEvent from flat x,y pairs, with pointer ids 0..n-1. For example,
 * 10f,20f,30f,40f gives two pointers at (10,20) and (30,40), and an odd last value is dropped.
 * Down and event times are 0 and both precisions are 1.
 */
fun touch(view: View, action: Int, vararg xy: Float) {
    val n = xy.size / 2
    val props = Array(n) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
    val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1] } }
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
}

/**
 * Throws if imageViewFinal's drawable is not a BitmapDrawable.
 */
fun shownBitmap(activity: MainActivity): Bitmap =
    (TestSupport.currentFragment(activity)!!.requireView().findViewById<ImageView>(R.id.imageViewFinal).drawable as BitmapDrawable).bitmap

fun Bitmap.sameAs(other: Bitmap) = width == other.width && height == other.height &&
    (0 until width step 7).all { x -> (0 until height step 7).all { y -> getPixel(x, y) == other.getPixel(x, y) } }

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FinalTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun editorNextShowsTheComposedImage() {
        // A 64x64 PHOTO-coloured PNG is opened in the editor, and Next composes it.
        val (activity, editor) = openEditor(TestSupport.png(File(tmp.root, "photo.png"), 64, 64, PHOTO))
        editor.binding!!.cardViewNext.performClick()
        assertTrue(TestSupport.settle { TestSupport.currentFragment(activity) is FinalFragment })
        assertTrue(shownBitmap(activity).sameAs(activity.getEditedBitmap(false)!!))
    }

    @Test
    fun toolButtonsOpenTheirScreensWithTheImageSaved() {
        val activity = openFinal()
        tools.forEach { (button, screen) ->
            openTool(activity, button, screen)
            // Opening a tool has already stored the current image in FinalFragment.savedBitmap.
            assertTrue(FinalFragment.savedBitmap!!.sameAs(stripes()))
            TestSupport.navController(activity).popBackStack()
            assertTrue(TestSupport.settle { TestSupport.currentFragment(activity) is FinalFragment })
        }
    }

    @Test
    fun leavingAToolWithoutNextBringsBackTheImage() {
        val activity = openFinal()
        for ((button, screen) in tools) {
            val tool = openTool(activity, button, screen)
            // The edited bitmap is overwritten with a blank 5x5 one before Back. This way the
            // checks prove that Back restores the saved stripes rather than keeping the current
            // image.
            activity.setEditedBitmap(Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888))
            tool.requireView().findViewById<View>(R.id.linearBack).performClick()
            assertTrue(TestSupport.settle { TestSupport.currentFragment(activity) is FinalFragment })
            assertTrue(activity.getEditedBitmap(false)!!.sameAs(stripes()))
            assertTrue(shownBitmap(activity).sameAs(stripes()))
        }
    }

    @Test
    fun saveAddsOnePngShownInTheProfileGallery() {
        val activity = openFinal()
        // The folder is resolved before saving, so its listing afterwards shows what Save added.
        val folder = AppUtils.getAppPicturesFolder(activity)
        TestSupport.currentFragment(activity)!!.requireView().findViewById<View>(R.id.linearSave).performClick()
        assertTrue(TestSupport.settle { TestSupport.currentFragment(activity) is HomeFragment })
        val saved = AppUtils.listImageFiles(folder)
        // Exactly one image file is expected, which assumes the folder starts empty in this test's
        // sandbox.
        assertEquals(1, saved.size)
        assertTrue(android.graphics.BitmapFactory.decodeFile(saved[0]).sameAs(stripes()))
        assertTrue(TestSupport.settle { galleryCount(activity.window.decorView) == 1 })
    }

    /**
     * Searches the view tree depth first. It returns the item count of the first shown
     * RecyclerView with a GalleryAdapter, or null if there is none. firstNotNullOfOrNull stops at
     * the first child that yields a count.
     */
    private fun galleryCount(view: View): Int? = when {
        view is RecyclerView && view.adapter is GalleryAdapter && view.isShown -> view.adapter!!.itemCount
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { galleryCount(view.getChildAt(it)) }
        else -> null
    }
}
