package fenvero.net.patronnew

import fenvero.net.patronnew.a1utils.NotificationUtils

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Every received message becomes a notification for the chosen cinema.
 */
class A1MessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        NotificationUtils().createRemoteNotification(message, this)
    }
}
