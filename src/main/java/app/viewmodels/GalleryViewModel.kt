package app.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class GalleryViewModel : ViewModel() {
    /** Posted after an image has been uploaded as a post. */
    val uploadUpdated = MutableLiveData<Boolean>()
}
