package app.profile

import android.content.Context
import com.callavex.man.suit.photo.editor.ApplicationClass

object SharedPrefs {
    /** Clears everything the app keeps in preferences: the user, suit unlocks and counters. */
    @JvmStatic
    fun clearAll(context: Context) {
        context.getSharedPreferences(ApplicationClass.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
