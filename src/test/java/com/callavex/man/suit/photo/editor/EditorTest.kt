/*
 * Robolectric tests of the photo editor screen, driving InitialFragment through its binding and
 * checking drawn pixels and view properties. openEditor resets the fragment's companion values,
 * navigates with a PNG path and waits until the zoom view has fitted the photo and the first suit
 * drawable is set; every test starts from it except the missing-path case. pixel reads a fixed
 * spot of a bitmap drawable and clickDialogYes accepts the latest alert dialog, which together let
 * the tests check suit, background and unlock flows. PNGs are written into a TemporaryFolder rule.
 */
package com.callavex.man.suit.photo.editor

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import app.imageutil.AppUtils
import com.callavex.man.suit.photo.editor.ui.MainActivity
import com.callavex.man.suit.photo.editor.ui.editing.mains.FinalFragment
import com.callavex.man.suit.photo.editor.ui.editing.mains.InitialFragment
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Opaque colour with red 0x33 and blue 0xCC, the channels the contrast test checks.
 */
const val PHOTO = 0xFF3366CC.toInt()

/** Opens the editor on [photo] and waits for the zoom view and the first suit. */
fun openEditor(photo: File): Pair<MainActivity, InitialFragment> {
    // The editor's companion values outlive a test whose fragment is never destroyed.
    InitialFragment.opacityValue = 100
    InitialFragment.contrastValue = 100
    InitialFragment.rotationAngle = 0
    InitialFragment.cachedBitmap = null
    val activity = TestSupport.launch()
    // Without filePath the editor leaves instead, as missingPathShowsToastAndLeaves checks.
    TestSupport.navController(activity).navigate(R.id.initialFragment, bundleOf("filePath" to photo.path))
    var fragment: InitialFragment? = null
    assertTrue(TestSupport.settle {
        fragment = TestSupport.currentFragment(activity) as? InitialFragment
        fragment?.zoomView?.isReady == true && fragment?.binding?.imageViewSuitMain?.drawable is BitmapDrawable
    })
    // Non-null here because the settle assertion above passed only once it was set.
    return activity to fragment!!
}

/**
 * Bottom-centre pixel, 2 px above the edge; null when the drawable holds no bitmap.
 */
fun ImageView.pixel(): Int? = (drawable as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height - 2) }

