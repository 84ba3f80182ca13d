/*
 * Holds one of the signed-in user's posts, built from a server JSON object.
 */
package com.callavex.man.suit.photo.editor.models

import org.json.JSONObject

/** A post of the signed-in user. */
data class MyPostModel(
    val postId: String?,
    val userId: String?,
    val imageUrl: String?,
    val imageAppUrl: String?,
    val likes: Int
) {
    companion object {
        /**
         * Missing keys give empty strings and 0 likes rather than an exception.
         */
        fun fromJson(json: JSONObject) = MyPostModel(
            json.optString("post_id"), json.optString("user_id"), json.optString("image_url"),
            json.optString("image_app_url"), json.optInt("likes")
        )
    }
}
