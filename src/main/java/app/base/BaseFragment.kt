/*
 * Screens extend this for a reusable non-cancellable progress dialog, toasts that are skipped once
 * detached, app sharing, and a single cached rewarded ad. The reward path runs from
 * showRewardDialog to AppUtils' dialog and then to showRewardedAd. That method uses up the cached
 * ad, passes the reward to the action and to rewardedListener, and loads a fresh ad when the ad is
 * dismissed.
 */
package app.base

import android.app.Dialog
import android.content.Intent
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import adconfig.AdIds
import app.imageutil.AppUtils
import callbacks.AdRewardCallback
import com.callavex.man.suit.photo.editor.R
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.RewardedAd

/** Loading dialog, messages, sharing and rewarded ads for the app's screens. */
open class BaseFragment : Fragment() {

    interface RewardedAdListener {
        fun onRewardResult(requestCode: Int)
        fun onAdClosed()
    }

    /**
     * This optional host hook is told of each earned reward by its request code and of each close.
     */
    var rewardedListener: RewardedAdListener? = null
    private var progressDialog: Dialog? = null
    private var rewardedAd: RewardedAd? = null

    open fun showLoading() {
        if (!isAdded) return
        // The dialog is made once and kept, so repeated calls show the same one. It cannot be
        // cancelled, so only hideLoading closes it.
        val dialog = progressDialog ?: Dialog(requireActivity()).apply {
            setContentView(ProgressBar(context))
            setCancelable(false)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
        progressDialog = dialog
        dialog.show()
    }

    open fun hideLoading() {
        progressDialog?.dismiss()
    }

    fun showMessage(message: String) {
        if (isAdded) AppUtils.showToast(requireContext(), message)
    }

    fun shareApp() {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, getString(R.string.app_link)))
        startActivity(Intent.createChooser(intent, getString(R.string.app_name)))
    }

    fun loadRewardedAd() {
        // Loading is skipped while an ad is held, so at most one is kept. A failed load leaves the
        // field null, and the next show starts loading again.
        if (rewardedAd != null || !isAdded) return
        RewardedAd.load(requireContext(), AdIds.rewarded, AdRequest.Builder().build(), object : AdLoadCallback<RewardedAd>() {
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
            }
        })
    }

    /** AppUtils' reward dialog: Yes shows the rewarded ad, and only its reward hands true to [action]. */
    fun showRewardDialog(requestCode: Int, message: String, action: AdRewardCallback) {
        AppUtils.showRewardDialog(requireContext(), requestCode, message) { yes ->
            if (yes) showRewardedAd(requestCode, action)
        }
    }

    /** Shows the rewarded ad: the reward goes to [action] and onRewardResult([requestCode]), the close to onAdClosed. */
    fun showRewardedAd(requestCode: Int, action: AdRewardCallback? = null) {
        val ad = rewardedAd
        // With nothing cached, the user sees ad_not_ready and a load starts, so a later tap may
        // succeed. action is not called here.
        if (ad == null || !isAdded) {
            showMessage(getString(R.string.ad_not_ready))
            loadRewardedAd()
            return
        }
        // The field is cleared before showing because a rewarded ad is shown only once, and the
        // dismiss callback then loads the next one.
        rewardedAd = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                rewardedListener?.onAdClosed()
                loadRewardedAd()
            }
        }
        // This lambda runs only when the reward is earned. Closing the ad early reaches
        // onAdDismissedFullScreenContent alone.
        ad.show(requireActivity()) {
            action?.onResult(true)
            rewardedListener?.onRewardResult(requestCode)
        }
    }
}
