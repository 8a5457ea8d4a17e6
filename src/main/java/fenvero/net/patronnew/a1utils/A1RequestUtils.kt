/*
 * Collects a server request's parameters, runs it on a background coroutine and reports either
 * parsed JSON or an error through two listener interfaces. Callers register listeners, call
 * setRequiredParams and addParam, then launchRequest. The background step sends fJSON's text, or
 * fPaymentJSON when it is non-empty, through A1JSONUtils.getJsonFromUrl. The raw reply then passes
 * through processRawData, processJson and checkForServerError in turn. All state lives in mutable
 * fields, so listeners and parameters must be set before launching.
 */
package fenvero.net.patronnew.a1utils

import fenvero.net.patronnew.a1classes.A1Application
import fenvero.net.patronnew.a1classes.A1AsyncCoroutine

import android.content.Context

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.UnsupportedEncodingException

import org.json.JSONObject

/**
 *  A class to help with server requests. Used to set up a JSONObject before checking errors etc
 */
class A1RequestUtils {

    private var fContext: Context? = null

    private var fErrorMessage = ""
    private var fErrorCode = ""

    private var fUrl = ""
    private var fCircuit = ""
    private var fPaymentMethod = ""
    private var fPaymentJSON = ""

    /**
     * Filled by addParam and never cleared here, so reusing an instance resends the earlier keys.
     */
    private var fJSON = JSONObject()

    private var fTimeOut = 0

    private var fGlobalApp = A1Application()

    private var fErrorListener: RequestError? = null
    private var fJsonListener: RequestJSONComplete? = null

    init {
        fCircuit = ""
        fPaymentMethod = ""
        fPaymentJSON = ""
    }

    interface RequestError {
        fun onRequestError(error: String, errorCode: String)
    }

    interface RequestJSONComplete {
        fun onRequestJSONComplete(jsonRoot: JSONObject)
    }

    /**
     * Leaving paymentJSON empty makes the request body the text of the addParam entries.
     */
    fun setRequiredParams(context: Context?, url: String, paymentMethod: String = "", paymentJSON: String = "", circuit: String) {
        fContext = context
        fUrl = url
        fPaymentMethod = paymentMethod
        fPaymentJSON   = paymentJSON
        fCircuit = circuit
    }

    fun launchRequest() {

        // An empty url reports the error at once on the calling thread, with an empty code and no
        // background work.
        if (fUrl == "") {
            triggerError("No url found", "")
        } else {

            object : A1AsyncCoroutine<String, String>() {
                override fun doInBackground(vararg params: String): String {

                    val strJSON = fJSON.toString()
                    // A non-empty paymentJSON replaces the addParam body entirely, though fJSON is
                    // still passed as the last argument.
                    val strOut = if (fPaymentJSON.isNotEmpty()) fPaymentJSON else strJSON
                    return A1JSONUtils().getJsonFromUrl(fContext, fUrl, strOut, fPaymentMethod, fCircuit, fJSON)
                }

                override fun onPostExecute() {
                    // Assumes the background step produced a non-null string.
                    processRawData(result!!)
                    super.onPostExecute()
                }
            }.execute()
        }
    }

    private fun triggerError(error: String, errorCode: String) {

        fErrorListener?.onRequestError(error, errorCode)

    }

    private fun processRawData(raw: String) {

        // A non-empty fErrorMessage is reported in preference to the response.
        if (fErrorMessage == "") {

            if (raw == "") {
                triggerError("Empty json returned", "")

                return
            }

            processJson(raw)

        } else {
            triggerError(fErrorMessage, "")
        }
    }

    private fun processJson(raw: String) {

        var raw = raw

        try {
            // If the charset lookup fails, the exception is recorded to Crashlytics and the
            // uncleaned text is parsed.
            raw = A1JSONUtils().cleanJson(raw.toByteArray(charset("ISO-8859-1")).toString(charset("ISO-8859-1")))
        } catch (e: UnsupportedEncodingException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        val jsonRoot = A1JSONUtils().getRootJson(raw)

        if (jsonRoot == null) {
            triggerError("Cannot parse json","")
        } else {

            if (!checkForServerError(jsonRoot)) {
                fJsonListener?.onRequestJSONComplete(jsonRoot)
            } else {
                triggerError(fErrorMessage, fErrorCode)
            }
        }
    }

    /**
     * Returns true only when the tagAdmitOne object holds a tagAttributesNode object with a
     * non-empty errorCode. For example, a code "E12" is stored in fErrorCode and sent to the error
     * listener; missing nodes or "" count as success.
     */
    private fun checkForServerError(json: JSONObject): Boolean {

        var errorCode = ""

        val admitOne = json.optJSONObject(A1JSONUtils().tagAdmitOne)
        if (admitOne != null) {
            val attrs = admitOne.optJSONObject(A1JSONUtils().tagAttributesNode)
            if (attrs != null) {
                if ((attrs.optString("errorCode", "")) != null)
                    errorCode = attrs.optString("errorCode", "")
            }
            if (errorCode.isNotEmpty()) {
                fErrorCode = errorCode
                return true
            }
        }

        return false
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one.
     */
    fun setOnRequestError(listener: RequestError) {

        fErrorListener = listener
    }

    fun setOnRequestJSONComplete(listener: RequestJSONComplete) {

        fJsonListener = listener
    }

    // Add a parameter to the json list
    fun <T> addParam(key: String, value: T) {

        // Putting an existing key again overwrites its earlier value.
        fJSON.put(key, value)
    }
}
