package app.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class HomeViewModel : ViewModel() {
    /** Posted with whether a user is signed in, whenever the login state may have changed. */
    val userUpdated = MutableLiveData<Boolean>()

    /** The paths last removed from the saved-image gallery. */
    val galleryChanged = MutableLiveData<ArrayList<String>>()

    fun notifyGalleryChanged(removedPaths: ArrayList<String>) {
        galleryChanged.value = removedPaths
    }
}
