package fenvero.net.patronnew.a1classes

import fenvero.net.patronnew.database.AppExecutors

import java.util.concurrent.Executors

/**
 * doInBackground runs on a background thread and may be started from any thread. Its result is
 * stored before onPostExecute is posted to the main thread.
 */
abstract class A1AsyncCoroutine<Params, Result> {

    @Volatile var result: Result? = null

    abstract fun doInBackground(vararg params: Params): Result

    open fun onPostExecute() {}

    fun execute(vararg params: Params) {
        backgroundExecutor.execute {
            result = doInBackground(*params)
            AppExecutors.getInstance().mainThread().execute { onPostExecute() }
        }
    }

    companion object {
        private val backgroundExecutor = Executors.newCachedThreadPool()
    }
}
