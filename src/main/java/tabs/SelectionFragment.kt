/*
 * Lets the user pick one photo with FishBun, turns its content URI into a file path and, when the
 * host is MainActivity, hands the paths to AppUtils.showInterstitialAd inside a PathListCallback.
 */
package tabs

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.base.PathListCallback
import app.imageutil.AppUtils
import callback.FilePathCallback
import com.callavex.fishbun.FishBun
import com.callavex.man.suit.photo.editor.R
import com.callavex.man.suit.photo.editor.ui.MainActivity

/**
 * The selection tab: one photo from the picker, then (after an interstitial) MainActivity hands
 * its path to [filePathCallback].
 */
class SelectionFragment : Fragment() {

    /**
     * Registered as a property initializer, since registerForActivityResult must run before the
     * fragment is started.
     */
    private val pickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val uris = result.data?.getParcelableArrayListExtra<Uri>("intent_path")
            // A cancelled picker or an empty list does nothing.
            if (result.resultCode == Activity.RESULT_OK && !uris.isNullOrEmpty()) onPicked(uris)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_selection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.buttonPickPhoto).setOnClickListener {
            // Minimum and maximum of one: exactly one photo.
            FishBun.with(this)
                .setMaxCount(1)
                .setMinCount(1)
                .setAllViewTitle(getString(R.string.gallery))
                .startAlbumWithActivityResultCallback(pickerLauncher)
        }
    }

    private fun onPicked(uris: ArrayList<Uri>) {
        val activity = activity as? MainActivity ?: return
        // URIs that AppUtils cannot turn into a path are dropped; when none is left the user is
        // asked to pick again.
        val paths = ArrayList(uris.mapNotNull { AppUtils.getRealPathFromUri(activity, it) })
        if (paths.isEmpty()) {
            AppUtils.showToast(activity, getString(R.string.invalid_image_select_again))
            return
        }
        AppUtils.showInterstitialAd(activity, PathListCallback(activity, paths))
    }

    companion object {
        /**
         * Held in the companion, so it outlives this fragment and is shared by every instance.
         */
        var filePathCallback: FilePathCallback? = null
    }
}
