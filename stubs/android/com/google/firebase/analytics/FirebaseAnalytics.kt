// Stand-in for Firebase Analytics (not run here): records the events logged while collection is enabled.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import java.util.Collections

class FirebaseAnalytics private constructor() {
    val events: MutableList<Pair<String, Bundle?>> = Collections.synchronizedList(ArrayList())
    @Volatile
    var collectionEnabled = true
        private set

    fun logEvent(name: String, params: Bundle?) {
        if (collectionEnabled) events.add(name to params)
    }

    /**
     * The flag lives only in memory here; the real setting persists across app restarts.
     */
    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    object Param {
        const val CURRENCY = "currency"
        const val VALUE = "value"
    }

    object Event {
        const val PURCHASE = "purchase"
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
