/*
 * Shows the signed-in user's profile and a grid of the images saved in the app's pictures folder,
 * with preview, upload, share and delete actions. refreshProfileUi is the central refresh. It runs
 * when the view is created and whenever HomeViewModel.userUpdated or
 * GalleryViewModel.uploadUpdated emit. It redraws the login state, reloads the gallery through
 * loadGallery and, for a user with a social id, launches a fetch of that user's uploads.
 * galleryList is shared by loadGallery, the adapter callbacks and the preview dialog, so every
 * position they receive is read against its current contents. An upload started while logged out
 * is parked in selectedImagePath and awaitingLoginImage and resumed by the userUpdated observer.
 */
package app.profile

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.callavex.man.suit.photo.editor.R
import com.callavex.man.suit.photo.editor.ui.MainActivity
import app.adapters.GalleryAdapter
import app.base.BaseFragment
import app.imageutil.AppUtils
import app.imageutil.NameComparator
import app.listeners.OnGalleryItemListener
import app.databinding.FragmentProfileBinding
import app.viewmodels.GalleryViewModel
import app.viewmodels.HomeViewModel
import kotlinx.coroutines.launch
import java.io.File
import java.util.ConcurrentModificationException

class ProfileFragment : BaseFragment() {

    /**
     * Assigned in onCreateView and dereferenced with !! everywhere, so refreshProfileUi must not
     * be called before the view exists; loadGallery would only print the resulting exception.
     */
    var binding: FragmentProfileBinding? = null
    /**
     * Obtained with activityViewModels, so the same instance is shared with the hosting activity
     * and its other fragments; notifyGalleryChanged on it is how deletions made here are
     * announced.
     */
    val profileViewModel: HomeViewModel by activityViewModels()
    /**
     * Path chosen for upload. It stays set across the login flow and is cleared only by the
     * userUpdated observer, once it has handled a non-empty path.
     */
    var selectedImagePath: String? = null
    var awaitingLoginImage = false
    var galleryAdapter: GalleryAdapter? = null
    /**
     * File paths in NameComparator order. loadGallery replaces this field with a fresh list on
     * every call, and the adapter listener and dialog read the field, not a captured copy.
     */
    var galleryList: ArrayList<String> = arrayListOf()
    val galleryViewModel: GalleryViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_profile, container, false)
        // Binds to the view just inflated, so binding!!.root is that same view.
        binding = FragmentProfileBinding.bind(view)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppUtils.logAnalyticsEvent("ProfilePage")
        AppUtils.playAnimatedDrawable(
            requireActivity(),
            binding!!.imageViewNoImage,
            R.drawable.anim_no_image_found
        )


        profileViewModel.userUpdated.observe(viewLifecycleOwner) { isLoggedIn ->

            refreshProfileUi()

            // If an upload was waiting for login, continue it once the user is logged in
            if (awaitingLoginImage && isLoggedIn) {
                // Only a non-empty path clears the two flags. If the path is null or empty,
                // awaitingLoginImage stays true and a later login event will check again.
                val pendingPath = selectedImagePath
                if (!pendingPath.isNullOrEmpty()) {
                    // The user is re-read from storage. If it is still null, the upload is
                    // skipped, but the pending path and flag are cleared all the same.
                    val user = AppUtils.loadUser()
                    if (user != null) {
                        (requireActivity() as? MainActivity)?.openUserUploads(selectedImagePath)
                    }
                    selectedImagePath = null
                    awaitingLoginImage = false
                }
            }
        }


        // Observe gallery changes: close the bottom sheet and refresh the profile
        galleryViewModel.uploadUpdated.observe(viewLifecycleOwner) {
            (requireActivity() as? MainActivity)?.bottomSheetDialog?.dismiss()
            refreshProfileUi()
        }

        // Fills the screen immediately instead of waiting for either observer to fire.
        refreshProfileUi()

        // Login/Logout button click
        binding!!.linearLoginButton.setOnClickListener {
            // The stored user decides the button's role. With no user it opens login; otherwise it
            // asks to confirm logout and wipes local data only on confirmation.
            val user = AppUtils.loadUser()
            if (user == null) {
                (requireActivity() as? MainActivity)?.openLogin()
            } else {
                AppUtils.showTwoButtonLogoutDialog(requireActivity()) { clearAllAppData() }
            }
        }
    }

    /**
     * Deletes the saved images and clears stored preferences before asking the activity to refresh
     * its user status and open Home. This order means the activity sees the cleared state. Any
     * exception, including one from navigation, is only logged.
     */
    private fun clearAllAppData() {
        try {
            AppUtils.deleteAllSavedImages(requireActivity())
            SharedPrefs.clearAll(requireActivity())

            // Update UI and navigate to Home
            (requireActivity() as? MainActivity)?.apply {
                refreshUserStatus()
                openHome()
            }

        } catch (e: Exception) {
            Log.e("LogoutCleanup", "Error clearing data: ${e.message}", e)
        }
    }


    @SuppressLint("NotifyDataSetChanged")
    fun loadGallery() {
        try {
            // Load the images from the app's pictures folder
            val pictures = AppUtils.getAppPicturesFolder(requireActivity())
            galleryList = AppUtils.listImageFiles(pictures)

            // Set before the empty check, so an empty folder shows formatCount(0).
            binding!!.textViewPhotos.text = AppUtils.formatCount(galleryList.size)

            if (galleryList.isNotEmpty()) {
                // Copies into an array so sortWith can sort in place. If the copy fails, null
                // leads to an empty galleryList below.
                val sortedGalleryList: Array<String>? = try {
                    galleryList.toTypedArray()
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                // The sorted array is wrapped in a new ArrayList, so galleryList is a different
                // object from the list the adapter was first built with; the else branch below
                // passes it in through setImageList.
                galleryList = if (!sortedGalleryList.isNullOrEmpty()) {
                    try {
                        sortedGalleryList.sortWith(NameComparator())
                    } catch (e: java.util.ConcurrentModificationException) {
                        e.printStackTrace()
                    }
                    ArrayList(sortedGalleryList.toList())
                } else {
                    ArrayList()
                }

                if (galleryList.isEmpty()) return

                binding!!.recyclerView.visibility = VISIBLE
                binding!!.linearNoDataFound.visibility = GONE

                // The adapter is created only on the first non-empty load. Later loads reuse it,
                // so the listener object and the RecyclerView setup are made once.
                if (galleryAdapter == null) {
                    galleryAdapter = GalleryAdapter(requireActivity(), galleryList, object : OnGalleryItemListener {
                        override fun onPreviewClick(position: Int) {
                            if (!isAdded) return
                            // Stale positions are tolerated. For example, with 3 paths and
                            // position 3, the adapter is told to redraw and no dialog opens.
                            if (position < 0) return

                            if (galleryList.isEmpty()) {
                                AppUtils.showToast(requireActivity(), getString(R.string.something_went_wrong))
                                return
                            }

                            if (position >= galleryList.size) {
                                galleryAdapter?.notifyDataSetChanged()
                                return
                            }

                            showGalleryImageDialogs(position)
                        }

                        override fun onUploadClick(position: Int) {
                            try {
                                // Saved before the login check so that, if the user is sent to
                                // login, the userUpdated observer can resume this same upload.
                                selectedImagePath = galleryList[position]
                                val user = AppUtils.loadUser()
                                if (user != null) {
                                    (requireActivity() as? MainActivity)?.openUserUploads(selectedImagePath)
                                } else {
                                    awaitingLoginImage = true
                                    (requireActivity() as? MainActivity)?.openLogin()
                                }
                            } catch (e: Exception) {
                                try {
                                    e.printStackTrace()
                                    AppUtils.showToast(
                                        requireActivity(),
                                        getString(R.string.something_went_wrong)
                                    )
                                } catch (ex: java.util.ConcurrentModificationException) {
                                    ex.printStackTrace()
                                }
                            }
                        }
                    })

                    binding!!.recyclerView.visibility = VISIBLE
                    // Two vertical columns of staggered height.
                    binding!!.recyclerView.layoutManager =
                        StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                    binding!!.recyclerView.adapter = galleryAdapter
                } else {
                    galleryAdapter?.setImageList(galleryList)
                    galleryAdapter?.notifyDataSetChanged()
                }

            } else {
                // No images: show the empty state
                binding!!.linearNoDataFound.setOnClickListener {
                }
                binding!!.recyclerView.visibility = GONE
                binding!!.linearNoDataFound.visibility = VISIBLE
            }
        } catch (e: Exception) {
            // Any failure here, including a missing binding, is only printed; the views keep their
            // previous state.
            e.printStackTrace()
        }
    }

    private fun showGalleryImageDialogs(position: Int) {
        // A new dialog is built for every preview, so the listeners below capture this call's
        // position.
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_gallery_image_view)
        val img = dialog.findViewById<ImageView>(R.id.imageView1)
        try {
            // decodeFile returns null for an unreadable file, which leaves the image empty.
            // OutOfMemoryError on a very large image is caught so the dialog still opens.
            img.setImageBitmap(BitmapFactory.decodeFile(galleryList[position]))
        } catch (throwable: Exception) {
            throwable.printStackTrace()
        } catch (throwable: OutOfMemoryError) {
            throwable.printStackTrace()
        }
        if (!dialog.isShowing) {
            val inset = 50
            val back = ColorDrawable(Color.TRANSPARENT)
            val insetDrawable = InsetDrawable(back, inset)
            // Replaces the background set earlier with a transparent InsetDrawable, leaving a
            // 50-pixel margin on every side of the dialog.
            dialog.window!!.setBackgroundDrawable(insetDrawable)
            dialog.show()
        }
        // Applied after show so the dialog fills the screen width while its height follows the
        // image.
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        dialog.findViewById<View>(R.id.imageViewClose).setOnClickListener { v: View? ->
            dialog.dismiss()
        }

        val shareImage = dialog.findViewById<ImageView>(R.id.img_share)
        val uploadImage = dialog.findViewById<ImageView>(R.id.iv_upload)

        shareImage.setOnClickListener { v: View? ->
            shareApp()
        }

        uploadImage.setOnClickListener { v: View? ->
            try {
                // Same flow as onUploadClick. The dialog is dismissed only if no exception is
                // thrown before it.
                selectedImagePath = galleryList[position]
                val user = AppUtils.loadUser()
                if (user != null) {
                    (requireActivity() as? MainActivity)?.openUserUploads(selectedImagePath)
                } else {
                    awaitingLoginImage = true
                    (requireActivity() as? MainActivity)?.openLogin()
                }
                dialog.dismiss()
            } catch (e: Exception) {
                try {
                    e.printStackTrace()
                    AppUtils.showToast(
                        requireActivity(),
                        getString(R.string.something_went_wrong)
                    )
                } catch (ex: java.util.ConcurrentModificationException) {
                    ex.printStackTrace()
                }
            }
        }

        val delete = dialog.findViewById<ImageView>(R.id.img_delete)

        delete.setOnClickListener { v: View? ->
            val removedGalleryListString= ArrayList<String>()

            val path = File(galleryList[position])
            // The list entry is removed only after the file is actually gone from disk, so the
            // list and the folder stay in step.
            if (path.exists() && path.delete()) {

                try {
                    // removeAt returns the removed path. For example, with [a, b, c] and position
                    // 1, b is recorded, the list becomes [a, c] and the count shows
                    // formatCount(2).
                    removedGalleryListString.add(galleryList.removeAt(position))
                    binding!!.textViewPhotos.text = AppUtils.formatCount(galleryList.size)
                    galleryAdapter?.notifyDataSetChanged()
                } catch (e: ConcurrentModificationException) {
                    e.printStackTrace()
                }

                // Deleting the last image switches to the empty view without reloading the folder.
                if (galleryList.isEmpty()) {
                    binding!!.recyclerView.visibility = GONE
                    binding!!.linearNoDataFound.visibility = VISIBLE
                }

                profileViewModel.notifyGalleryChanged(removedGalleryListString)

            } else {
                // File couldn’t be deleted
                showMessage(getString(R.string.something_went_wrong))
            }
            // Reached in both branches, so the preview closes whether or not the delete succeeded.
            dialog.dismiss()
        }
    }

    fun refreshProfileUi() {
        // Reads the stored user. Everything below, including the gallery reload, runs on every
        // call whether or not the user is logged in.
        val user = AppUtils.loadUser()

        if (user != null) {
            // Logged in state
            binding!!.linearLoginButton.background =
                ContextCompat.getDrawable(requireActivity(), R.drawable.rounded_login_border)
            binding!!.textViewLogin.text = getString(R.string.logout)
            binding!!.textViewLogin.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.black
                )
            )
            binding!!.textViewName.text = user.fullName

            // Show border for logged-in user
            binding!!.imageViewProfile.setBorderWidth(1)

            // Loads the user's image into the profile view, with ic_profile_image passed as both
            // fallback drawables.
            binding?.let {
                AppUtils.loadImage(
                    requireContext(),
                    user.userImage,
                    it.imageViewProfile,
                    R.drawable.ic_profile_image,
                    R.drawable.ic_profile_image
                )
            }

        } else {
            // Logged out state
            binding!!.linearLoginButton.background =
                ContextCompat.getDrawable(requireActivity(), R.drawable.rounded_login)
            binding!!.textViewLogin.text = getString(R.string.login)
            binding!!.textViewLogin.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
            )
            binding!!.textViewName.text = getString(R.string.profile_username)

            binding!!.imageViewProfile.setImageResource(R.drawable.ic_profile_image)
        }

        // Refresh gallery
        loadGallery()

        // Reset the counters
        binding!!.textViewUploads.text = "0"
        // Both counters show 0 until the uploads fetch below changes them.
        binding!!.textViewLikes.text = "0"

        // Fetch user uploads from server in background if user is logged in
        val userModel = AppUtils.loadUser()
        if (userModel != null) {
            // The fetch needs both a non-empty socialId and a uid; uid is asserted non-null with
            // !!.
            if (userModel.socialId.isNullOrEmpty().not()) {

                // When offline, only the fetch is skipped. The profile, gallery and zeroed
                // counters have already been updated above.
                if (AppUtils.isNetworkAvailable(requireActivity()).not())
                {
                    showMessage(getString(R.string.no_internet))
                    return
                }
                val params = hashMapOf(
                    "user_id" to userModel.uid!!
                )
                // Runs in the fragment's lifecycleScope, so the coroutine is cancelled when the
                // fragment is destroyed. UserUploadsFetcher receives the user_id map and this
                // fragment.
                lifecycleScope.launch {
                    UserUploadsFetcher(params, this@ProfileFragment)
                }

            }
        }
    }
    companion object {
        const val PENDING_NONE = 0
    }

}
