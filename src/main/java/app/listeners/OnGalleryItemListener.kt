/*
 * Receives the position of a gallery item whose preview or upload is chosen.
 */
package app.listeners

interface OnGalleryItemListener {
    fun onPreviewClick(position: Int)
    fun onUploadClick(position: Int)
}
