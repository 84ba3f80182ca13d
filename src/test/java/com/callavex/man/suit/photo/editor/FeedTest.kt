/*
 * Robolectric tests for the feed tab, run against the local posts server. start() starts the
 * server and launches MainActivity, storing it in activity for the helpers. feed() selects tab 2,
 * optionally with arguments, and waits for a new FeedFragment and its adapter. card() waits for a
 * bound view holder and returns its item binding from either adapter. The tests cover grid and
 * linear listing, the placeholder for a failed image, links opened after a rewarded ad, and
 * deleting posts.
 */
package com.callavex.man.suit.photo.editor

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.adapters.ImageAdapter
import app.adapters.MyPostAdapter
import app.api.PostsApi
import app.imageutil.AppUtils
import com.callavex.man.suit.photo.editor.models.AllPostModel
import com.callavex.man.suit.photo.editor.ui.MainActivity
import databinding.ItemPostBinding
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import tabs.FeedFragment

@RunWith(RobolectricTestRunner::class)
class FeedTest {
    /**
     * Set only by start(). The helpers read it, so start() must run first or access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: MainActivity

    private fun feed(args: android.os.Bundle? = null): RecyclerView {
        val home = HomeKit.home(activity)
        // The current tab is kept so the wait below ends only on a different FeedFragment
        // instance. When feed() is called a second time, tab 2 is already showing.
        val before = HomeKit.tab(home)
        home.selectTab(2, args)
        TestSupport.settle { HomeKit.tab(home).let { it !== before && it is FeedFragment && it.view != null } }
        return HomeKit.list(HomeKit.tab(home)!!).also { list -> TestSupport.settle { list.adapter != null } }
    }

    private fun card(list: RecyclerView, position: Int): ItemPostBinding {
        // Waits until the adapter position has a bound holder.
        TestSupport.settle { list.findViewHolderForAdapterPosition(position) != null }
        val holder = list.findViewHolderForAdapterPosition(position)!!
        // ImageAdapter holders come from the all-posts feed and PostViewHolder from MyPostAdapter.
        // Any other holder makes the cast throw.
        return (holder as? ImageAdapter.ImageCardHolder)?.binding ?: (holder as MyPostAdapter.PostViewHolder).binding
    }

    private fun start(): MainActivity {
        TestSupport.startServer()
        activity = TestSupport.launch()
        return activity
    }

    /**
     * Counts whatever the server returns for GET posts, so the check does not depend on how many
     * posts it held before.
     */
    private fun serverCount() = JSONArray(PostsApi.get(activity, "posts")).length()

    @Test
    fun listsAllPostsInGridAndLinearMode() {
        start()
        // The count is read after the two posts are added, so the expected item count includes
        // them.
        repeat(2) { HomeKit.post(activity, "someone") }
        val count = serverCount()
        var list = feed()
        assertTrue(TestSupport.settle { list.adapter is ImageAdapter && list.adapter!!.itemCount == count })
        assertTrue(list.layoutManager is StaggeredGridLayoutManager)
        // The layout preference is flipped, and feed() is called again so a new fragment builds
        // its list with the linear layout.
        AppUtils.setFeedViewGrid(false)
        list = feed()
        assertTrue(TestSupport.settle { list.adapter?.itemCount == count })
        assertTrue(list.layoutManager is LinearLayoutManager)
    }

    @Test
    fun anImageThatFailsGetsTheGreyPlaceholderCard() {
        start()
        val list = feed()
        // A post whose image URL points at a file the server does not have, so loading fails.
        val broken = AllPostModel("x", "u", "http://localhost:8085/images/none.png", "", 0)
        // Replaces the adapter directly, so the only card is the broken one.
        list.adapter = ImageAdapter(activity, HomeKit.tab(HomeKit.home(activity)) as FeedFragment, listOf(broken))
        val binding = card(list, 0)
        assertTrue(TestSupport.settle { binding.placeholderView.visibility == View.VISIBLE })
        assertEquals(ContextCompat.getColor(activity, R.color.gray_light), binding.cardView.cardBackgroundColor.defaultColor)
    }

    @Test
    fun tappingAPostOpensItsAppLink() {
        start()
        HomeKit.post(activity, "someone")
        val cardView = card(feed(), 0).cardView
        // Each Yes shows the rewarded ad, and only its reward opens: the second finds no ad ready.
        repeat(2) {
            cardView.performClick()
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        TestSupport.settle { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/app", intent.dataString)
        assertEquals(activity.getString(R.string.ad_not_ready), ShadowToast.getTextOfLatestToast())
        // No second activity was started, so the link opened once.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun ownPostsOnlyAndDeleteRemovesOne() {
        start()
        // nanoTime makes the name unique, so a new user is registered and owns exactly the two
        // posts made next.
        val uid = HomeKit.login(activity, "Owner" + System.nanoTime()).uid
        repeat(2) { HomeKit.post(activity, uid) }
        HomeKit.post(activity, "someone")
        // The "typeUpload" argument makes the feed list only the signed-in user's posts through
        // MyPostAdapter.
        val list = feed(bundleOf("type" to "typeUpload"))
        assertTrue(TestSupport.settle { list.adapter is MyPostAdapter && list.adapter!!.itemCount == 2 })
        // Both bindings are taken before any delete. Only the first delete gets an ad ready, so
        // one card and one server post remain.
        for (card in listOf(card(list, 0), card(list, 1))) {
            card.imageViewDelete.performClick()
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        assertTrue(TestSupport.settle { list.adapter!!.itemCount == 1 })
        assertEquals(activity.getString(R.string.ad_not_ready), ShadowToast.getTextOfLatestToast())
        assertEquals(1, JSONArray(PostsApi.get(activity, "posts?user_id=$uid")).length())
    }

    @Test
    fun deletingSomeoneElsesPostIsRefused() {
        start()
        val user = HomeKit.login(activity, "Intruder" + System.nanoTime())
        val other = HomeKit.post(activity, "someone")
        feed(bundleOf("type" to "typeUpload"))
        val before = serverCount()
        // Calls the static listener directly with another user's post id, skipping the UI. It
        // relies on postActionListener being set once the upload-mode feed is open.
        MyPostAdapter.postActionListener!!.onPostAction(other, user.uid, user.socialId)
        assertTrue(TestSupport.settle { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.something_went_wrong) })
        // The server still holds as many posts as before the attempt.
        assertEquals(before, serverCount())
    }
}
