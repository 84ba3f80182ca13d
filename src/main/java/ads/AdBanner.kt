package ads

import android.app.Activity
import android.view.ViewGroup
import adconfig.AdIds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

object AdBanner {
    /** Puts a banner ad into [container], replacing what it held. */
    @JvmStatic
    fun loadBanner(activity: Activity, container: ViewGroup) {
        val adView = AdView(activity)
        adView.adUnitId = AdIds.banner
        container.removeAllViews()
        container.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }
}
