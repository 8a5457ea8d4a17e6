/*
 * Runs the payment step of checkout: it loads the user, ticket types and charges from the local
 * database, then builds an encrypted order request and sends it to the payment server through a
 * WebView. navigateToPaymentPage is the entry point to the payment page. It first has the seat
 * string built, then, on the main thread, sets up the WebView and posts the data to the redirect
 * URL. The WebView client handles the first request itself, sending the POST with custom headers
 * and capturing the PHPSESSID cookie, which later loads on the payment host reuse. Each link the
 * page follows is checked with checkPaymentStatus, and the activity also records when the whole
 * app goes to the background.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1Enums.ItemType
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1objects.A1Charge
import fenvero.net.patronnew.a1objects.A1TicketType
import fenvero.net.patronnew.a1objects.A1User
import fenvero.net.patronnew.a1strings.A1RequestStrings
import fenvero.net.patronnew.a1utils.A1EncryptionUtils
import fenvero.net.patronnew.a1utils.A1JSONUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.firebase.perf.network.FirebasePerfUrlConnection

import java.io.BufferedInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.UUID

import kotlinx.android.synthetic.main.activity_checkoutpayment.*

class CheckoutPaymentActivity : A1Activity(), LifecycleObserver {

    // Set to true by onAppBackgrounded when the whole process stops; nothing in this class sets it
    // back to false.
    var isReturningFromBackground: Boolean = false
    // This list and charges are filled on the disk thread in onCreate and read later by
    // navigateToPaymentPage to build the post arguments; they stay empty until that load finishes.
    private var ticketTypes = ArrayList<A1TicketType>()
    private var charges = ArrayList<A1Charge>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a chosen event and performance this screen cannot build an order, so the else
        // branch restarts the app from InitialLoadingActivity.
        if (chosenEventInitialized() && chosenPerformanceInitialized()) {
            setContentView(R.layout.activity_checkoutpayment)

            // Registers with the process lifecycle, not the activity's own, so ON_STOP arrives
            // only when the whole app leaves the foreground.
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)

            // The !! makes a missing "paymentMethod" extra throw; an empty value, or an order with
            // an empty booking handle, leads to onBackPressed.
            paymentMethod = intent?.getStringExtra("paymentMethod")!!
            if (currentOrder!!.bookingHandle.isEmpty() || paymentMethod.isEmpty()) {
                onBackPressed()
            }

            CookieManager.getInstance().setAcceptCookie(true)

            // Collects each ticket item code once and skips other item types. For example, ticket
            // items with codes A, A and B give [A, B], so the database lookup gets no duplicates.
            val itemCodes = ArrayList<String>()
            for (item in orderItems) {
                if (item.itemType == ItemType.Ticket.id && !itemCodes.contains(item.itemCode)) {
                    itemCodes.add(item.itemCode)
                }
            }

            // The database reads run on the disk executor, and the toolbar and progress view are
            // then set up back on the main thread, since view work must run there. If no user is
            // stored, an empty A1User is used.
            AppExecutors.getInstance().diskIO().execute {
                currentUser = PatronDatabaseUtils().getUser(this) ?: A1User()
                ticketTypes = PatronDatabaseUtils().getTicketTypesByCodes(this, itemCodes)
                charges = PatronDatabaseUtils().getCharges(this)

                AppExecutors.getInstance().mainThread().execute {
                    strings["app_enteryourdetails"]?.let {
                        loadToolBar(it, ContextCompat.getDrawable(this, A1Utils().getPageNumberDrawable(this, chosenCircuit!!, chosenCinema!!, chosenPerformance, showTerms)))
                    }
                    A1Utils().setupProgressView(this, findViewById(R.id.progressBar), chosenCircuit!!, chosenCinema!!, chosenPerformance, showTerms)
                }
            }
        } else {
            Log.e("EVENTERROR", "Reloading application")
            val intent = Intent(this, InitialLoadingActivity::class.java)
            // NEW_TASK together with CLEAR_TASK drops this activity and the rest of the back
            // stack, so loading starts from a fresh task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }

    fun navigateToPaymentPage() {
        // Shows the loading view, then goes on only if an order and a circuit are set; the rest
        // runs in the seat-string callback, on the main thread.
        if (chosenEventInitialized() && chosenPerformanceInitialized()) {
            strings["app_securepayment"]?.let {
                showLoadingView(it)
            }

            currentOrder?.let { tempCurrentOrder ->
                chosenCircuit?.let { tempCurrentCircuit ->
                    A1Utils().createSeatString(this, chosenPerformance, tempCurrentOrder, tempCurrentCircuit, strings, true, object: A1Utils.SeatStringInterface {
                        override fun onSeatStringCreated(seatString: String) {
                            AppExecutors.getInstance().mainThread().execute {
                                // A new request ID and timestamp are made on each call. The same
                                // values are used in the encryption and in the ID and TIMESTAMP
                                // headers, so the two match.
                                val requestUID = UUID.randomUUID().toString()
                                // loadedURL and session are captured by the WebView client below
                                // and shared between its callbacks; loadedURL marks whether the
                                // first request has already been handled.
                                var loadedURL = ""
                                val currentDateTime = A1Utils().getCurrentDateTimeStr()
                                val redirectURL = A1RequestStrings().redirectURL(this@CheckoutPaymentActivity)

                                var session = ""

                                // If no order, cinema or circuit is set, an empty string is
                                // encrypted in place of the arguments.
                                val postArgs = currentOrder?.let { tempCurrentOrder ->
                                    if (chosenCinema != null && chosenCircuit != null) {
                                        A1JSONUtils().generatePostArgs(chosenCinema!!, tempCurrentOrder, orderItems, currentUser, chosenPerformance, ticketTypes, "", -1.0, charges, chosenCircuit!!, seatString)
                                    } else {
                                        null
                                    }
                                }
                                        ?: ""

                                val encryptedJSON = A1EncryptionUtils().encryptArguments(postArgs, getString(R.string.circuitCode), requestUID, currentDateTime)
                                // The encrypted text has its web-unsafe characters replaced and is
                                // sent as the single form field "args".
                                val postData = String.format(Locale.getDefault(), "args=%s", A1Utils().replaceWebSafeCharacters(encryptedJSON))

                                // Old cookies are removed so that a previous session does not
                                // carry over, and third-party cookies are allowed for a1webview.
                                CookieManager.getInstance().removeAllCookies(null)
                                CookieManager.getInstance().setAcceptThirdPartyCookies(a1webview, true)

                                a1webview.settings.javaScriptEnabled = true
                                a1webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE
                                a1webview.settings.javaScriptCanOpenWindowsAutomatically = true
                                a1webview.settings.loadWithOverviewMode = true
                                a1webview.settings.setSupportZoom(true)
                                a1webview.settings.builtInZoomControls = true

                                // Remote debugging of the WebView is on only when the debugMode
                                // string resource is exactly "true".
                                WebView.setWebContentsDebuggingEnabled(getString(R.string.debugMode) == "true")

                                a1webview.webViewClient = object : WebViewClient() {
                                    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                                        // Only the first request is intercepted. It sets loadedURL
                                        // to the redirect URL, so every later request goes to the
                                        // default WebView handling.
                                        if (loadedURL.isEmpty()) {
                                            Log.e("URL Loaded", loadedURL)
                                            Log.e("URL Loading", redirectURL)

                                            loadedURL = redirectURL
                                        } else {
                                            return super.shouldInterceptRequest(view, request)
                                        }

                                        // The first request is rebuilt as a POST to the redirect
                                        // URL with the same postData body, whatever the WebView
                                        // itself asked for. The connection is wrapped by Firebase
                                        // Performance so that it is timed.
                                        val url = URL(redirectURL)
                                        val httpClient = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
                                        httpClient.requestMethod = "POST"
                                        httpClient.doOutput = true

                                        // request headers
                                        httpClient.setRequestProperty("ID", requestUID)
                                        httpClient.setRequestProperty("TIMESTAMP", currentDateTime)
                                        httpClient.setRequestProperty("CIRCUITCODE", chosenCircuit?.circuitCode)
                                        httpClient.setRequestProperty("VERSION", A1RequestStrings().fmVersion.toString())
                                        // The app version and platform headers are fixed values,
                                        // and PAYMENTMETHOD carries the extra read in onCreate.
                                        httpClient.setRequestProperty("APPVERSION", "6.0.0")
                                        httpClient.setRequestProperty("PLATFORM", "2")
                                        httpClient.setRequestProperty("PAYMENTMETHOD", paymentMethod)

                                        // On the first call session is still empty, so no Cookie
                                        // header is sent; session is set only by the response
                                        // handling below.
                                        if (session.isNotEmpty()) {
                                            httpClient.setRequestProperty("Cookie", "PHPSESSID=$session")
                                        }

                                        val inputStream = try {
                                            val outputStream = DataOutputStream(httpClient.outputStream)
                                            outputStream.writeBytes(postData)
                                            outputStream.flush()
                                            outputStream.close()

                                            BufferedInputStream(httpClient.inputStream)
                                        } catch (e: IOException) {
                                            // The POST failed or the server answered an error
                                            // status, so the payment cannot go on. The error
                                            // dialog is shown on the main thread.
                                            AppExecutors.getInstance().mainThread().execute {
                                                showPaymentError("", "")
                                            }
                                            // A response with a null stream gives the WebView an
                                            // empty page for this request.
                                            return WebResourceResponse("text/html", "UTF-8", null)
                                        }

                                        val responseContentType = httpClient.contentType
                                        val contentEncoding = httpClient.contentEncoding

                                        // Takes the first Set-Cookie value that contains
                                        // PHPSESSID. For "PHPSESSID=abc123; path=/", splitting on
                                        // ";" gives "PHPSESSID=abc123", and splitting on "=" gives
                                        // "abc123". Later matches are ignored once session is set.
                                        val sessionIDCookie = httpClient.headerFields["Set-Cookie"]
                                        sessionIDCookie?.let {
                                            for (cookie in it) {
                                                if (cookie.contains("PHPSESSID") && session.isEmpty()) {
                                                    val cookieBits = cookie.split(";")
                                                    val cookieValueBits = cookieBits[0].split("=")
                                                    session = cookieValueBits[1]
                                                }
                                            }
                                        }

                                        removeLoadingView()
                                        // The server's response body is handed to the WebView as
                                        // the page for that first request.
                                        return WebResourceResponse("text/html", "UTF-8", inputStream)
                                    }

                                    // Pages on the payment host, and no other host, get the
                                    // captured session cookie. This keeps later default loads in
                                    // the same server session as the hand-built POST.
                                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                                        //Set cookie on first load
                                        if (session.isNotEmpty()) {
                                            if (url != null && Uri.parse(url).host == returnURLToCheck()) {
                                                CookieManager.getInstance().setCookie(url, "PHPSESSID=$session")
                                            }
                                        }
                                    }

                                    // A URL containing "loaded=1" hides the loading view, and any
                                    // URL off the payment host is logged before the status check.
                                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                                        if (url != null) {
                                            if (url.contains("loaded=1")){
                                                removeLoadingView()
                                            }

                                            if (!url.contains(returnURLToCheck())) {
                                                Log.e("URL", url)
                                            }
                                        }

                                        //Check status on every page load
                                        var shouldLoadURL = false

                                        currentOrder?.let { tempCurrentOrder ->
                                            if (chosenCinema != null && chosenCircuit != null) {
                                                A1Utils().checkPaymentStatus(url, true, this@CheckoutPaymentActivity, chosenCinema!!, tempCurrentOrder, null, chosenPerformance, object : A1Utils.CheckPaymentStatusInterface {
                                                    override fun onSuccess() {
                                                        shouldLoadURL = if (url != null) {
                                                            view?.loadUrl(url)
                                                            true
                                                        } else {
                                                            false
                                                        }
                                                    }

                                                    override fun onFailure() {
                                                        shouldLoadURL = false
                                                    }
                                                }, chosenEvent, chosenCircuit!!, strings)
                                            }
                                        }
                                        return shouldLoadURL
                                    }

                                    override fun onPageFinished(view: WebView?, url: String?) {
                                    }
                                }

                                // The load is queued on the view, so it starts after the settings
                                // and client above are in place. postUrl sends postData as a POST
                                // body, and the client's first interception answers it with the
                                // response to its own request.
                                a1webview.post {
                                    a1webview.postUrl(redirectURL, postData.toByteArray())
                                }
                            }
                        }
                    })
                }
            }
        }
    }

    // The payment host: only pages on this host get the session cookie, and URLs that do not
    // contain it are logged.
    internal fun returnURLToCheck(): String {
        // The test host is used when debugMode is "true", and the other host otherwise.
        return if (getString(R.string.debugMode) == "true") {
            "mobileapi.ticketco-test.example"
        } else {
            "mobileapi.ticketco.example"
        }
    }

    // Called on the process-wide ON_STOP, that is, when no activity of the app is visible any
    // longer.
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        isReturningFromBackground = true
    }
}
