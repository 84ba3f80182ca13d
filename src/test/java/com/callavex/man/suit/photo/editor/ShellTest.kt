/*
 * Robolectric tests of the app around the editors: the start screen, the confirm dialog, the
 * interstitial and rewarded ad helpers, and the stored eraser count and suit unlocks. Each test
 * launches MainActivity first. The ad tests rely on the ads library here loading and closing its
 * ads on later main-looper turns, which settle lets run.
 */
package com.callavex.man.suit.photo.editor

import android.app.AlertDialog
import android.content.DialogInterface
import ads.InterstitialHelper
import app.base.BaseFragment
import app.imageutil.AppUtils
import callbacks.AdRewardCallback
import com.callavex.man.suit.photo.editor.ui.home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import prefs.PreferenceStore
import tabs.SelectionFragment

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    @Test
    fun startsOnHomeWithTheSelectionTab() {
        val activity = TestSupport.launch()
        val home = TestSupport.currentFragment(activity) as HomeFragment
        assertTrue(TestSupport.settle { home.childFragmentManager.findFragmentById(R.id.frameLayout) is SelectionFragment })
    }

    @Test
    fun confirmDialogCancelDismissesIt() {
        val activity = TestSupport.launch()
        var confirmed = false
        val dialog = AppUtils.showConfirmDialog(activity, "t", "m", DialogInterface.OnClickListener { _, _ -> confirmed = true })
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Cancel must dismiss the dialog without running the OK listener.
        TestSupport.settle { !dialog.isShowing }
        assertFalse(dialog.isShowing)
        assertFalse(confirmed)
    }

    @Test
    fun interstitialReachesItsCallbackWhenClosed() {
        val activity = TestSupport.launch()
        // interstitialAd is static and may still hold an earlier ad; clearing it makes the wait
        // below track this load.
        InterstitialHelper.interstitialAd = null
        InterstitialHelper.load(activity)
        TestSupport.settle { InterstitialHelper.interstitialAd != null }
        val results = ArrayList<Boolean>()
        AppUtils.showInterstitialAd(activity, AdRewardCallback { results.add(it) })
        TestSupport.settle { results.isNotEmpty() }
        // The callback runs exactly once, with true, after the ad shows and closes.
        assertEquals(listOf(true), results)
    }

    @Test
    fun rewardedAdGivesTheRewardThenCloses() {
        val activity = TestSupport.launch()
        val fragment = BaseFragment()
        // The fragment is added without a view and committed at once, so it is attached before the
        // ad loads.
        activity.supportFragmentManager.beginTransaction().add(fragment, "ads").commitNow()
        fragment.loadRewardedAd()
        // Half a second of looper turns lets the posted load arrive.
        TestSupport.settle(500) { false }
        val events = ArrayList<String>()
        fragment.rewardedListener = object : BaseFragment.RewardedAdListener {
            override fun onRewardResult(requestCode: Int) { events.add("reward $requestCode") }
            override fun onAdClosed() { events.add("closed") }
        }
        // The request code comes back in onRewardResult. The reward arrives before the close, as
        // the ad grants it before dismissing.
        fragment.showRewardedAd(7)
        TestSupport.settle { events.size == 2 }
        assertEquals(listOf("reward 7", "closed"), events)
    }

    @Test
    fun eraserCountAndSuitUnlocksPersist() {
        TestSupport.launch()
        // The count is written through PreferenceStore, then read back both raw from the app's
        // shared preferences and through AppUtils, so all three must agree.
        PreferenceStore.putValue("type_int", "eraserCountPref", 2)
        assertFalse(AppUtils.isSuitAvailable(AppUtils.FREE_SUITS))
        AppUtils.unlockSuit(AppUtils.FREE_SUITS)
        val stored = ApplicationClass.instance.getSharedPreferences(ApplicationClass.PREFS_NAME, 0)
        assertEquals(2, stored.getInt("eraserCountPref", 0))
        assertEquals(2, AppUtils.getEraserCount())
        assertTrue(AppUtils.isSuitAvailable(AppUtils.FREE_SUITS))
        assertTrue(AppUtils.isSuitAvailable(0))
    }
}
