/*
 * Fetches circuit data from the server as a chain of requests: circuit info, then application
 * strings, then, when there is no listener, the cinema's schedule. Each step starts the next one
 * from its success callback, and an error in any step ends the chain. Without a listener, a
 * callback writes the shared volatile result field as success or retry. fetchDataFromServer spins
 * until that happens and returns the value as a WorkManager result. With a listener, the chain
 * stops after the strings step and reports to the listener instead.
 */
package fenvero.net.patronnew.a1utils

import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Circuit
import fenvero.net.patronnew.a1strings.A1ArgStrings
import fenvero.net.patronnew.a1strings.A1RequestStrings
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.content.Context
import android.util.Log

import androidx.work.ListenableWorker.Result

import org.json.JSONObject

import java.util.Locale

class A1DataUtils {
    /**
     * Callbacks for the listener path; on success, type is "getStrings" and the circuit is the one
     * parsed from the server.
     */
    interface DataFetchLoadInterface {
        fun dataFetchPassed(type: String, circuit : A1Circuit)
        fun dataFetchFailed(error : String, errorCode : String, type: String)
    }

    /**
     * Receives the outcome of loadSchedule when a listener is passed; without one, the outcome
     * goes to result.
     */
    interface ServerFetchLoadScheduleInterface {
        fun serverLoadScheduleSuccess()
        fun serverLoadScheduleFailed(error : String, errorCode : String)
    }

    /**
     * Lets the wait message log only once per fetch.
     */
    private var loggedWait : Boolean = false
    /**
     * Volatile so the spinning thread sees writes made from callback threads; null means no step
     * has finished the chain yet.
     */
    @Volatile internal var result : Result? = null

    /**
     * Without a listener, this blocks the calling thread until some callback sets result. With a
     * listener, it returns at once and the outcome goes to the listener.
     */
    fun fetchDataFromServer(context: Context, circuit: String, cinema: A1Cinema?, dataFetchLoadInterface : DataFetchLoadInterface?): Result {
        loggedWait = false
        getCircuitInfo(context, cinema, circuit, dataFetchLoadInterface)
        // With a listener, the returned success only means the requests were started, not that
        // they passed.
        return if (dataFetchLoadInterface == null) dataLoadingFinished() else Result.success()
    }


    /**
     * Loops with no sleep and never returns if no callback sets result.
     */
    private fun dataLoadingFinished() : Result {
        while (result == null) {
            // Busy-wait until one of the request callbacks sets the result
            if (!loggedWait) {
                Log.e("DATAFETCH", "Waiting for update on result, result is currently null")
                loggedWait = true
            }
        }
        // The loop exits only once result is non-null, and nothing here sets it back to null.
        return result!!
    }

    private fun getCircuitInfo(context: Context, cinema: A1Cinema?, circuit: String, dataFetchLoadInterface : DataFetchLoadInterface?) {
        val utils = A1RequestUtils()
        utils.setRequiredParams(context, A1RequestStrings().getRequestURL(context), "", "", circuit)
        utils.addParam(A1ArgStrings().argsFunction, A1RequestStrings().requestCircuit)
        // With a listener, errors go to dataFetchFailed. Without one, they log and set retry,
        // which ends the wait in dataLoadingFinished.
        utils.setOnRequestError(object : A1RequestUtils.RequestError {
            override fun onRequestError(error: String, errorCode: String) {
                if (dataFetchLoadInterface != null) {
                    dataFetchLoadInterface.dataFetchFailed(error, errorCode, "circuitInfo")
                } else {
                    val errorMessage = String.format(Locale.getDefault(), "%s, %s", errorCode, error)
                    Log.e("DATAFETCH", errorMessage)
                    result = Result.retry()
                }
            }
        })
        utils.setOnRequestJSONComplete(object : A1RequestUtils.RequestJSONComplete {
            override fun onRequestJSONComplete(jsonRoot: JSONObject) {
                // Parses the circuit from the response; the strings step runs next on both paths.
                val loadedCircuit = A1JSONUtils().getCircuitInfo(jsonRoot, context)
                getApplicationStrings(context, cinema, loadedCircuit, dataFetchLoadInterface)
            }
        })
        utils.launchRequest()
    }

