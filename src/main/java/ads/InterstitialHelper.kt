/*
 * AppUtils.showInterstitialAd takes and clears the held ad, then calls load so that the next one
 * gets ready.
 */
package ads

import android.app.Activity
import adconfig.AdIds
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/** Holds the one interstitial that is ready to show. */
object InterstitialHelper {
    var interstitialAd: InterstitialAd? = null

    fun load(activity: Activity) {
        // A held ad blocks a second load. A failed load leaves the field null, so the next call
        // tries again.
        if (interstitialAd != null) return
        InterstitialAd.load(activity, AdIds.interstitial, AdRequest.Builder().build(), object : AdLoadCallback<InterstitialAd>() {
            override fun onAdLoaded(ad: InterstitialAd) {
                interstitialAd = ad
            }
        })
    }
}
