// Stand-in for the Google Mobile Ads SDK (needs Play services): an ad loads; shown, it closes at once; a rewarded one grants its reward.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdError(val code: Int, val message: String)

open class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

private val mainHandler = Handler(Looper.getMainLooper())

/** Shared by both full-screen ad kinds: shown, it reports itself shown and dismissed on the next main-loop turn. */
abstract class FullScreenAd(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    protected fun present(onShown: () -> Unit) {
        mainHandler.post {
            fullScreenContentCallback?.onAdShowedFullScreenContent()
            onShown()
            fullScreenContentCallback?.onAdDismissedFullScreenContent()
        }
    }
}

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
}

class InterstitialAd private constructor(adUnitId: String) : FullScreenAd(adUnitId) {
    fun show(activity: Activity) = present {}

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AdLoadCallback<InterstitialAd>) {
            mainHandler.post { callback.onAdLoaded(InterstitialAd(adUnitId)) }
        }
    }
}

class RewardItem(val type: String, val amount: Int)

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: RewardItem)
}

class RewardedAd private constructor(adUnitId: String) : FullScreenAd(adUnitId) {
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) = present {
        listener.onUserEarnedReward(RewardItem("reward", 1))
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AdLoadCallback<RewardedAd>) {
            mainHandler.post { callback.onAdLoaded(RewardedAd(adUnitId)) }
        }
    }
}

/** A banner: a plain grey strip that says it is an ad. */
class AdView(context: Context) : TextView(context) {
    var adUnitId: String = ""

    fun loadAd(request: AdRequest) {
        text = "Ad"
        gravity = Gravity.CENTER
        setBackgroundColor(Color.LTGRAY)
        minHeight = (50 * resources.displayMetrics.density).toInt()
    }
}
