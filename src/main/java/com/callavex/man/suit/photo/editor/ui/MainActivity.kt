/*
 * Fragments reach this activity by casting and keep the editing session's two bitmaps here,
 * reading and replacing them through the getters and setters until onEditingClosed drops both.
 * openLogin turns a sign-in account into a server uid through the posts server's login call, saves
 * the resulting User and reports the new state through userUpdated. openUserUploads shows a sheet
 * for a saved image and, after a successful post, records the path and sets uploadUpdated.
 * onPathsReady forwards a picked photo to the selection tab's static callback.
 */
package com.callavex.man.suit.photo.editor.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.widget.Button
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import app.api.PostsApi
import app.imageutil.AppUtils
import app.viewmodels.GalleryViewModel
import app.viewmodels.HomeViewModel
import com.callavex.man.suit.photo.editor.R
import com.callavex.man.suit.photo.editor.models.User
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import signin.SignInStandIn
import tabs.SelectionFragment
import java.io.File

/** Hosts the screens and holds the bitmaps of the current editing session. */
class MainActivity : AppCompatActivity() {
    private var editedBitmap: Bitmap? = null
    private var eraserBitmap: Bitmap? = null
    /**
     * The upload sheet shown last; each openUserUploads call replaces it.
     */
    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Path of the image last uploaded, set only after the server call succeeded.
     */
    var uploadPostImage: String? = null
    private val homeViewModel: HomeViewModel by viewModels()
    private val galleryViewModel: GalleryViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    /** The edited image, or a mutable copy of it when [copy] is set. */
    fun getEditedBitmap(copy: Boolean): Bitmap? {
        val bitmap = editedBitmap
        // A copy is a mutable ARGB_8888 bitmap that callers can draw on without changing the
        // session's image; an invalid bitmap comes back as it is, even when a copy was asked for.
        return if (copy && AppUtils.isBitmapValid(bitmap)) bitmap!!.copy(Bitmap.Config.ARGB_8888, true) else bitmap
    }

    fun setEditedBitmap(bitmap: Bitmap?) {
        editedBitmap = bitmap
    }

    fun getEraserBitmap(): Bitmap? = eraserBitmap

    fun setEraserBitmap(bitmap: Bitmap?) {
        eraserBitmap = bitmap
    }

    /** Drops the editing session's bitmaps. */
    fun onEditingClosed() {
        editedBitmap = null
        eraserBitmap = null
    }

    /**
     * Leaving for home ends the session the same way closing the editor does.
     */
    fun onReturnToHome() = onEditingClosed()

    fun openHome() {
        val host = supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        // Keeps the home entry and drops every screen above it; if home is not on the back stack,
        // nothing is popped.
        host.navController.popBackStack(R.id.homeFragment, false)
    }

    /** Signs in through the sign-in service, registers the user with the posts server and saves them. */
    fun openLogin() {
        SignInStandIn.signIn(this) { account ->
            lifecycleScope.launch {
                // The network call runs on IO, and any failure, including a reply without uid,
                // becomes null.
                val uid = withContext(Dispatchers.IO) {
                    runCatching {
                        val body = JSONObject().put("social_id", account.id).put("full_name", account.displayName)
                        JSONObject(PostsApi.post(this@MainActivity, "login", body)).getString("uid")
                    }.getOrNull()
                }
                // Without a server uid nothing is saved and the login state stays unchanged.
                if (uid == null) {
                    AppUtils.showToast(this@MainActivity, getString(R.string.something_went_wrong))
                    return@launch
                }
                // The server's uid is stored together with the sign-in account's id, name and
                // photo.
                AppUtils.saveUser(User(uid, account.id, account.displayName, account.photoUrl))
                refreshUserStatus()
            }
        }
    }

    fun refreshUserStatus() {
        // True only when a saved user can be loaded; LiveData.setValue must run on the main
        // thread.
        homeViewModel.userUpdated.value = AppUtils.loadUser() != null
    }

    /** Offers to upload the image at [path] as a post of the signed-in user. */
    fun openUserUploads(path: String?) {
        // Both a signed-in user and a non-empty path are needed, otherwise no sheet opens.
        val user = AppUtils.loadUser() ?: return
        if (path.isNullOrEmpty()) return
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(R.layout.sheet_upload)
        // decodeFile returns null for an unreadable file, which leaves the preview empty.
        dialog.findViewById<ImageView>(R.id.imageViewUpload)?.setImageBitmap(BitmapFactory.decodeFile(path))
        dialog.findViewById<Button>(R.id.buttonUpload)?.setOnClickListener { button ->
            button.isEnabled = false
            lifecycleScope.launch {
                val uploaded = withContext(Dispatchers.IO) {
                    runCatching {
                        // The whole file is read into memory and Base64-encoded without line
                        // breaks; any read or network failure counts as not uploaded.
                        val body = JSONObject().put("user_id", user.uid)
                            .put("image", Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP))
                            .put("image_app_url", getString(R.string.app_link))
                        PostsApi.post(this@MainActivity, "posts", body)
                    }.isSuccess
                }
                button.isEnabled = true
                if (uploaded) {
                    // These change only after a successful post; the sheet itself stays open.
                    uploadPostImage = path
                    galleryViewModel.uploadUpdated.value = true
                } else {
                    AppUtils.showToast(this@MainActivity, getString(R.string.something_went_wrong))
                }
            }
        }
        bottomSheetDialog = dialog
        dialog.show()
    }

    companion object {
        /** The picked photos, after the interstitial: the first one goes to the selection tab's callback. */
        @JvmStatic
        fun onPathsReady(activity: MainActivity, paths: ArrayList<String>) {
            // Only the first path is forwarded, and nothing happens when the list is empty, the
            // activity is finishing or no callback is set.
            if (paths.isNotEmpty() && !activity.isFinishing) SelectionFragment.filePathCallback?.onFilePathSelected(paths[0])
        }
    }
}
