/*
 * Runs the home screen: a title, a header button and a bottom bar of tab buttons above a frame
 * that holds one child fragment at a time. onCreateView binds the layout by hand into a
 * HomeBinding, and every later step reaches the views through binding!!, so it depends on that
 * binding having been built. onViewCreated chooses the first tab from the "from" argument, wires
 * the buttons and subscribes to user, upload and back-stack "from" updates. The initial choice and
 * the upload path both end in selectTab, which restyles the bar, creates the matching child
 * fragment and swaps it into frameLayout. The chosen tab number is kept in selectedTab.
 */
package com.callavex.man.suit.photo.editor.ui.home

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBindings
import com.google.android.material.card.MaterialCardView
import com.callavex.man.suit.photo.editor.R
import com.callavex.man.suit.photo.editor.ui.MainActivity
import databinding.HomeBinding
import callback.FilePathCallback
import tabs.FeedFragment
import tabs.FromArgumentObserver
import tabs.SelectionFragment
import tabs.TabClickListener
import app.imageutil.AppUtils
import app.profile.ProfileFragment
import app.viewmodels.GalleryViewModel
import app.viewmodels.HomeViewModel

class HomeFragment : Fragment() {
    /**
     * Set only in onCreateView after every required view is found; stays null if that method
     * throws.
     */
    var binding: HomeBinding? = null
    /**
     * The child fragment most recently created by selectTab; it is replaced, not reused, on each
     * tab switch.
     */
    var currentFragment: Fragment? = null

    /**
     * Starts at NO_TAB (0) until onViewCreated calls selectTab, then holds the last tab number
     * passed in that was not rejected by the "fromMyPost" check.
     */
    var selectedTab = NO_TAB

    /**
     * Scoped to the activity rather than this fragment, so other fragments that request the same
     * type from the same activity get the same instance and can push updates here.
     */
    val homeViewModel: HomeViewModel by viewModels({requireActivity()})

    val uploadViewModel: GalleryViewModel by viewModels({requireActivity()})

