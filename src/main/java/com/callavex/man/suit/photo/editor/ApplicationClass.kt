/*
 * Sets up process-wide state at start: a static handle to the application, its private preferences
 * under PREFS_NAME, and Remote Config defaults that apply until fetched values exist.
 */
package com.callavex.man.suit.photo.editor

import android.app.Application
import android.content.SharedPreferences
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class ApplicationClass : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(
            mapOf("auto_erase_working" to "true", "auto_erase_ad_count" to "3")
        )
    }

    companion object {
        const val PREFS_NAME = "suit_editor_prefs"

        /**
         * Stays null until onCreate has run.
         */
        @JvmStatic
        var preferences: SharedPreferences? = null

        lateinit var instance: ApplicationClass
    }
}
