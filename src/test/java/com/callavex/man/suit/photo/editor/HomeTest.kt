/*
 * Helpers for the home, profile and feed tests, and tests for the home screen. HomeKit finds the
 * HomeFragment and the tab fragment in its frame, opens a tab by clicking its icon, and checks
 * which drawable an icon shows. It also registers users and creates posts on the posts server
 * through PostsApi. HomeTest covers the titles and icons of each tab, the header button, the
 * one-second disable after a layout flip, the saved-state "from" flag, and the photo picker's
 * result handling.
 */
package com.callavex.man.suit.photo.editor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.api.PostsApi
import app.imageutil.AppUtils
import app.profile.ProfileFragment
import com.callavex.man.suit.photo.editor.models.User
import com.callavex.man.suit.photo.editor.ui.MainActivity
import com.callavex.man.suit.photo.editor.ui.home.HomeFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tabs.FeedFragment
import tabs.SelectionFragment
import java.io.File
import java.time.Duration

/** Helpers for the home, profile and feed tests. */
object HomeKit {
    /**
     * The cast throws unless the activity is currently on HomeFragment.
     */
    fun home(activity: MainActivity) = TestSupport.currentFragment(activity) as HomeFragment
    /**
     * The tab is the child fragment in frameLayout, and is null before any tab has been attached.
     */
    fun tab(home: HomeFragment): Fragment? = home.childFragmentManager.findFragmentById(R.id.frameLayout)
    inline fun <reified T : Fragment> open(home: HomeFragment, icon: ImageView): T {
        icon.performClick()
        // The settle result is not asserted here: if the tab never becomes T, the cast below
        // throws instead.
        TestSupport.settle { tab(home) is T && tab(home)!!.view != null }
        return tab(home) as T
    }
    /**
     * getDrawable builds a new Drawable on each call, so objects are compared by their constant
     * state, which matches when both come from the same resource.
     */
    fun shows(view: ImageView, res: Int) =
        view.drawable.constantState == ContextCompat.getDrawable(view.context, res)!!.constantState

    /** Registers [name] with the posts server and signs in as them. */
    fun login(activity: Activity, name: String): User {
        val sid = "test:$name"
        val body = JSONObject().put("social_id", sid).put("full_name", name)
        // The server's login reply supplies the uid, and the User is built from it with the same
        // "test:"-prefixed social id.
        val user = User(JSONObject(PostsApi.post(activity, "login", body)).getString("uid"), sid, name, null)
        // Stored through AppUtils, so the app treats this user as signed in.
        AppUtils.saveUser(user)
        return user
    }

    /**
     * Returns the new post's id. With a null uid, org.json's put drops the user_id key.
     */
    fun post(activity: Activity, uid: String?): String = JSONObject(PostsApi.post(activity, "posts",
        JSONObject().put("user_id", uid).put("image", "iVBORw0K").put("image_app_url", "https://example.com/app"))
    ).getString("post_id")

