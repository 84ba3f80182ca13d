package actions

import com.callavex.man.suit.photo.editor.ui.editing.mains.InitialFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fills the suit and background lists from src/main/assets (each thumb list aligned with its full
 * list by file name), then loads the selected suit and, if one was chosen, the background.
 */
class SuitSwitchCoroutine(val fragment: InitialFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val assets = fragment.requireContext().assets
        val lists = withContext(Dispatchers.IO) {
            listOf("suits/thumb", "suits/main", "backgrounds/thumb", "backgrounds/main").map { dir ->
                assets.list(dir).orEmpty().sorted().map { "file:///android_asset/$dir/$it" }
            }
        }
        listOf(fragment.suitThumbPaths, fragment.suitMainPaths, fragment.backgroundThumbPaths, fragment.backgroundPaths)
            .forEachIndexed { i, list -> list.clear(); list.addAll(lists[i]) }
        fragment.loadSuitAt(fragment.selectedSuitIndex)
        if (fragment.selectedBackgroundIndex >= 0) fragment.loadBackgroundAt(fragment.selectedBackgroundIndex)
    }
}