    /**
     * Re-enables the header button once, one second after start; the tick interval equals the
     * total, so onTick carries no work.
     */
    class ButtonEnableTimer(
        val fragment: HomeFragment,
    ) : CountDownTimer(1000, 1000) {
        override fun onFinish() {
            fragment.binding!!.imageViewChangeView.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {}
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        // Binds the layout's views; the id of the first missing one is reported below
        var missingId = R.id.cardViewBottom
        // cardViewBottom and linearBottom must be present for binding to succeed, even though
        // neither is passed into HomeBinding.
        val cardViewBottom = ViewBindings.findChildViewById<MaterialCardView>(view, R.id.cardViewBottom)
        if (cardViewBottom != null) {
            missingId = R.id.frameLayout
            val frameLayout = ViewBindings.findChildViewById<FrameLayout>(view, R.id.frameLayout)
            if (frameLayout != null) {
                missingId = R.id.imageViewChangeView
                val imageViewChangeView =
                    ViewBindings.findChildViewById<ImageView>(view, R.id.imageViewChangeView)
                if (imageViewChangeView != null) {
                    missingId = R.id.imageViewFeed
                    val imageViewFeed = ViewBindings.findChildViewById<ImageView>(view, R.id.imageViewFeed)
                    if (imageViewFeed != null) {
                        missingId = R.id.imageViewProfile
                        val imageViewProfile =
                            ViewBindings.findChildViewById<ImageView>(view, R.id.imageViewProfile)
                        if (imageViewProfile != null) {
                            missingId = R.id.imageViewSelection
                            val imageViewSelection =
                                ViewBindings.findChildViewById<ImageView>(view, R.id.imageViewSelection)
                            if (imageViewSelection != null) {
                                missingId = R.id.linearBottom
                                val linearBottom =
                                    ViewBindings.findChildViewById<LinearLayout>(view, R.id.linearBottom)
                                if (linearBottom != null) {
                                    missingId = R.id.textViewFeed
                                    val textViewFeed =
                                        ViewBindings.findChildViewById<TextView>(view, R.id.textViewFeed)
                                    if (textViewFeed != null) {
                                        missingId = R.id.textViewProfile
                                        val textViewProfile =
                                            ViewBindings.findChildViewById<TextView>(view, R.id.textViewProfile)
                                        if (textViewProfile != null) {
                                            missingId = R.id.textViewSelection
                                            val textViewSelection =
                                                ViewBindings.findChildViewById<TextView>(view, R.id.textViewSelection)
                                            if (textViewSelection != null) {
                                                missingId = R.id.textViewTitle
                                                val textViewTitle =
                                                    ViewBindings.findChildViewById<TextView>(view, R.id.textViewTitle)
                                                if (textViewTitle != null) {
                                                    missingId = R.id.view
                                                    val innerView =
                                                        ViewBindings.findChildViewById<View>(view, R.id.view)
                                                    if (innerView != null) {
                                                        // The cast requires the inflated root of
                                                        // fragment_home to be a ConstraintLayout; any other
                                                        // root type throws ClassCastException here.
                                                        val root = view as ConstraintLayout
                                                        binding =
                                                            HomeBinding(
                                                                root,
                                                                frameLayout,
                                                                imageViewChangeView,
                                                                imageViewFeed,
                                                                imageViewProfile,
                                                                imageViewSelection,
                                                                textViewFeed,
                                                                textViewProfile,
                                                                textViewSelection,
                                                                textViewTitle,
                                                                innerView
                                                            )
                                                        return root
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; for example, if imageViewFeed is absent,
        // missingId was last set to R.id.imageViewFeed and its resource name appears in the
        // message.
        throw NullPointerException(
            "Missing required view with ID: "
                    + view.resources.getResourceName(missingId)
        )
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.logAnalyticsEvent("HomePage")

        // The else belongs to the inner if, so nothing happens unless selectedTab is 3: then a
        // loaded user shows and enables the header button, and no user hides it with GONE, which
        // frees its layout space.
        homeViewModel.userUpdated.observe(
            viewLifecycleOwner,
        ) {
            val user = AppUtils.loadUser()
            if (selectedTab == 3) if (user != null) {
                binding!!.imageViewChangeView.setEnabled(true)
                binding!!.imageViewChangeView.setVisibility(View.VISIBLE)
            } else binding!!.imageViewChangeView.setVisibility(View.GONE)
        }

        uploadViewModel.uploadUpdated.observe(
            viewLifecycleOwner,
        ) {
            // Opens the feed tab for a pending upload
            val mainActivity = requireActivity() as? MainActivity
            // uploadPostImage is cleared before switching, so a later emission with no new image
            // leaves the current tab alone; the bundle has no "from" key, so selectTab skips its
            // return-to-home step.
            mainActivity?.let {
                if (!it.uploadPostImage.isNullOrEmpty()) {
                    it.uploadPostImage = null
                    selectTab(2, bundleOf("type" to "typeUpload"))
                }
            }
        }

        binding!!.imageViewChangeView.isEnabled = true
        // The icon reflects the stored feed layout: grid mode shows the linear-view icon,
        // otherwise the staggered-view icon.
        binding!!.imageViewChangeView.setImageResource(if (AppUtils.isFeedViewGrid()) R.drawable.ic_linear_view else R.drawable.ic_staggered_view)
        // from stays empty when there are no arguments, no "from" key or an empty value.
        var from = ""
        if (arguments != null) {
            from = if (arguments?.getString("from") != null && arguments?.getString("from")?.isNotEmpty() == true) {
                arguments?.getString("from")!!
            } else ""
        }
        // SetCurrentTab
        selectTab(if (from == "fromFinal") 3 else 1, null)
        binding!!.imageViewSelection.setOnClickListener(
            TabClickListener(
                this,
                0
            )
        )
        binding!!.imageViewFeed.setOnClickListener(
            TabClickListener(
                this,
                1
            )
        )
        binding!!.imageViewProfile.setOnClickListener(
            TabClickListener(
                this,
                2
            )
        )
        binding!!.imageViewChangeView.setOnClickListener(
            TabClickListener(
                this,
                3
            )
        )
        // Strings written under "from" into the saved state of the current back-stack entry are
        // delivered to FromArgumentObserver only while this view's lifecycle is active.
        findNavController().let { navController ->
            navController.currentBackStackEntry?.savedStateHandle?.getLiveData<String>("from")?.observe(
                viewLifecycleOwner, FromArgumentObserver(this)
            )
        }
    }

    fun selectTab(tab: Int, bundle: Bundle?) {
        // A bundle with a non-empty "from" first triggers onReturnToHome on the activity, with any
        // exception only printed. For example, "fromFinal" continues to the tab switch, while
        // "fromMyPost" returns early and leaves selectedTab and the shown child unchanged.
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("from"))) {
            try {
                (requireActivity() as? MainActivity)?.onReturnToHome()
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            if (bundle.getString("from")?.contentEquals("fromMyPost") == true) {
                return
            }
        }
        // Stored before the view changes, so observers reading selectedTab see the new tab even if
        // the transaction below fails.
        selectedTab = tab
        when (tab) {
            // Tab 1 shows SelectionFragment and hides both the header button and the extra view;
            // its text and icon are styled as selected.
            1 -> {
                binding!!.imageViewChangeView.visibility = View.INVISIBLE
                binding!!.view.visibility = View.INVISIBLE
                binding!!.imageViewSelection.setImageResource(R.drawable.ic_selection_selected)
                binding!!.textViewSelection.setTextColor(ContextCompat.getColor(requireContext(), R.color.pink))
                binding!!.textViewFeed.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.button_fill_dark_grey)
                )
                binding!!.textViewProfile.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.button_fill_dark_grey)
                )
                binding!!.imageViewFeed.setImageResource(R.drawable.ic_feed)
                binding!!.imageViewProfile.setImageResource(R.drawable.ic_profile)
                binding!!.textViewTitle.text = getString(R.string.home_title_suit)
                currentFragment = SelectionFragment()
                // The callback is assigned on SelectionFragment's class rather than on the new
                // instance, so it points at this HomeFragment until another call to selectTab(1)
                // replaces it.
                SelectionFragment.filePathCallback = object : FilePathCallback {
                    override fun onFilePathSelected(filePath: String?) {
                        val filePathBundle = bundleOf("filePath" to filePath)
                        // launchWhenResumed holds the navigation until this fragment is resumed,
                        // and the check inside navigates only while HomeFragment is still the
                        // current destination; any exception is swallowed.
                        lifecycleScope.launchWhenResumed {
                            try {
                                navigateToInitialIfCurrent(this@HomeFragment, this@HomeFragment, filePathBundle)
                            } catch (e: Exception) {
                                // Do Nothing
                            }
                        }
                    }
                }
            }
            // Tab 2 shows FeedFragment, and the header button becomes an enabled layout toggle
            // whose icon follows the stored grid setting.
            2 -> {
                binding!!.imageViewChangeView.visibility = View.VISIBLE
                binding!!.imageViewChangeView.isEnabled = true
                binding!!.view.visibility = View.INVISIBLE
                binding!!.imageViewChangeView.setImageResource(if (AppUtils.isFeedViewGrid()) R.drawable.ic_linear_view else R.drawable.ic_staggered_view)
                binding!!.imageViewSelection.setImageResource(R.drawable.ic_selection)
                binding!!.textViewSelection.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.button_fill_dark_grey)
                )
                binding!!.textViewFeed.setTextColor(ContextCompat.getColor(requireContext(), R.color.pink))
                binding!!.textViewProfile.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.button_fill_dark_grey)
                )
                binding!!.imageViewFeed.setImageResource(R.drawable.ic_feed_selected)
                binding!!.imageViewProfile.setImageResource(R.drawable.ic_profile)
                binding!!.textViewTitle.text = getString(R.string.feed_title_suit)
                currentFragment = FeedFragment()
            }
            else -> {
                binding!!.view.visibility = View.VISIBLE
                binding!!.imageViewChangeView.isEnabled = true
                binding!!.imageViewChangeView.setImageResource(R.drawable.ic_settings)
                binding!!.imageViewChangeView.visibility = if (AppUtils.loadUser() != null) View.VISIBLE else View.INVISIBLE
                binding!!.imageViewSelection.setImageResource(R.drawable.ic_selection)
                binding!!.imageViewFeed.setImageResource(R.drawable.ic_feed)
                binding!!.textViewSelection.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.button_fill_dark_grey)
                )
                binding!!.textViewFeed.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.button_fill_dark_grey)
                )
                binding!!.textViewProfile.setTextColor(ContextCompat.getColor(requireContext(), R.color.pink))
                binding!!.imageViewProfile.setImageResource(R.drawable.ic_profile_selected)
                binding!!.textViewTitle.text = getString(R.string.my_profile)
                currentFragment = ProfileFragment()
            }
        }
        // A null bundle is replaced by an empty one, so the child always has non-null arguments.
        currentFragment?.arguments = bundle ?: Bundle()
        try {
            // Each switch replaces the frame's content and adds an entry named after the child's
            // class to the child back stack. commitAllowingStateLoss lets it commit even after
            // state is saved, at the risk of the change not being restored, and any exception
            // leaves the previous child in place.
            val ft = childFragmentManager.beginTransaction()
            currentFragment?.let{
                ft.replace(R.id.frameLayout, it)
            }
            ft.addToBackStack(currentFragment?.javaClass?.name)
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            // Ignore this
        }
    }

    companion object {
        /**
         * Initial value of selectedTab; 0 matches none of the tab-1 or tab-2 branches in
         * selectTab.
         */
        const val NO_TAB = 0

        @JvmStatic
        fun navigateToInitialIfCurrent(fragment: HomeFragment, navigationFragment: HomeFragment, bundle: Bundle?) {
            // The current destination's class name is read from a fragment destination or, failing
            // that, a dialog destination; any other destination type gives null and no navigation.
            val controller = navigationFragment.findNavController()
            val currentDestination = controller.currentDestination
            val currentDestinationClassName =
                (currentDestination as? FragmentNavigator.Destination)
                    ?.className ?: (controller.currentDestination as? DialogFragmentNavigator.Destination)
                    ?.className
            // Navigating only from HomeFragment matters because the action id belongs to that
            // destination, and NavController throws IllegalArgumentException when the current
            // destination cannot resolve an action.
            if (HomeFragment::class.java.name == currentDestinationClassName) {
                controller.navigate(
                    R.id.action_homeFragment_to_initialFragment,
                    bundle,
                )
            }
        }
    }
}