    /**
     * The feed's RecyclerView, read from the fragment's view, which must already exist.
     */
    fun list(fragment: Fragment) = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerViewFeed)
}

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun eachTabShowsItsFragmentTitleAndIcons() {
        TestSupport.startServer()
        val activity = TestSupport.launch()
        val home = HomeKit.home(activity)
        val b = home.binding!!
        // The colour a selected tab's label is expected to have.
        val pink = ContextCompat.getColor(activity, R.color.pink)
        HomeKit.open<FeedFragment>(home, b.imageViewFeed)
        assertEquals(activity.getString(R.string.feed_title_suit), b.textViewTitle.text)
        assertTrue(HomeKit.shows(b.imageViewFeed, R.drawable.ic_feed_selected) && HomeKit.shows(b.imageViewSelection, R.drawable.ic_selection))
        assertEquals(pink, b.textViewFeed.currentTextColor)
        HomeKit.open<ProfileFragment>(home, b.imageViewProfile)
        assertEquals(activity.getString(R.string.my_profile), b.textViewTitle.text)
        assertTrue(HomeKit.shows(b.imageViewProfile, R.drawable.ic_profile_selected) && HomeKit.shows(b.imageViewFeed, R.drawable.ic_feed))
        // on the profile tab the header button opens this app's system settings
        b.imageViewChangeView.performClick()
        // nextStartedActivity also removes the intent from Robolectric's queue of started
        // activities.
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + activity.packageName, settings.dataString)
        HomeKit.open<SelectionFragment>(home, b.imageViewSelection)
        assertEquals(activity.getString(R.string.home_title_suit), b.textViewTitle.text)
        assertTrue(HomeKit.shows(b.imageViewSelection, R.drawable.ic_selection_selected) && HomeKit.shows(b.imageViewProfile, R.drawable.ic_profile))
        assertEquals(pink, b.textViewSelection.currentTextColor)
    }

    @Test
    fun changeViewFlipsTheFeedLayoutAndComesBackAfterASecond() {
        TestSupport.startServer()
        val activity = TestSupport.launch()
        val home = HomeKit.home(activity)
        val button = home.binding!!.imageViewChangeView
        val feed = HomeKit.open<FeedFragment>(home, home.binding!!.imageViewFeed)
        assertTrue(HomeKit.list(feed).layoutManager is StaggeredGridLayoutManager)
        assertTrue(HomeKit.shows(button, R.drawable.ic_linear_view))
        button.performClick()
        assertFalse(AppUtils.isFeedViewGrid())
        assertTrue(HomeKit.list(feed).layoutManager is LinearLayoutManager)
        assertTrue(HomeKit.shows(button, R.drawable.ic_staggered_view))
        assertFalse(button.isEnabled)
        // Moves the main looper's clock 1100 ms ahead, past the one-second delay, so the delayed
        // re-enable runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertTrue(button.isEnabled)
    }

    @Test
    fun fromFinalInTheSavedStateOpensTheProfileTab() {
        val activity = TestSupport.launch()
        val home = HomeKit.home(activity)
        // Sets "from" on the home entry's saved state, with no click. HomeFragment reacts by
        // opening the profile tab.
        TestSupport.navController(activity).currentBackStackEntry!!.savedStateHandle.set("from", "fromFinal")
        assertTrue(TestSupport.settle { HomeKit.tab(home) is ProfileFragment })
        // The profile is tab 3, while FeedTest uses tab 2 for the feed.
        assertEquals(3, home.selectedTab)
    }

    @Test
    fun pickingAPhotoOpensTheEditorWithItsPath() {
        val activity = TestSupport.launch()
        val photo = TestSupport.png(File(activity.cacheDir, "pick.png"))
        // The result carries the chosen photos as a Uri list under "intent_path", here just one
        // file Uri.
        val started = pick(activity, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("intent_path", arrayListOf(Uri.fromFile(photo))))
        // The picker was asked for at most one photo.
        assertEquals(1, started.getIntExtra("fishbun_max", 0))
        val nav = TestSupport.navController(activity)
        assertTrue(TestSupport.settle { nav.currentDestination?.id == R.id.initialFragment })
        // The editor receives the file's path as its filePath argument.
        assertEquals(photo.path, nav.currentBackStackEntry!!.arguments!!.getString("filePath"))
    }

    @Test
    fun cancellingThePickerStaysHome() {
        val activity = TestSupport.launch()
        pick(activity, Activity.RESULT_CANCELED, null)
        // The condition never holds, so settle just uses its whole 500 allowance, letting pending
        // work run before the destination is checked.
        TestSupport.settle(500) { false }
        assertEquals(R.id.homeFragment, TestSupport.navController(activity).currentDestination?.id)
    }

    /** Taps "pick a photo" and answers the picker with [code]/[data]; returns the picker's intent. */
    private fun pick(activity: MainActivity, code: Int, data: Intent?): Intent {
        val selection = HomeKit.tab(HomeKit.home(activity))!!
        selection.requireView().findViewById<android.view.View>(R.id.buttonPickPhoto).performClick()
        // peek leaves the intent queued and only reads which intent the picker was launched with.
        val started = shadowOf(activity).peekNextStartedActivityForResult().intent
        shadowOf(activity).receiveResult(started, code, data)
        return started
    }
}
