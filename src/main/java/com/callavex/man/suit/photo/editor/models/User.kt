/*
 * Converts a user to and from JSON under the keys uid, social_id, full_name and user_image.
 */
package com.callavex.man.suit.photo.editor.models

import org.json.JSONObject

data class User(val uid: String?, val socialId: String?, val fullName: String?, val userImage: String?) {
    fun toJson(): JSONObject = JSONObject()
        .put("uid", uid).put("social_id", socialId).put("full_name", fullName).put("user_image", userImage)

    companion object {
        // An empty or missing user_image becomes null, while the other missing fields stay empty
        // strings.
        fun fromJson(json: JSONObject) = User(
            json.optString("uid"), json.optString("social_id"),
            json.optString("full_name"), json.optString("user_image").ifEmpty { null }
        )
    }
}
