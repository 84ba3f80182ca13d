package tabs

import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.callavex.man.suit.photo.editor.R
import com.callavex.man.suit.photo.editor.ui.home.HomeFragment

/**
 * Watches "from" in the home entry's saved state: "fromFinal" opens the profile tab (the saved
 * image is in its gallery), any other value the selection tab. The value is consumed (set to "")
 * so a recreated home view does not switch again.
 */
class FromArgumentObserver(val fragment: HomeFragment) : Observer<String> {
    override fun onChanged(value: String?) {
        if (value.isNullOrEmpty()) return
        fragment.selectTab(if (value == "fromFinal") 3 else 1, bundleOf("from" to value))
        try {
            fragment.findNavController().getBackStackEntry(R.id.homeFragment).savedStateHandle.set("from", "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
