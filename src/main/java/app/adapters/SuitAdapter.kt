/*
 * Thumbnails are bound from a path list with Glide. A tap stores the adapter position before
 * calling Callback.onImageSelect, so the callback can already read selectedPosition. The lock
 * overlay depends on both the mode and AppUtils.isSuitAvailable.
 */
package app.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.imageutil.AppUtils
import com.callavex.man.suit.photo.editor.R

/**
 * Horizontal thumbnails of suits or backgrounds. In suit mode (7, InitialFragment's SUIT_MODE) a
 * suit that AppUtils.isSuitAvailable says is locked shows a lock mark.
 */
class SuitAdapter(
    private val activity: Activity,
    private val paths: List<String>,
    private val mode: Int,
    private val callback: Callback
) : RecyclerView.Adapter<SuitAdapter.Holder>() {

    interface Callback {
        fun onImageSelect(position: Int)
    }

    /** The last tapped position, set before the callback runs. */
    var selectedPosition: Int? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val thumb: ImageView = view.findViewById(R.id.imageViewThumb)
        val lock: ImageView = view.findViewById(R.id.imageViewLock)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.item_suit, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        AppUtils.loadImage(activity, paths[position], holder.thumb, R.drawable.no_image_available)
        // For example, in mode 7 positions 0 to 2 never show the lock, and position 3 shows it
        // until the suitUnlocked_3 preference is true. No other mode ever shows the lock.
        holder.lock.visibility = if (mode == 7 && !AppUtils.isSuitAvailable(position)) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            val index = holder.bindingAdapterPosition
            // NO_POSITION comes when the item was removed before the tap was handled, and such
            // taps are ignored.
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            selectedPosition = index
            callback.onImageSelect(index)
        }
    }

    override fun getItemCount() = paths.size
}
