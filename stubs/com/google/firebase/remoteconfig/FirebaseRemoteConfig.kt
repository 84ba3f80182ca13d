// Stand-in for Firebase Remote Config (needs google-services setup): serves the defaults the app sets.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfig private constructor() {
    private val values = HashMap<String, String>()

    fun setDefaultsAsync(defaults: Map<String, Any>) {
        defaults.forEach { (key, value) -> values[key] = value.toString() }
    }

    fun getString(key: String): String = values[key] ?: ""

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
