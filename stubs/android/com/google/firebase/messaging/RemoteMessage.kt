// Stand-in for Firebase Cloud Messaging (not run here) RemoteMessage, built from a push's extras: "gcm.n.title" and
// "gcm.n.body" make its notification; the other keys are its data.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(bundle: Bundle) {
    val notification: Notification? =
        if (bundle.containsKey(TITLE) || bundle.containsKey(BODY)) Notification(bundle.getString(TITLE), bundle.getString(BODY)) else null
    val data: Map<String, String> =
        bundle.keySet().filter { it != TITLE && it != BODY }.associateWith { bundle.getString(it).orEmpty() }

    class Notification(val title: String?, val body: String?)

    private companion object {
        const val TITLE = "gcm.n.title"
        const val BODY = "gcm.n.body"
    }
}
