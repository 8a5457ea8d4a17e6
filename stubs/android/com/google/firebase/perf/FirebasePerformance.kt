// Stand-in for Firebase Performance (not served) FirebasePerformance.
package com.google.firebase.perf

import com.google.firebase.perf.metrics.Trace

class FirebasePerformance private constructor() {
    /**
     * Unlike the real flag, lost on restart.
     */
    @Volatile
    var isPerformanceCollectionEnabled = true

    fun newTrace(traceName: String) = Trace(traceName)

    companion object {
        private val instance = FirebasePerformance()

        @JvmStatic
        fun getInstance() = instance
    }
}