    internal fun getApplicationStrings(context: Context, cinema: A1Cinema?, circuit : A1Circuit, dataFetchLoadInterface : DataFetchLoadInterface?) {
        //Threadit
        AppExecutors.getInstance().diskIO().execute {
            // Holds the timestamp saved after the last successful strings load.
            val stringSettings = PatronDatabaseUtils().getStringSettings(context, "appStringsModified")
            val utils = A1RequestUtils()
            // This request uses the cinema's circuit code, or an empty code when cinema is null.
            utils.setRequiredParams(context, A1RequestStrings().getRequestURL(context), "", "", cinema?.circuitCode ?: "")
            utils.addParam(A1ArgStrings().argsFunction, A1RequestStrings().getApplicationStrings)
            // When no stored timestamp is found, the timestamp parameter is left out of the
            // request.
            if (stringSettings != "") {
                utils.addParam("timestamp", stringSettings)
            }
            utils.setOnRequestJSONComplete(object : A1RequestUtils.RequestJSONComplete {
                override fun onRequestJSONComplete(jsonRoot: JSONObject) {
                    val jsonUtils = A1JSONUtils()
                    jsonUtils.loadApplicationStrings(jsonRoot, context, object : A1JSONUtils.StringsLoadedInterface {
                        override fun stringsLoaded() {
                            // The new timestamp is saved before either outcome, so the next fetch
                            // sends it with the strings request.
                            AppExecutors.getInstance().diskIO().execute {
                                PatronDatabaseUtils().addStringSetting(context, "appStringsModified", A1DateUtils().sqlTimestamp())
                                if (dataFetchLoadInterface != null) {
                                    //Success
                                    result = Result.success()
                                    // With a listener the chain stops here and the schedule is not
                                    // loaded; the caller decides what comes next.
                                    dataFetchLoadInterface.dataFetchPassed("getStrings", circuit)
                                } else {
                                    // Without a listener, the schedule step is what sets result
                                    // and ends the wait.
                                    loadSchedule(context, cinema, circuit)
                                }
                            }
                        }
                    })
                }
            })

            // Reports failure the same way as the circuit step, including the type "circuitInfo".
            utils.setOnRequestError(object : A1RequestUtils.RequestError {
                override fun onRequestError(error: String, errorCode: String) {
                    if (dataFetchLoadInterface != null) {
                        dataFetchLoadInterface.dataFetchFailed(error, errorCode, "circuitInfo")
                    } else {
                        val errorMessage = String.format(Locale.getDefault(), "%s, %s", errorCode, error)
                        Log.e("DATAFETCH", errorMessage)
                        result = Result.retry()
                    }
                }
            })
            utils.launchRequest()
        }
    }


    fun loadSchedule(context : Context, cinema: A1Cinema?,
                     circuit : A1Circuit?, serverFetchLoadScheduleInterface : ServerFetchLoadScheduleInterface? = null) {
        // If either circuit or cinema is null, no request is made and no callback runs; without a
        // listener the fetch then ends as a success with nothing to schedule.
        if (circuit != null && cinema != null) {
            A1Utils().refreshSchedule(object : A1RequestUtils.RequestJSONComplete {
                override fun onRequestJSONComplete(jsonRoot: JSONObject) {
                    // Stores the parsed schedule and the last-updated time before reporting
                    // success.
                    A1JSONUtils().getScheduleInfo(jsonRoot, context, cinema, circuit)
                    A1Utils().saveLastUpdated(context)
                    // When a listener is given, result is left untouched.
                    if (serverFetchLoadScheduleInterface == null) {
                        //Success
                        result = Result.success()
                        Log.e("DATAFETCH", "Result success")
                    } else {
                        serverFetchLoadScheduleInterface.serverLoadScheduleSuccess()
                    }
                }
            },
            object : A1RequestUtils.RequestError {
                override fun onRequestError(error: String, errorCode: String) {
                    // Mirrors the success branch: a listener gets the error, otherwise retry ends
                    // the wait.
                    if (serverFetchLoadScheduleInterface != null) {
                        serverFetchLoadScheduleInterface.serverLoadScheduleFailed(error, errorCode)
                    } else {
                        val errorMessage = String.format(Locale.getDefault(), "%s, %s", errorCode, error)
                        Log.e("DATAFETCH", errorMessage)
                        result = Result.retry()
                    }
                }
            },
            context, cinema, circuit, false, null)
        } else if (serverFetchLoadScheduleInterface == null) {
            result = Result.success()
        }
    }
}
