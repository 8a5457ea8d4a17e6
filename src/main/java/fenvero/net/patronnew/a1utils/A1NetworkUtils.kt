package fenvero.net.patronnew.a1utils

import android.content.Context
import android.net.ConnectivityManager

import java.util.Locale

/**
 *  Class to double check our network connection
 */
class A1NetworkUtils {

    /**
     *  Check the current network connection status
     */
    fun isNetworkAvailable(context: Context): Boolean {

        var isAvailable = false

        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)

        if (connectivityManager is ConnectivityManager) {
            // No active network counts as not connected.
            isAvailable = connectivityManager.activeNetworkInfo?.isConnected ?: false
        }

        return isAvailable


    }

    /**
     *  Build our final url address
     */
    fun checkUrl(url: String, replaceUrl: String, toLower: Boolean): String {

        var fullUrl = url

        if (url.isNotBlank() && url.contains("")) {
            fullUrl = url.replace("", replaceUrl)
        }
        if (!fullUrl.startsWith("http")) {
            fullUrl = "http://$fullUrl"  // If we don't have the full url, then we just add the http header
        }
        if (toLower) {
            // Lowercasing uses the device locale, so the result can depend on the language
            // setting.
            fullUrl = fullUrl.lowercase(Locale.getDefault())
        }

        return fullUrl  //return final url
    }

    //Singleton extension to companion object
    companion object {
        /**
         * One shared instance, created lazily on first access.
         */
        val instance: A1NetworkUtils by lazy { Holder.instance }
    }

    //Singleton
    private object Holder {
        val instance = A1NetworkUtils()
    }
}
