// Stand-in for Firebase Crashlytics (not served): records the exceptions reported.
package com.google.firebase.crashlytics

import java.util.Collections

class FirebaseCrashlytics private constructor() {
    val exceptions: MutableList<Throwable> = Collections.synchronizedList(ArrayList())
    @Volatile
    var collectionEnabled = true
        private set

    fun recordException(throwable: Throwable) {
        exceptions.add(throwable)
    }

    /**
     * Held in memory only; the real setting persists across launches.
     */
    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
