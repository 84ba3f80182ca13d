package ads

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import callbacks.AdRewardCallback

/** Hands the end of a full-screen ad on: dismissed -> true, failed to show -> false. */
class FullScreenAdCallback(private val callback: AdRewardCallback) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        callback.onResult(true)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        callback.onResult(false)
    }
}
