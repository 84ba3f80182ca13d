/*
 * Robolectric tests, with native graphics, for the editor's automatic and manual erasers. open()
 * writes a small white PNG with a coloured square in the middle and opens the editor on it. The
 * auto-eraser tests start the posts server and tap the auto-eraser button, then check that the
 * background turned transparent, the square kept its colour and the eraser count went up. The
 * failure test sends all HTTP through a proxy that goes nowhere. The manual test drags one stroke,
 * taps Done, then runs the auto eraser on the result.
 */
package com.callavex.man.suit.photo.editor

import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import app.imageutil.AppUtils
import com.callavex.man.suit.photo.editor.ui.MainActivity
import com.callavex.man.suit.photo.editor.ui.editing.eraser.EraserFragment
import com.callavex.man.suit.photo.editor.ui.editing.mains.InitialFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import prefs.PreferenceStore
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EraserTest {
    /**
     * Gives each test a fresh directory for photo.png, deleted after the test.
     */
    @get:Rule val tmp = TemporaryFolder()

    /** A white picture with a photo-coloured square in the middle. */
    private fun open(): Pair<MainActivity, InitialFragment> {
        val bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        // Fills x and y 16..31, a 16x16 block centred in the 48x48 picture, so (24,24) lies in the
        // square while (0,0) and (2,2) are background.
        for (x in 16 until 32) for (y in 16 until 32) bitmap.setPixel(x, y, PHOTO)
        val file = File(tmp.root, "photo.png")
        // PNG is lossless, so each pixel keeps its exact colour, which the equality checks on
        // PHOTO and WHITE rely on.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return openEditor(file)
    }

    /**
     * Waits on all three conditions in one check, so the later assertions only run once the dialog
     * is closed, the count is stored and the corner has been cleared.
     */
    private fun assertAutoErased(fragment: InitialFragment) {
        // The dialog closes once the new bitmap is in place; the count follows.
        assertTrue(TestSupport.settle {
            fragment.loadingDialog?.isShowing == false && AppUtils.getEraserCount() == 1 && Color.alpha(fragment.originalBitmap!!.getPixel(0, 0)) == 0
        })
        // assertSame checks identity: the zoom view must show the very object held in
        // originalBitmap.
        assertSame(fragment.originalBitmap, fragment.zoomView!!.bitmapCreate)
        // The centre keeps exactly PHOTO, so only the white background was removed.
        assertEquals(PHOTO, fragment.originalBitmap!!.getPixel(24, 24))
    }

    @Test
    fun autoEraserWithFreeUsesClearsTheBackgroundAndCounts() {
        // The server is started before the click, since the auto eraser sends its request at once.
        TestSupport.startServer()
        val fragment = open().second
        fragment.binding!!.linearAutoEraser.performClick()
        assertAutoErased(fragment)
    }

    @Test
    fun atTheAdCountAGrantedRewardResetsTheCountAndErases() {
        TestSupport.startServer()
        val fragment = open().second
        // With the stored count at 3, the click offers a reward instead of erasing, so no loading
        // dialog exists yet. Afterwards the count is 1: the reward resets 3 to 0 and the erase
        // adds 1.
        PreferenceStore.putValue("type_int", "eraserCountPref", 3)
        fragment.binding!!.linearAutoEraser.performClick()
        assertEquals(null, fragment.loadingDialog)
        clickDialogYes()
        assertAutoErased(fragment)
    }

    @Test
    fun serverDownClosesTheDialogWithAMessage() {
        // Another Robolectric sandbox (its own copy of PostsServer) may be serving the port, so the
        // app's requests are sent to a closed port instead of stopping the server.
        val proxies = ProxySelector.getDefault()
        // Replaces the JVM-wide selector so every URI goes to an HTTP proxy on a port nothing
        // listens on, and each request fails to connect. connectFailed does nothing.
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI?) = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 1)))
            override fun connectFailed(uri: URI?, address: SocketAddress?, e: IOException?) {}
        })
        // The finally block puts the old selector back, so later tests in the same JVM reach the
        // server again.
        try {
            val fragment = open().second
            val photo = fragment.originalBitmap
            fragment.binding!!.linearAutoEraser.performClick()
            // The loading dialog is up straight after the click, before the failure comes back.
            assertTrue(fragment.loadingDialog!!.isShowing)
            val message = fragment.getString(R.string.something_went_wrong)
            assertTrue(TestSupport.settle { ShadowToast.getTextOfLatestToast() == message })
            assertFalse(fragment.loadingDialog!!.isShowing)
            // On failure the zoom view keeps the same bitmap object and the count stays at 0.
            assertSame(photo, fragment.zoomView!!.bitmapCreate)
            assertEquals(0, AppUtils.getEraserCount())
        } finally {
            ProxySelector.setDefault(proxies)
        }
    }

    @Test
    fun manualEraserErasesAStrokeReportsProgressAndReturns() {
        val (activity, editor) = open()
        editor.binding!!.linearEraser.performClick()
        var eraser: EraserFragment? = null
        // Assigns eraser on each pass and only succeeds once the fragment's view has a width,
        // because the stroke coordinates below come from the laid-out image size.
        assertTrue(TestSupport.settle { eraser = TestSupport.currentFragment(activity) as? EraserFragment; (eraser?.view?.width ?: 0) > 0 })
        val view = eraser!!.requireView()
        val image = view.findViewById<ImageView>(R.id.imageViewErase)
        val progress = view.findViewById<TextView>(R.id.textViewProgress)
        // Centre of the image view, in view pixels.
        val (x, y) = image.width / 2f to image.height / 2f
        val t = SystemClock.uptimeMillis()
        // One stroke: down at the centre, a move 10 px to the right, and up there. Every event
        // uses t for both its down time and its event time.
        for ((action, dx) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 10f, MotionEvent.ACTION_UP to 10f)) {
            image.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x + dx, y, 0))
        }
        view.findViewById<TextView>(R.id.textViewDone).performClick()

        // Done returns to InitialFragment. The wait ends only when its zoom view shows the very
        // object stored in InitialFragment.cachedBitmap.
        assertTrue(TestSupport.settle { (TestSupport.currentFragment(activity) as? InitialFragment)?.zoomView?.bitmapCreate?.let { it === InitialFragment.cachedBitmap } == true })
        val erased = InitialFragment.cachedBitmap!!
        assertEquals("100%", progress.text.toString())
        // The stroke through the view centre cleared the bitmap centre (24,24), while the corner
        // (2,2) is still white.
        assertEquals(0, Color.alpha(erased.getPixel(24, 24)))
        assertEquals(Color.WHITE, erased.getPixel(2, 2))

        // The auto eraser then takes the erased picture: the stroke stays, the white goes.
        TestSupport.startServer()
        // The fragment we returned to, on which the second half of the test runs.
        val back = TestSupport.currentFragment(activity) as InitialFragment
        back.binding!!.linearAutoEraser.performClick()
        assertTrue(TestSupport.settle { AppUtils.getEraserCount() == 1 })
        // Both the stroked centre and the white corner are now transparent.
        assertEquals(0, Color.alpha(back.originalBitmap!!.getPixel(24, 24)))
        assertEquals(0, Color.alpha(back.originalBitmap!!.getPixel(2, 2)))
    }
}
