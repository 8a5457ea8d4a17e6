// Stand-in for Firebase Performance (not served) FirebasePerfUrlConnection: hands back the same connection.
package com.google.firebase.perf.network

object FirebasePerfUrlConnection {
    @JvmStatic
    fun instrument(connection: Any) = connection
}
