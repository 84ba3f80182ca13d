package actions

import callbacks.AdRewardCallback
import com.callavex.man.suit.photo.editor.ui.editing.mains.InitialFragment

/** Hides the loader once the background image has loaded or failed. */
class BackgroundLoadCallback(private val fragment: InitialFragment) : AdRewardCallback {
    override fun onResult(success: Boolean) {
        fragment.hideLoading()
    }
}
