/*
 * Robolectric tests of the profile tab against the local posts server. profile() starts the server
 * and launches the app. It then calls HomeKit.login with a name made unique by a nanoTime suffix
 * and writes the named PNGs into the app's pictures folder, so they exist before the tab is
 * opened. The tests cover the gallery and its empty state, preview and delete, upload with
 * sign-in, upload counts, logout and going offline. Most waits use TestSupport.settle, since
 * server work needs real time to finish.
 */
package com.callavex.man.suit.photo.editor

import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.adapters.GalleryAdapter
import app.adapters.MyPostAdapter
import app.api.PostsApi
import app.imageutil.AppUtils
import app.profile.ProfileFragment
import com.callavex.man.suit.photo.editor.ui.MainActivity
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tabs.FeedFragment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private lateinit var activity: MainActivity

    /** Launches with [names] saved as pictures (and [user] signed in), then opens the profile tab. */
    private fun profile(vararg names: String, user: String? = null): ProfileFragment {
        TestSupport.startServer()
        activity = TestSupport.launch()
        // The suffix gives each run a new user, as the server may still be running from another
        // test.
        user?.let { HomeKit.login(activity, it + System.nanoTime()) }
        names.forEach { TestSupport.png(File(AppUtils.getAppPicturesFolder(activity), it)) }
        val home = HomeKit.home(activity)
        return HomeKit.open(home, home.binding!!.imageViewProfile)
    }

    private fun item(profile: ProfileFragment, position: Int, id: Int): View {
        val list = profile.binding!!.recyclerView
        // Waits up to 10 s for the holder to be laid out; if it never is, the !! below throws.
        TestSupport.settle { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    @Test
    fun loggedOutShowsLoginAndTheSortedGallery() {
        val profile = profile("b.png", "a.png")
        val b = profile.binding!!
        assertEquals(activity.getString(R.string.login), b.textViewLogin.text)
        // The files are written as b then a, but the gallery lists them by name, and the count
        // shows 2.
        assertEquals(listOf("a.png", "b.png"), profile.galleryList.map { File(it).name })
        assertEquals("2", b.textViewPhotos.text)
        assertEquals(View.VISIBLE, b.recyclerView.visibility)
        assertTrue(b.recyclerView.adapter is GalleryAdapter)
    }

    @Test
    fun noPicturesShowsTheEmptyState() {
        val b = profile().binding!!
        assertEquals(View.VISIBLE, b.linearNoDataFound.visibility)
        assertEquals(View.GONE, b.recyclerView.visibility)
    }

    @Test
    fun previewOpensTheDialogAndDeleteRemovesTheImage() {
        val profile = profile("a.png", "b.png")
        // Tapping the first image, a.png after sorting, opens the preview; delete removes that
        // file from disk and the adapter shrinks to one item.
        item(profile, 0, R.id.imageViewGallery).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.img_delete).performClick()
        assertEquals(listOf("b.png"), AppUtils.listImageFiles(AppUtils.getAppPicturesFolder(activity)).map { File(it).name })
        assertEquals(1, profile.binding!!.recyclerView.adapter!!.itemCount)
    }

    @Test
    fun uploadAsksForLoginThenUploadsAndOpensOwnPosts() {
        val profile = profile("a.png")
        // No user is signed in, so upload first asks for a name in an AlertDialog whose view is
        // the EditText.
        item(profile, 0, R.id.imageViewUpload).performClick()
        val signIn = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(signIn).view as EditText).setText("Uploader" + System.nanoTime())
        signIn.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Signing in leads on to the upload sheet on the activity.
        assertTrue(TestSupport.settle { activity.bottomSheetDialog?.isShowing == true })
        activity.bottomSheetDialog!!.findViewById<Button>(R.id.buttonUpload)!!.performClick()
        val home = HomeKit.home(activity)
        assertTrue(TestSupport.settle { (HomeKit.tab(home) as? FeedFragment)?.view != null })
        val list = HomeKit.list(HomeKit.tab(home)!!)
        // After the upload, the feed tab lists the user's own posts, exactly one, and the server
        // query below agrees.
        assertTrue(TestSupport.settle { list.adapter is MyPostAdapter && list.adapter!!.itemCount == 1 })
        val uid = AppUtils.loadUser()!!.uid
        assertEquals(1, JSONArray(PostsApi.get(activity, "posts?user_id=$uid")).length())
    }

    @Test
    fun countsShowTheUsersUploads() {
        TestSupport.startServer()
        val profile = profile(user = "Counter")
        // Two posts are created straight on the server for this user; refreshProfileUi must fetch
        // them, hence the wait.
        repeat(2) { HomeKit.post(activity, AppUtils.loadUser()!!.uid) }
        profile.refreshProfileUi()
        assertTrue(TestSupport.settle { profile.binding!!.textViewUploads.text == "2" })
        assertEquals("0", profile.binding!!.textViewLikes.text)
        // While a user is signed in, the login button reads as logout.
        assertEquals(activity.getString(R.string.logout), profile.binding!!.textViewLogin.text)
    }

    @Test
    fun logoutClearsTheUserAndTheImages() {
        val profile = profile("a.png", user = "Leaver")
        // While signed in, this button asks to confirm logout, and OK confirms it.
        profile.binding!!.linearLoginButton.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The condition never holds, so this just runs the looper for half a second of real time.
        TestSupport.settle(500) { false }
        assertNull(AppUtils.loadUser())
        assertTrue(AppUtils.listImageFiles(AppUtils.getAppPicturesFolder(activity)).isEmpty())
    }

    @Test
    fun offlineShowsNoInternetAndLeavesCountsAtZero() {
        val profile = profile(user = "Offline")
        HomeKit.post(activity, AppUtils.loadUser()!!.uid)
        // With no active network, the refresh is expected to toast no_internet and leave the count
        // at 0, although a post exists.
        shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        profile.refreshProfileUi()
        TestSupport.settle(500) { false }
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
        assertEquals("0", profile.binding!!.textViewUploads.text)
    }
}
