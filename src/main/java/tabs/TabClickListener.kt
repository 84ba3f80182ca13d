/*
 * Routes a click by its index: the three bottom tabs select a tab one number higher in
 * HomeFragment, any other index runs the change-view action for the tab now shown.
 */
package tabs

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import app.imageutil.AppUtils
import com.callavex.man.suit.photo.editor.R
import com.callavex.man.suit.photo.editor.ui.home.HomeFragment

/**
 * Home's bottom tabs (index 0 selection, 1 feed, 2 profile) and the header's change-view button
 * (index 3): grid/linear on the feed tab, this app's system settings on the profile tab.
 */
class TabClickListener(val fragment: HomeFragment, val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0, 1, 2 -> fragment.selectTab(index + 1, null)
            else -> onChangeView()
        }
    }

    private fun onChangeView() {
        val binding = fragment.binding ?: return
        // Disabled before HomeFragment.ButtonEnableTimer starts, so a tap in between runs nothing.
        binding.imageViewChangeView.isEnabled = false
        HomeFragment.ButtonEnableTimer(fragment).start()
        // selectedTab uses the numbers passed to selectTab: 2 is the feed, 3 the profile; on any
        // other tab the tap only disables the button and starts the timer.
        when (fragment.selectedTab) {
            2 -> {
                // The icon then shows the layout a next tap would switch to.
                val grid = !AppUtils.isFeedViewGrid()
                AppUtils.setFeedViewGrid(grid)
                binding.imageViewChangeView.setImageResource(
                    if (grid) R.drawable.ic_linear_view else R.drawable.ic_staggered_view
                )
                (fragment.currentFragment as? FeedFragment)?.reload()
            }
            3 -> try {
                val context = fragment.requireContext()
                context.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", context.packageName, null))
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
