package com.callavex.man.suit.photo.editor.models

import org.json.JSONObject

/** A post of any user, as the feed lists it. */
data class AllPostModel(
    val postId: String?,
    val userId: String?,
    val imageUrl: String?,
    val imageAppUrl: String?,
    val likes: Int
) {
    companion object {
        fun fromJson(json: JSONObject) = AllPostModel(
            json.optString("post_id"), json.optString("user_id"), json.optString("image_url"),
            json.optString("image_app_url"), json.optInt("likes")
        )
    }
}
