package fenvero.net.patronnew.database

import android.os.Handler
import android.os.Looper

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * diskIO runs every task on one background thread, in the order posted. mainThread always posts to
 * the main looper, even from the main thread.
 */
class AppExecutors private constructor() {

    private val diskIO: Executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val mainThread = Executor { mainHandler.post(it) }

    fun diskIO(): Executor = diskIO

    fun mainThread(): Executor = mainThread

    private object Holder { val instance = AppExecutors() }

    companion object {
        @JvmStatic
        fun getInstance(): AppExecutors = Holder.instance
    }
}
