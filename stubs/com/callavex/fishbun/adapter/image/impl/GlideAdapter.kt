// Stand-in for FishBun's Glide thumbnail loader (FishBun is not served): the system picker shows its own thumbnails.
package com.callavex.fishbun.adapter.image.impl

/** Chooses Glide as the picker's image loader; the stand-in's picker has no thumbnails of its own to load. */
class GlideAdapter
