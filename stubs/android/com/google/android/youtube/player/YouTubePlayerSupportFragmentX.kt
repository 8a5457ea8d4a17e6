// Stand-in for the YouTube Android Player API fragment (not served). There is no YouTube service here, so it
// shows a plain view and reports an initialization failure (SERVICE_MISSING) on the main thread.
package com.google.android.youtube.player

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class YouTubePlayerSupportFragmentX : Fragment(), YouTubePlayer.Provider {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        View(inflater.context)

    override fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) {
        Handler(Looper.getMainLooper()).post {
            listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING)
        }
    }
}
