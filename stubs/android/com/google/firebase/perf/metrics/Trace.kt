// Stand-in for Firebase Performance (not served) Trace: times nothing.
package com.google.firebase.perf.metrics

class Trace internal constructor(val name: String) {
    fun start() {}

    fun stop() {}
}
