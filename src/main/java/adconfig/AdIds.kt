/*
 * Fixed unit names passed to the ads library by the banner, interstitial and rewarded loaders.
 */
package adconfig

/** Ad unit ids. */
object AdIds {
    const val pickerAdPrimary = "picker-primary"
    const val pickerAdSecondary = "picker-secondary"
    const val interstitial = "interstitial"
    const val rewarded = "rewarded"
    const val banner = "banner"
}
