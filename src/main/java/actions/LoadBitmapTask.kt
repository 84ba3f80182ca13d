package actions

import com.callavex.man.suit.photo.editor.R
import com.callavex.man.suit.photo.editor.ui.editing.mains.InitialFragment
import kotlinx.coroutines.CoroutineScope

/** Main thread, when the auto eraser got no image: closes the dialog and says so. */
class LoadBitmapTask(val fragment: InitialFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.loadingDialog?.dismiss()
        if (fragment.isAdded) fragment.showMessage(fragment.getString(R.string.something_went_wrong))
    }
}