/** The dialog's button handler runs on the main looper. */
fun clickDialogYes() {
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // Idling the main looper runs that posted handler before the test goes on.
    shadowOf(Looper.getMainLooper()).idle()
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorTest {
    @get:Rule val tmp = TemporaryFolder()

    private fun open() = openEditor(TestSupport.png(File(tmp.root, "photo.png"), 64, 64, PHOTO))

    /**
     * The tool click fills the list; the item's holder must exist before it can be clicked.
     */
    private fun pickItem(fragment: InitialFragment, tool: View, position: Int) {
        tool.performClick()
        val list = fragment.binding!!.recyclerViewSuitBack
        assertTrue(TestSupport.settle { list.findViewHolderForAdapterPosition(position) != null })
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun opensPhotoInZoomViewWithZoomToolSelected() {
        val (activity, fragment) = open()
        val shown = fragment.zoomView!!.bitmapCreate!!
        assertEquals(64, shown.width)
        assertEquals(PHOTO, shown.getPixel(32, 32))
        // Pink text marks the zoom tool as the selected one.
        assertEquals(ContextCompat.getColor(activity, R.color.pink), fragment.binding!!.textViewZoom.currentTextColor)
    }

    @Test
    fun missingPathShowsToastAndLeaves() {
        val activity = TestSupport.launch()
        TestSupport.navController(activity).navigate(R.id.initialFragment)
        assertTrue(TestSupport.settle { TestSupport.navController(activity).currentDestination?.id == R.id.homeFragment })
        assertEquals(activity.getString(R.string.invalid_image_select_again), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun suitAndBackgroundAreShownAndNoneHidesThem() {
        val (_, fragment) = open()
        val b = fragment.binding!!
        // Suit item 1 is recognised by its bottom-centre colour, then None hides the suit view.
        pickItem(fragment, b.linearSuitBottom, 1)
        assertTrue(TestSupport.settle { b.imageViewSuitMain.pixel() == 0xFF212121.toInt() })
        b.relativeNone.performClick()
        assertEquals(View.GONE, b.imageViewSuitMain.visibility)

        // Background item 2 works the same way for the background view.
        pickItem(fragment, b.linearBackground, 2)
        assertTrue(TestSupport.settle { b.imageViewBackgroundMain.pixel() == 0xFFFFE082.toInt() })
        assertEquals(View.VISIBLE, b.imageViewBackgroundMain.visibility)
        b.relativeNone.performClick()
        assertEquals(View.GONE, b.imageViewBackgroundMain.visibility)
    }

    @Test
    fun lockedSuitUnlocksThroughRewardedAdAndLoads() {
        val (_, fragment) = open()
        assertFalse(AppUtils.isSuitAvailable(3))
        pickItem(fragment, fragment.binding!!.linearSuitBottom, 3)
        // A locked pick leaves the selection at 0 until the dialog is accepted.
        assertEquals(0, fragment.selectedSuitIndex)
        // Accepting goes through the rewarded-ad path, after which suit 3 is stored as available
        // and selected.
        clickDialogYes()
        assertTrue(TestSupport.settle { fragment.binding!!.imageViewSuitMain.pixel() == 0xFF880E4F.toInt() })
        assertTrue(AppUtils.isSuitAvailable(3))
        assertEquals(3, fragment.selectedSuitIndex)
    }

    @Test
    fun pickedAndCroppedImageBecomesTheBackground() {
        val (activity, fragment) = open()
        fragment.binding!!.linearBackground.performClick()
        fragment.binding!!.relativePick.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CropImageActivity::class.java.name, started.intent.component!!.className)
        // The cropper writes its result through its own file provider.
        assertNotNull(activity.packageManager.resolveContentProvider("${activity.packageName}.cropper.fileprovider", 0))
        val cropped = TestSupport.png(File(tmp.root, "cropped.png"), 40, 40, Color.GREEN)
        // A cropper result pointing at the green PNG, delivered as the crop activity's result.
        val result = CropImage.ActivityResult(null, Uri.fromFile(cropped), null, floatArrayOf(), null, 0, null, 1)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result))
        val background = fragment.binding!!.imageViewBackgroundMain
        assertTrue(TestSupport.settle { background.pixel() == Color.GREEN })
        assertEquals(View.VISIBLE, background.visibility)
    }

    @Test
    fun aMovedPhotoStaysMovedWhenAPanelOpens() {
        val (_, fragment) = open()
        fragment.binding!!.cardViewUser.performClick()
        val zoom = fragment.zoomView!!
        val fitted = Matrix(zoom.matrixLocal)
        // After DOWN the first MOVE only sets the reference point; the second moves the photo by
        // (30, 20).
        touch(zoom, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(zoom, MotionEvent.ACTION_MOVE, 10f, 10f)
        touch(zoom, MotionEvent.ACTION_MOVE, 40f, 30f)
        val moved = Matrix(zoom.matrixLocal)
        assertNotEquals(fitted, moved)
        val height = zoom.height
        // Opening the suit panel shrinks the zoom view, and the moved matrix must survive that
        // size change.
        fragment.binding!!.linearSuitBottom.performClick()
        assertTrue(TestSupport.settle { zoom.height < height })
        assertEquals(moved, zoom.matrixLocal)
    }

    @Test
    fun opacityAndContrastBarsChangeTheZoomView() {
        val (_, fragment) = open()
        val bars = fragment.binding!!.layoutOpacityContrast
        fragment.binding!!.linearOpacity.performClick()
        assertEquals(View.VISIBLE, bars.root.visibility)
        // Opacity progress 40 becomes alpha 0.4 on the zoom view.
        bars.seekBarOpacity.progress = 40
        assertEquals(0.4f, fragment.zoomView!!.alpha, 0.001f)

        val zoom = fragment.zoomView!!
        // Draws the zoom view into a bitmap of its size and reads its middle pixel.
        fun centre() = Bitmap.createBitmap(zoom.width, zoom.height, Bitmap.Config.ARGB_8888)
            .also { zoom.draw(Canvas(it)) }.getPixel(zoom.width / 2, zoom.height / 2)
        assertEquals(PHOTO, centre())
        // Scale 2 with shift -128: red 51 gives 102 - 128, clamped to 0, and blue 204 gives 408 -
        // 128, clamped to 255.
        bars.seekBarContrast.progress = 200
        // 2x around mid grey: 0x33 -> 0, 0xCC -> 255
        assertEquals(0, Color.red(centre()))
        assertEquals(255, Color.blue(centre()))
        // The contrast also lands in the companion value that openEditor resets.
        assertEquals(200, InitialFragment.contrastValue)
    }

    @Test
    fun flipTogglesRotation() {
        val (_, fragment) = open()
        fragment.binding!!.linearFlip.performClick()
        // The flip is a 180-degree turn about the Y axis, and a second flip returns it to 0.
        assertEquals(180f, fragment.zoomView!!.rotationY)
        fragment.binding!!.linearFlip.performClick()
        assertEquals(0f, fragment.zoomView!!.rotationY)
    }

    @Test
    fun resetConfirmRestoresTheLoadedPhoto() {
        val (_, fragment) = open()
        fragment.binding!!.linearFlip.performClick()
        fragment.binding!!.layoutOpacityContrast.seekBarOpacity.progress = 30
        // A cached bitmap is planted so the reset can be seen clearing it.
        InitialFragment.cachedBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        fragment.binding!!.linearReset.performClick()
        clickDialogYes()
        val zoom = fragment.zoomView!!
        // Reset shows the very same original bitmap object, with flip and opacity undone.
        assertSame(fragment.originalBitmap, zoom.bitmapCreate)
        assertNull(InitialFragment.cachedBitmap)
        assertEquals(0f, zoom.rotationY)
        assertEquals(1f, zoom.alpha)
    }

    @Test
    fun nextLandsOnFinalWithTheComposedBitmap() {
        val (activity, fragment) = open()
        val editor = fragment.binding!!.relativeEditor
        val suit = fragment.binding!!.imageViewSuitMain
        fragment.binding!!.cardViewNext.performClick()
        assertTrue(TestSupport.settle { TestSupport.currentFragment(activity) is FinalFragment })
        val composed = activity.getEditedBitmap(false)!!
        // The composed bitmap has the editor's width; a quarter across it shows the photo, and
        // just above the suit's bottom the first suit's colour.
        assertEquals(editor.width, composed.width)
        assertEquals(PHOTO, composed.getPixel(editor.width / 4, editor.height / 2))
        assertEquals(0xFF1A237E.toInt(), composed.getPixel(suit.left + suit.width / 2, suit.bottom - 4))
    }
}
