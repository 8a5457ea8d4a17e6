/*
 * Runs as a WorkManager job that refreshes app data from the server in the background. It uses the
 * stored circuit and selected cinema, and fetches only once the first-load setting has been
 * stored.
 */
package fenvero.net.patronnew.a1classes

import fenvero.net.patronnew.a1strings.A1SettingStrings
import fenvero.net.patronnew.a1utils.A1DataUtils
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.content.Context
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

class DataFetchWorker(
    val appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {

    override fun doWork(): Result {

        var result: Result = Result.success()

        val circuit = PatronDatabaseUtils().getCircuit(appContext)
        // Is null when no circuit is stored, and is then passed to the fetch as is.
        val selectedCinema = circuit?.let { PatronDatabaseUtils().getSelectedCinema(appContext, it) }

        // If the setting is absent, no fetch happens and the job still reports success.
        if (PatronDatabaseUtils().checkSettingExists(appContext, A1SettingStrings().appFirstLoad)) {
            // The fetch's own Result is returned, so WorkManager applies whatever success, retry
            // or failure it reports.
            result = A1DataUtils().fetchDataFromServer(appContext, "", selectedCinema, null)
            Log.e("DATAFETCH", result.toString())
        }

        return result

    }

}
