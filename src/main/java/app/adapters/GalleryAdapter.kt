/*
 * Each cell loads one saved image path with Glide and reports taps by adapter position to
 * OnGalleryItemListener: the image for a preview, the upload icon for an upload. setImageList
 * swaps the backing list without any notify call, so the caller must refresh the adapter itself.
 */
package app.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.imageutil.AppUtils
import app.listeners.OnGalleryItemListener
import com.callavex.man.suit.photo.editor.R

/** Grid of the images saved by the app: a tap previews, the upload icon uploads. */
class GalleryAdapter(
    private val activity: Activity,
    private var imageList: ArrayList<String>,
    private val listener: OnGalleryItemListener,
) : RecyclerView.Adapter<GalleryAdapter.GalleryHolder>() {

    class GalleryHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageViewGallery)
        val uploadView: ImageView = view.findViewById(R.id.imageViewUpload)
    }

    fun setImageList(list: ArrayList<String>) {
        imageList = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        GalleryHolder(activity.layoutInflater.inflate(R.layout.item_gallery, parent, false))

    override fun getItemCount() = imageList.size

    override fun onBindViewHolder(holder: GalleryHolder, position: Int) {
        AppUtils.loadImage(activity, imageList[position], holder.imageView, R.drawable.ic_post_placeholder)
        // The position is read when the tap happens, not when the cell is bound, so the listener
        // gets the current index even after items have moved.
        holder.imageView.setOnClickListener { listener.onPreviewClick(holder.bindingAdapterPosition) }
        holder.uploadView.setOnClickListener { listener.onUploadClick(holder.bindingAdapterPosition) }
    }
}
