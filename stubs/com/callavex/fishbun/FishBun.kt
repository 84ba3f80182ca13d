// Stand-in for the FishBun image picker (not served): the builder the app calls; PickerActivity hands the picking to the system picker.
package com.callavex.fishbun

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import com.callavex.fishbun.adapter.image.impl.GlideAdapter
import com.callavex.fishbun.ui.PickerActivity

/** Picker options, collected into the intent that starts [PickerActivity]. */
class FishBun private constructor(fragment: Fragment) {
    private val intent = Intent(fragment.requireContext(), PickerActivity::class.java)

    fun setMaxCount(count: Int) = apply { intent.putExtra(PickerActivity.EXTRA_MAX, count) }
    fun setMinCount(count: Int) = apply { intent.putExtra(PickerActivity.EXTRA_MIN, count) }
    fun setActionBarTitle(title: String) = apply { intent.putExtra(PickerActivity.EXTRA_TITLE, title) }
    fun textOnImagesSelectionLimitReached(text: String) = apply { intent.putExtra(PickerActivity.EXTRA_TOO_MANY, text) }
    fun textOnNothingSelected(text: String) = apply { intent.putExtra(PickerActivity.EXTRA_TOO_FEW, text) }

    /** The picker's ad units: kept with the options (the stand-in's picker shows no ads). */
    fun setAdProvider(primary: String, secondary: String) =
        apply { intent.putExtra(PickerActivity.EXTRA_AD_IDS, arrayOf(primary, secondary)) }

    // Options for FishBun's own album screens. The system picker draws its own screens and cannot preselect,
    // so these leave the options as they are.
    fun setImageAdapter(adapter: GlideAdapter) = this
    fun setPickerSpanCount(count: Int) = this
    fun setActionBarColor(color: Int, statusBarColor: Int, isStatusBarLight: Boolean) = this
    fun setActionBarTitleColor(color: Int) = this
    fun setHomeAsUpIndicatorDrawable(drawable: Drawable?) = this
    fun setButtonInAlbumActivity(show: Boolean) = this
    fun hasCameraInPickerPage(show: Boolean) = this
    fun setSelectedImages(uris: ArrayList<Uri>) = this
    fun setReachLimitAutomaticClose(close: Boolean) = this
    fun setAllViewTitle(title: String) = this

    /** Opens the picker; the launcher gets RESULT_OK with "intent_path" (ArrayList<Uri>), or RESULT_CANCELED. */
    fun startAlbumWithActivityResultCallback(launcher: ActivityResultLauncher<Intent>) = launcher.launch(intent)

    companion object {
        @JvmStatic
        fun with(fragment: Fragment) = FishBun(fragment)
    }
}
