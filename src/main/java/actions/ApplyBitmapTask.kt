package actions

import com.callavex.man.suit.photo.editor.ui.editing.mains.InitialFragment
import kotlinx.coroutines.CoroutineScope

/** Main thread, after the auto eraser: closes the dialog and shows the new originalBitmap. */
class ApplyBitmapTask(val fragment: InitialFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.loadingDialog?.dismiss()
        if (fragment.isAdded && fragment.binding != null) fragment.resetZoomView()
    }
}
