/*
 * Writes one value into the app's shared preferences, choosing the editor call from a type string
 * and applying the change asynchronously.
 */
package prefs

import com.callavex.man.suit.photo.editor.ApplicationClass

object PreferenceStore {
    /** Writes [value] under [key] into the app's preferences as the given type. */
    @JvmStatic
    fun putValue(type: String, key: String, value: Any) {
        // Without a preferences object the write is dropped silently.
        val editor = ApplicationClass.preferences?.edit() ?: return
        when (type) {
            "type_int" -> editor.putInt(key, value as Int)
            "type_boolean" -> editor.putBoolean(key, value as Boolean)
            "type_string" -> editor.putString(key, value as String)
            else -> throw IllegalArgumentException("Unknown preference type: $type")
        }
        editor.apply()
    }
}
