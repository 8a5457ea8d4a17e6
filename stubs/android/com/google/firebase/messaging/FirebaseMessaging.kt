// Stand-in for Firebase Cloud Messaging (not run here) FirebaseMessaging: records the topics subscribed to.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Collections

class FirebaseMessaging private constructor() {
    val topics: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())
    @Volatile
    var isAutoInitEnabled = true

    /**
     * Returns an already finished task; the real one waits on the server.
     */
    fun subscribeToTopic(topic: String): Task<Void?> {
        topics.add(topic)
        return Tasks.forResult(null)
    }

    fun unsubscribeFromTopic(topic: String): Task<Void?> {
        topics.remove(topic)
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
