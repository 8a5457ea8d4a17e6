/*
 * Turns server responses into stored app data, and builds the form body for a ticket order.
 * getJsonFromUrl sends encrypted args by POST and returns the raw response text. getRootJson
 * parses that text, and the loaders read the admitOne node for circuit, sites, events,
 * performances, tickets, stock items, loyalty cards and strings. Most loaders write to
 * PatronDatabase inside a task on the AppExecutors disk executor, so their callbacks run on that
 * thread after the call has returned. generatePostArgs reads order items and ticket types and
 * packs them into the slash-, comma- and colon-separated strings of the order request.
 */
package fenvero.net.patronnew.a1utils

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1Enums.ItemType
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1classes.A1Application
import fenvero.net.patronnew.a1objects.A1Charge
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Circuit
import fenvero.net.patronnew.a1objects.A1Event
import fenvero.net.patronnew.a1objects.A1LoyaltyCard
import fenvero.net.patronnew.a1objects.A1NewsArticle
import fenvero.net.patronnew.a1objects.A1Order
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1objects.A1Performance
import fenvero.net.patronnew.a1objects.A1SeatType
import fenvero.net.patronnew.a1objects.A1Special
import fenvero.net.patronnew.a1objects.A1StockItem
import fenvero.net.patronnew.a1objects.A1String
import fenvero.net.patronnew.a1objects.A1TicketType
import fenvero.net.patronnew.a1objects.A1User
import fenvero.net.patronnew.a1strings.A1ArgStrings
import fenvero.net.patronnew.a1strings.A1RequestStrings
import fenvero.net.patronnew.activities.BuyTicketsActivity
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabase
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.content.Context
import android.os.Build
import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.network.FirebasePerfUrlConnection

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.UUID

import kotlin.math.abs
import kotlin.math.roundToInt

import org.apache.commons.text.StringEscapeUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Stateless apart from constant key names, so fresh instances are created freely, including inside
 * its own methods (A1JSONUtils().getPerformances, A1JSONUtils().tagDates).
 */
class A1JSONUtils {

    /**
     * Key names looked up in the response JSON. The private ones are read only by the parsers in
     * this class; the public ones can also be read from outside it.
     */
    val tagAdmitOne = "admitOne"
    private val tagSites = "sites"
    private val tagSite = "site"
    val tagCode = "code"
    val tagName = "name"
    val tagShortName = "shortName"
    val tagWebsite = "webSite"
    val tagTelephone = "telephone"
    val tagAddress1 = "address1"
    val tagAddress2 = "address2"
    val tagGeolat = "geolat"
    val tagGeolon = "geolon"
    val tagSiteAlert = "siteAlert"
    val tagTermsOverride = "termsOverride"
    val tagCountryCode = "countryCode"
    val tagCurrencyCode = "currencyCode"
    val tagAccessibleHalls = "accesibleHalls"
    val tagLoyaltyName = "loyaltyName"
    val tagAppPaymentMessage = "appPaymentMessage"
    val tagBookingEnabled = "bookingEnabled"
    val tagInfoOnly = "infoOnly"
    val tagUseBarcodes = "useBarcodes"
    val tagPreferQR = "preferQR"
    val tagEventCinema = "eventCinema"
    val tagUseAltRef = "useAltRef"
    val tagSortShowcase = "sortShowcase"
    val tagEventClassName = "eventClassName"

    val tagFeatureType = "featureType"

    /*
       **************************
       * Event Strings
       **************************
    */

    val tagTitle = "title"
    val tagRating = "rating"
    val tagRunTime = "runTime"
    val tagReleaseDate = "releaseDate"
    val tagPosterExists = "posterExists"
    val tagBannerExists = "bannerExists"
    val tagShowcase = "showCase"
    /**
     * A node under these private keys may hold either one object or an array of objects, and each
     * parser below accepts both shapes.
     */
    private val tagEvents = "events"
    private val tagEvent = "event"
    val tagThreeDeeMessage = "threedee"

    /*
       **************************
       * Circuit Strings
       **************************
    */


    val tagTermsURL = "termsAndCons"
    val tagPrivacyURL = "privacyPolicy"
    val tagTermsCopy = "termsCopy"
    val tagLoyalty = "loyalty"
    val tagLoyaltyTickets = "loyaltyTicketMax"
    val tagLoyaltyLength = "loyaltyNumberLength"
    val tagLoyaltySecLength = "loyaltyNumberSecLength"
    val tagRequireTelephone = "requireTelephone"
    val tagGiftCards = "giftCards"
    val tagMinutesBeforeStart = "minsBeforeStart"
    val tagEventHighlight = "eventHighlight"
    val tagAppAlert = "appAlert"

    /*
       **************************
       * Coming Soon Strings
       **************************
    */

    private val tagComingSoon = "comingSoon"


    val tagMovieIds = "movieids"
    val tagTime = "time"

    /*
       **************************
       * Performance Strings
       **************************
    */

    val tagSoldOut = "soldOut"
    val tagHall = "hall"
    val tagRedirectURL = "redirect"
    private val tagDates = "dates"
    private val tagPerformances = "performances"
    private val tagPerformance = "performance"

    val tagRatingAdvice = "ratingAdvice"
    val tagGenre = "genre"
    val tagDistributor = "distributor"
    val tagDirector = "director"
    val tagProducer = "producer"
    val tagWriter = "writer"
    val tagCast = "cast"
    val tagTrailer = "trailer"
    val tagSynopsis = "synopsis"


    /*
       **************************
       * Ticket Strings
       **************************
    */

    val tagTicketCode = "ticketCode"
    val tagSeatCode = "seatCode"
    val tagSeatDescription = "seatDescription"
    val tagSeatQuantity = "seatQuantity"
    val tagMinQuantity = "minQuantity"
    val tagPrice = "price"
    val tagNeverApplyBookingFee = "neverApplyBookingFee"
    val tagSchemeCodes = "schemeCodes"
    val tagReserved = "reserved"
    val tagBookingFee = "bookingFee"
    val tagBookingFeeCap = "bookingFeeCap"
    val tagBookingFeeAsPercentage = "bookingFeeAsPerc"
    val tagOmitBookingFeeForMembers = "omitBookingFeeForLoyalty"
    val tagMaxTickets = "maxTickets"
    val tagTicketMessage = "ticketMessage"
    private val tagTicket = "ticket"
    private val tagTickets = "tickets"
    val tagResultText = "resultText"
    val tagHandle = "handle"


    /*
       **************************
       * Seat Map Strings
       **************************
    */

    val tagSeatMap = "seatMap"
    val tagPlanCode = "planCode"
    val tagSelectedSeats = "mySeats"
    val tagScreenTop = "screenPositionTop"
    val tagAllowSingles = "allowSingletons"
    val tagAllowSplitSofas = "allowSplitSofas"
    val tagSeatPlan = "plan"
    val tagDescription = "description"
    val tagImage = "image"
    /**
     * Begins with '@', the character that cleanJson looks for when it repairs two string values
     * that are joined without a comma.
     */
    val tagAttributesNode = "@attributes"


    /*
       **************************
       * More Information Strings
       **************************
    */

    val tagMoreInfoText = "moreInfoText"
    val tagMoreInfoURL = "moreInfoUrl"
    val tagPriceCardDescription = "priceCardDescription"
    val tagLinkedPerfLimit = "linkedPerformanceLimit"

    /*
       **************************
       * Book Confirm Strings
       **************************
    */
    val tagUseSubtitled = "linksubtitled"
    val tagPerformanceType = "performanceType"


    /*
       **************************
       * Price Card Strings
       **************************
    */

    val tagPriceCard = "priceCardCode"
    val tagLinkedFeatureType = "linkedFeatureType"

    val tagSpecials = "specials"
    val tagSpecial = "special"
    val tagFilter = "filter"
    val tagSubtitled = "subtitled"


    /*
       **************************
       * Offers, Home Screen Link & Buy Tickets Strings
       **************************
    */
    val tagHomescreenLink = "homeScreenLink"

    /*
       **************************
       * News Items Strings
       **************************
    */
    private val tagNews = "news"
    private val tagNewsArticle = "newsarticle"
    val tagContent = "content"
    val tagTerms = "terms"
    val tagPerTicket = "perTicket"
    val tagArticleDate = "articleDate"
    val tagRatingTerms = "ratingTerms"
    val tagRatingWarning = "ratingWarning"
    val tagArticleGroup = "articleGroup"
    val tagPreviewText = "previewText"

    /*
       **************************
       * Loyalty Card Strings
       **************************
    */
    val tagRequiresValidation = "requiresValidation"
    val tagPromoProvider = "promoProvider"
    val tagShowMarketing = "showMarketing"
    val tagMarketingText = "marketingText"

    /*
       **************************
       * Gift Card Strings
       **************************
    */
    val tagGiftCard = "giftCard"
    val tagStatus = "status"
    val tagBalance = "balance"
    val tagValid = "valid"

    /*
       **************************
       * Stock Items Strings
       **************************
    */

    private val tagStockItems = "stockItems"
    private val tagStockItem = "stockItem"

    /**
     * Returns the response body as one string, with line breaks removed because lines are appended
     * back to back. If one of the caught exceptions occurs, it is recorded in Crashlytics and
     * whatever was read before that point is returned, which is usually an empty string. Any other
     * exception reaches the caller.
     */
    @Suppress("DEPRECATION")
    fun getJsonFromUrl(context: Context?, url: String, jsonData: String, paymentMethod: String = "", circuit: String, args: JSONObject): String {

        // Starts from the caller's circuit, which the two resource lookups below may replace.
        var circuitCode = circuit

        val containerString = StringBuilder()

        try {
            // A fresh id and the current timestamp are used in the encryption below and are also
            // sent as the ID and TIMESTAMP headers, so both sides see the same pair.
            val id = UUID.randomUUID().toString()
            val date = A1Utils().getCurrentDateTimeStr()

            val function = args.optString("function","")


            // For the circuit request only, a non-empty splitCircuitCode resource takes the place
            // of the caller's circuit code. If the resource is empty, the circuit code passed in
            // is kept.
            if (function != "" && function == A1RequestStrings().requestCircuit) {
                if (context != null) {
                    if(context.getString(R.string.splitCircuitCode) != ""){
                        circuitCode = context.getString(R.string.splitCircuitCode)
                    }
                }

            }

            // Falls back to the circuitCode resource when no code has been chosen yet. With a null
            // context, toString on the null result gives the text "null".
            if(circuitCode == ""){
                circuitCode = context?.getString(R.string.circuitCode).toString()
            }


            // The circuit code is chosen before this point because it is one of the inputs to the
            // encryption, and it must match the CIRCUITCODE header set below.
            val jsonData = A1EncryptionUtils().encryptArguments(jsonData, circuitCode, id, date)

            // The body is sent as one form-style field, args=<encrypted text>, after
            // replaceWebSafeCharacters has run over the encrypted text.
            val dataString = String.format(
                Locale.getDefault(), "args=%s", A1Utils().replaceWebSafeCharacters(jsonData)
            )

            val url = URL(url)

            // Wrapping the connection with FirebasePerfUrlConnection lets Firebase Performance
            // record the request. The cast to HttpURLConnection throws ClassCastException for a
            // URL whose scheme is not HTTP, and that exception is caught below.
            val conn = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection

            conn.requestMethod = "POST"
            conn.setRequestProperty("USER-AGENT", "Mozilla/5.0")
            conn.setRequestProperty("ID", id)
            conn.setRequestProperty("TIMESTAMP", date)
            conn.setRequestProperty("CIRCUITCODE", circuitCode)
            conn.setRequestProperty("VERSION", A1RequestStrings().fmVersion.toString())
            conn.setRequestProperty("RETURNTYPE", "JSON")
            conn.setRequestProperty("APPVERSION", "6.0.0")
            conn.setRequestProperty("PLATFORM", "2")

            // The PAYMENTMETHOD header is only added when a payment method is given. The default
            // empty string leaves it out.
            if (paymentMethod.isNotEmpty()) {
                conn.setRequestProperty(
                    "PAYMENTMETHOD", paymentMethod
                )
            }

            // doOutput must be set before outputStream is opened, or the POST body cannot be
            // written.
            conn.doOutput = true
            conn.setReadTimeout(A1RequestStrings().timeoutThirtySeconds)
            conn.setConnectTimeout(A1RequestStrings().timeoutThirtySeconds)

            // writeBytes writes the low byte of each char. That is enough only because the body
            // has already gone through replaceWebSafeCharacters.
            val outputStream = DataOutputStream(
                conn.outputStream
            )
            outputStream.writeBytes(dataString)
            outputStream.flush()
            outputStream.close()

            val reader = BufferedReader(InputStreamReader(conn.inputStream, StandardCharsets.UTF_8))

            // The starting "" marks the first pass of the loop below. That pass appends nothing
            // and only reads the first line.
            var line: String? = ""

            // Two ways to read the same stream. BufferedReader.lines needs API 24 (N), and older
            // devices use the readLine loop, which stops at null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                reader.lines().forEach { lineString ->
                    containerString.append(
                        lineString
                    )
                }
            } else {
                // Empty lines are skipped, which changes nothing because appending "" adds no
                // text.
                do {
                    if (line != "") {
                        containerString.append(
                            line
                        )
                    }
                    line = reader.readLine()
                } while (line != null)
            }
        } catch (e: MalformedURLException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (e: IOException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (e: NoSuchAlgorithmException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (e : ClassCastException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        // The caller has to check for an empty string, because a failure is not reported any other
        // way.
        return containerString.toString()
    }

    fun cleanJson(json: String): String {
        return json.replace("\"\"@", "\",\"@")
    }

    /**
     * Turns an encoded server string into display text. On any caught error the input is returned
     * unchanged, because cleanStr is only replaced after every step has succeeded.
     */
    fun cleanJSONString(str: String): String {
        var cleanStr  = str

        try {
            var finalString: String?
            finalString = cleanStr.replace("&amp;", "&")
            // The order of the steps matters. The double <br/> becomes a newline before all other
            // tags are removed, and '+' becomes a space before URL decoding, so an encoded %2B
            // still comes out as '+'. For example, "Fish+%26+Chips<br/><br/>Now" gives "Fish &
            // Chips", a newline, then "Now".
            finalString = finalString.replace("<br/><br/>", "\n")
            finalString = finalString.replace("<.*?>".toRegex(), "")
            finalString = finalString.replace("+", " ")
            finalString = URLDecoder.decode(finalString, "utf-8")

            finalString = StringEscapeUtils.unescapeJava(finalString)

            cleanStr = finalString
        } catch (e: NoClassDefFoundError){
            // URLDecoder throws IllegalArgumentException on a bad % sequence, such as a lone "%"
            // followed by text. That case lands here and leaves the input as it was.
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (e: UnsupportedEncodingException){
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (e: java.lang.IllegalArgumentException){
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        return cleanStr
    }

    /**
     * Returns null, not an empty object, when the text is not valid JSON, and this includes the
     * empty string that getJsonFromUrl returns on failure.
     */
    fun getRootJson(json: String): JSONObject? {
        try {
            return JSONObject(json)
        } catch (e: JSONException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        return null
    }

    /*
       **************************
       * Extracting Circuit & Site information
       **************************
    */

    fun loadCircuitInfo(jsonRoot: JSONObject, context: Context, circuitAndSiteInterface: CircuitAndSiteInterface) {

        // The trace is started and stopped on the calling thread. It therefore brackets the
        // posting of the disk task rather than the parse done inside it.
        val circuitTrace = FirebasePerformance.getInstance().newTrace("parseCircuitInformation")
        circuitTrace.start()

        // Created on the calling thread and captured by the task, so the same database object is
        // used for every insert in the task.
        val database = PatronDatabase(context)

        // The parse and the inserts run on the disk executor. The interface callbacks are
        // therefore called on that executor thread, not on the caller's thread.
        AppExecutors.getInstance().diskIO().execute {
            try {
                // Any Throwable in the task, a null admitOne node included, ends up in the catch
                // below and is reported through onError with code 2009-01.
                val jsonDoc = jsonRoot.optJSONObject(tagAdmitOne)
                val sitesDoc = jsonDoc.optJSONObject(tagSites)

                /*
                 *******************************************
                 * Sets up Circuit Save to Sqlite Database
                 *******************************************
                 */

                val circuit = A1Circuit(jsonDoc, context)
                // The circuit row is inserted before its sites, because each A1Cinema is built
                // with this circuit object.
                database.circuitDao().insertCircuit(circuit)


                if (sitesDoc != null) {
                    /*
                     **********************************
                     * Sets up Site Save to Sqlite Database
                     **********************************
                     */

                    var sitesArray = JSONArray()
                    // A single site arrives as an object and several arrive as an array. A lone
                    // object is wrapped in a one-element array so that one loop handles both
                    // shapes.
                    val site = sitesDoc.optJSONObject(tagSite)

                    if (site != null) {
                        sitesArray.put(site)
                    } else {
                        sitesArray = sitesDoc.optJSONArray(tagSite)
                    }

                    // Three different codes tell the empty cases apart. 2008-01 means the site
                    // list is empty, 2008-02 means there is no sites node, and 2008-03 means the
                    // circuit could not be read back.
                    if (sitesArray.length() > 0) {

                        for (y in 0 until sitesArray.length()) {
                            database.cinemaDao()
                                .insertCinema(A1Cinema(sitesArray.optJSONObject(y), context, circuit))
                        }

                        // The circuit is read back from the database rather than passed on
                        // directly, so the listener receives whatever PatronDatabaseUtils returns
                        // after the inserts.
                        val updatedCircuit = PatronDatabaseUtils().getCircuit(context)

                        if (updatedCircuit != null) {
                            circuitAndSiteInterface.onLoaded(updatedCircuit)
                        } else {
                            circuitAndSiteInterface.onError("No sites found", "2008-03")
                        }
                    } else {
                        circuitAndSiteInterface.onError("No sites found", "2008-01")
                    }
                } else {
                    circuitAndSiteInterface.onError("No sites found", "2008-02")
                }
            } catch (e: Throwable) {
                // Exceptions are both recorded in Crashlytics and passed to the listener. The
                // localized message is used as the error text.
                FirebaseCrashlytics.getInstance().recordException(e)
                circuitAndSiteInterface.onError(
                    e.localizedMessage!!,
                    "2009-01"
                )
            }
        }

        // Stopped as soon as the task has been posted, before the database work has finished.
        circuitTrace.stop()
    }

    /**
     * Returns the circuit at once. Storing it and its sites is left to loadCircuitInfo on the disk
     * executor, ahead of any work posted there after this call; its errors are not reported.
     */
    fun getCircuitInfo(jsonRoot: JSONObject, context: Context): A1Circuit {
        loadCircuitInfo(jsonRoot, context, object : CircuitAndSiteInterface {
            override fun onLoaded(circuit: A1Circuit) {}
            override fun onError(error: String, errorCode: String) {}
        })
        // This object is built separately from the one loadCircuitInfo stores. A missing admitOne
        // node gives a circuit built from an empty JSONObject.
        return A1Circuit(jsonRoot.optJSONObject(tagAdmitOne) ?: JSONObject(), context)
    }

    /**
     * Runs on the calling thread. Articles are passed to globalApp.addToNewsArticleArray in the
     * order they appear in the response.
     */
    @Throws(UnsupportedEncodingException::class)
    fun loadNewsArticleInformation(jsonRoot: JSONObject, globalApp: A1Application) {

        try {
            val jsonDoc = jsonRoot.optJSONObject(tagAdmitOne)
            val newsDoc = jsonDoc.optJSONObject(tagNews)

            if (newsDoc != null){

                var newsArticleArray = JSONArray()
                val newsArticleNode = newsDoc.optJSONObject(tagNewsArticle)

                if (newsArticleNode != null) {
                    newsArticleArray.put(newsArticleNode)
                } else {
                    newsArticleArray = newsDoc.optJSONArray(tagNewsArticle)
                }

                // The node holds either one newsarticle object or an array of them. When it is
                // neither, optJSONArray returns null, and the length call fails with an exception
                // that JSONException does not catch.
                for (a in 0 until newsArticleArray.length()) {
                    val articleObj = newsArticleArray.optJSONObject(a)

                    val newsArticle = A1NewsArticle()
                    newsArticle.createNewsArticle(articleObj)

                    // globalApp stores the articles in memory. This method writes nothing to the
                    // database.
                    globalApp.addToNewsArticleArray(newsArticle)
                }


            }
        } catch (e: JSONException){
            FirebaseCrashlytics.getInstance().recordException(e)
        }

    }

    /*
    **********************************
    * Extracting Events information
    **********************************
    */

    fun getScheduleInfo(jsonRoot: JSONObject, context: Context, cinema: A1Cinema, circuit: A1Circuit) {

        // getEvents and getComingSoonEvents each post their own disk task, so this trace covers
        // only the lookup and the posting.
        val scheduleTrace = FirebasePerformance.getInstance().newTrace("parseScheduleInformation")
        scheduleTrace.start()

        try {

            val jsonDoc = jsonRoot.optJSONObject(tagAdmitOne)
            val eventsDoc = jsonDoc.optJSONObject(tagEvents)
            val comingSoonDoc = jsonDoc.optJSONObject(tagComingSoon)


            // Current events and coming-soon events are handled independently. If one node is
            // missing, the other is still processed.
            if (eventsDoc != null) {
                getEvents(eventsDoc, context, circuit, cinema)
            }

            // Coming-soon events are stored without performances.
            if (comingSoonDoc != null) {
                getComingSoonEvents(comingSoonDoc, context, circuit, cinema)
            }


        } catch (j: JSONException) {
            FirebaseCrashlytics.getInstance().recordException(j)
        }

        scheduleTrace.stop()

    }

    /**
     * Inside one disk task, each event is inserted and its performances are parsed right after it
     * on the same thread. An event row therefore always exists before its performances are
     * inserted.
     */
    private fun getEvents(jsonObject: JSONObject, context: Context, circuit: A1Circuit, cinema: A1Cinema) {

        AppExecutors.getInstance().diskIO().execute {
            try {

                var eventsArray = JSONArray()

                // One event arrives as an object and several arrive as an array. A lone object is
                // wrapped in an array so the loop treats both the same way.
                val event = jsonObject.optJSONObject(tagEvent)
                if (event != null) {
                    eventsArray.put(event)
                } else {
                    eventsArray = jsonObject.optJSONArray(tagEvent)
                }

                for (x in 0 until eventsArray.length()) {
                    val eventObject = eventsArray.optJSONObject(x)

                    // false marks these as current events. getComingSoonEvents passes true for the
                    // same constructor argument.
                    val a1Event = A1Event(eventObject, false, context, cinema, circuit)

                    val db = PatronDatabase(context)
                    db.eventDao().insertEvent(a1Event)

                    // Runs synchronously on this disk thread rather than posting a new task.
                    A1JSONUtils().getPerformances(eventsArray.optJSONObject(x), a1Event, context, circuit, cinema)
                }


            } catch (j: JSONException) {
                FirebaseCrashlytics.getInstance().recordException(j)
            }
        }

    }

    /**
     * Has the same shape as getEvents but only inserts the events, each marked as coming soon.
     */
    private fun getComingSoonEvents(jsonObject: JSONObject, context: Context, circuit: A1Circuit, cinema: A1Cinema) {

        AppExecutors.getInstance().diskIO().execute {
            try {
                var eventsArray = JSONArray()

                val event = jsonObject.optJSONObject(tagEvent)
                if (event != null) {
                    eventsArray.put(event)
                } else {
                    eventsArray = jsonObject.optJSONArray(tagEvent)
                }

                for (x in 0 until eventsArray.length()) {
                    val eventObject = eventsArray.optJSONObject(x)

                    val a1Event = A1Event(eventObject, true, context, cinema, circuit)

                    val db = PatronDatabase(context)
                    db.eventDao().insertEvent(a1Event)
                }

            } catch (j: JSONException) {
                FirebaseCrashlytics.getInstance().recordException(j)
            }
        }

    }

    /**
     * Walks dates, then performances, then each performance. Every performance is built from its
     * JSON, the parent event and the stored specials, and inserted. It is called from inside
     * getEvents's disk task and does no threading of its own.
     */
    private fun getPerformances(jsonObject: JSONObject, event: A1Event, context: Context, circuit: A1Circuit, cinema: A1Cinema) {
        try {

            // tagDates and the other private keys are read through a new instance. This works
            // because the keys are constants.
            val datesDoc = jsonObject.optJSONObject(A1JSONUtils().tagDates)

            if (datesDoc != null) {

                // The key "date" is written out in full here, but follows the same
                // single-object-or-array rule as the other nodes.
                val dateObject = datesDoc.optJSONObject("date")

                var datesArray = JSONArray()

                if (dateObject != null) {
                    datesArray.put(dateObject)
                } else {
                    datesArray = datesDoc.optJSONArray("date")
                }


                // Null date entries and dates without a performances node are skipped without
                // raising an error.
                for (x in 0 until datesArray.length()) {
                    val tmpDate = datesArray.optJSONObject(x)

                    if (tmpDate != null) {
                        val performancesDoc = tmpDate.optJSONObject(A1JSONUtils().tagPerformances)

                        if (performancesDoc != null) {

                            val performanceObject = performancesDoc.optJSONObject(A1JSONUtils().tagPerformance)

                            var showTimesArray = JSONArray()

                            if (performanceObject != null) {
                                showTimesArray.put(performanceObject)
                            } else {
                                showTimesArray = performancesDoc.optJSONArray(A1JSONUtils().tagPerformance)
                            }

                            // The specials are read once per date and shared by every performance
                            // built for that date.
                            val specials: List<A1Special> = PatronDatabase(context).specialDao().getAllSpecials()


                            for (c in 0 until showTimesArray.length()) {
                                val showTime = showTimesArray.optJSONObject(c)

                                // false is passed for the same boolean position that A1Event uses
                                // for coming soon. The full list of specials is handed to each
                                // performance.
                                val perf = A1Performance(showTime, event, context, false,circuit, cinema, specials as ArrayList<A1Special>)

                                val db = PatronDatabase(context)
                                db.performanceDao().insertPerformance(perf)
                            }

                        }
                    }
                }

            }

        } catch (e: JSONException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }


    /*
       **************************
       * Extracting Ticket information
       **************************
    */

    fun getTicketInfo(jsonObject: JSONObject, performance: A1Performance, context: Context, ticketParsingInterface: TicketParsingInterface) {

        // Runs on the calling thread and does all of its database work there, unlike the loaders
        // that post to the disk executor.
        val database = PatronDatabase(context)

        try {

            // The performance's lists are reset first so that they describe only this response. If
            // parsing stops early, it keeps the empty lists.
            performance.ticketTypes = ""
            performance.seatTypes = ""
            performance.includesSchemeTickets = false

            // If admitOne or tickets is missing, neither callback is called and the performance is
            // not updated.
            val jsonDoc = jsonObject.optJSONObject(tagAdmitOne)

            if (jsonDoc != null) {
                val ticketsDoc = jsonDoc.optJSONObject(tagTickets)

                if (ticketsDoc != null) {

                    val ticketObject = ticketsDoc.optJSONObject(tagTicket)


                    var eventTicketsArray = JSONArray()

                    if (ticketObject != null) {
                        eventTicketsArray.put(ticketObject)
                    } else {
                        eventTicketsArray = ticketsDoc.optJSONArray(tagTicket)
                    }


                    // Every ticket entry is stored as a ticket type, and its seat code and
                    // description are stored as a seat type.
                    for (x in 0 until eventTicketsArray.length()) {

                        val eventTicket = eventTicketsArray.optJSONObject(x)

                        if (eventTicket != null) {

                            val ticket = A1TicketType(eventTicket)
                            database.ticketTypeDao().insertTicketType(ticket)

                            val seatType = A1SeatType(ticket.seatCode, ticket.seatDescription)
                            database.seatTypeDao().insertSeatType(seatType)

                            // Both lists are built as comma-separated text. ticketTypes keeps
                            // every code, while seatTypes keeps each seat code only once. For
                            // example, ADT/STD, CHD/STD and ADT/VIP give ticketTypes "ADT,CHD,ADT"
                            // and seatTypes "STD,VIP".
                            if (performance.ticketTypes.isNotEmpty()) {
                                performance.ticketTypes += ","
                            }

                            // While seatTypes is still empty, split returns [""], so the check
                            // only matches an empty seat code.
                            val seatTypesContainsTicket = performance.seatTypes.split(",").any { it == seatType.seatTypeCode}

                            if (!seatTypesContainsTicket) {
                                if (performance.seatTypes.isNotEmpty()) {
                                    performance.seatTypes += ","
                                }

                                performance.seatTypes += seatType.seatTypeCode
                            }

                            // Becomes true, and stays true, once any ticket carries scheme codes.
                            performance.includesSchemeTickets = performance.includesSchemeTickets || ticket.schemeCodes.isNotEmpty()

                            performance.ticketTypes += ticket.ticketTypeCode

                        }

                    }

                    // The rebuilt lists are saved before the outcome is decided, so the row is
                    // updated even when the check below fails.
                    database.performanceDao().updatePerformance(performance)


                    // Fails with 2031-01 if no ticket entries were usable. Entries that are null
                    // or not objects are skipped, so an array of nothing usable also leaves both
                    // lists empty.
                    if (performance.seatTypes == "" || performance.ticketTypes == "") {
                        ticketParsingInterface.onTicketParsingFailed("There was an error loading ticket information for this performance.\n\nPlease try again later or contact the box office quoting the error code below", "2031-01")
                    } else {
                        ticketParsingInterface.onTicketParsingSuccess()
                    }
                }

            }


        } catch (j: JSONException){

            FirebaseCrashlytics.getInstance().recordException(j)

            // A JSONException gets the same message with its own code, 2031-02.
            ticketParsingInterface.onTicketParsingFailed("There was an error loading ticket information for this performance.\n\nPlease try again later or contact the box office quoting the error code below", "2031-02")

        }

    }

    /*
       **************************
       * Extracting Ticket Validation information
       **************************
    */

    fun getTicketValidation(jsonObject: JSONObject, activity: A1Activity, codeValidation: BuyTicketsActivity.CodeValidation, strings: Map<String, String>) {

        // Runs on the calling thread and always removes the activity's loading view at the end,
        // whatever the result.
        val ticketValidationTrace = FirebasePerformance.getInstance().newTrace("parseTicketValidation")
        ticketValidationTrace.start()

        try {

            val jsonDoc = jsonObject.optJSONObject(tagAdmitOne)
            val ticket = jsonDoc.optJSONObject(tagTicket)

            if (ticket != null) {

                // The status text is cleaned in the same way as other server text. Any remaining
                // '+' is turned into a space before it is shown.
                val resultText = A1JSONUtils().cleanJSONString(ticket.optString("statusStr",""))
                val handle = ticket.optInt("handle",-1)

                // The code only counts as valid when there is a non-negative handle and no status
                // text at all. Any message, even alongside a handle, is treated as a failure. A
                // missing handle defaults to -1.
                if (handle > -1 && resultText.isEmpty()) {
                    codeValidation.onCodeValidated(handle)
                } else {
                    codeValidation.onCodeNotValidated(resultText.replace("+", " "))
                }

            } else {

                // A missing ticket node falls back to the app string app_ticketvalidationerror. If
                // that string is absent from the map, no callback is made.
                val error = strings["app_ticketvalidationerror"]

                if (error != null) {
                    codeValidation.onCodeNotValidated(error)
                }

            }

        } catch (j: JSONException){
            FirebaseCrashlytics.getInstance().recordException(j)
        }

        // Called after the callback and also after a JSONException, so the loading view never
        // stays up because of a parse problem here.
        activity.removeLoadingView()

        ticketValidationTrace.stop()

    }

    /*
       **************************
       * Extracting Check Order information
       **************************
    */

    fun checkStatus(jsonRoot: JSONObject): Boolean {

        // Every return path stops the trace before returning, so it is never left running.
        val checkStatusTrace = FirebasePerformance.getInstance().newTrace("parseCheckOrderStatus")
        checkStatusTrace.start()


        try {

            // A missing admitOne node returns true. Only a present node whose orderValid value
            // does not convert to true returns false.
            val jsonDoc = jsonRoot.optJSONObject(A1JSONUtils().tagAdmitOne)

            if (jsonDoc != null) {

                // A missing orderValid key is read as 0 before it is converted.
                if (!A1Utils().convertIntToBool(jsonDoc.optInt("orderValid",0))) {

                    checkStatusTrace.stop()

                    return false

                }

            }
        } catch (j: JSONException) {
            FirebaseCrashlytics.getInstance().recordException(j)

            checkStatusTrace.stop()

            return false
        }

        checkStatusTrace.stop()

        return true

    }


    /*
       ***************************************
       * Extracting Booking Concession Items
       ***************************************
    */

    fun getConcessionItems(jsonRoot: JSONObject, context: Context, cinema: A1Cinema) {

        // The trace covers only the lookup and the posting. The inserts run later in the disk
        // task.
        val concessionTrace = FirebasePerformance.getInstance().newTrace("parseBookingConcessionInformation")
        concessionTrace.start()

        try {
            val jsonDoc = jsonRoot.optJSONObject(tagAdmitOne)
            val doc = jsonDoc.optJSONObject(tagStockItems)

            // Without a stockItems node nothing is posted and the cinema is left as it was.
            if (doc != null) {

                // The cinema object is changed on the disk thread. The caller's copy therefore
                // only shows bookingConcessionsAvailable after the task has run.
                AppExecutors.getInstance().diskIO().execute {

                    var stockItemArray = JSONArray()

                    val stock = doc.optJSONObject(tagStockItem)

                    if (stock != null) {
                        stockItemArray.put(stock)
                    } else {
                        stockItemArray = doc.optJSONArray(tagStockItem)
                    }

                    // The flag is only ever set to true, never to false. If no item is a booking
                    // concession, the cinema keeps its current value.
                    var foundConcession = false

                    for (x in 0 until stockItemArray.length()) {
                        val stockItemObj = stockItemArray.optJSONObject(x)
                        val stockItem = A1StockItem(stockItemObj)

                        // foundConcession only prevents setting the flag twice. Every item is
                        // still inserted.
                        if (!foundConcession && stockItem.isBookingConcession) {
                            cinema.bookingConcessionsAvailable = true
                            foundConcession = true
                        }

                        val database = PatronDatabase(context)
                        database.stockItemDao().insertStockItem(stockItem)

                    }

                    // Saved once, after all items have been inserted, so that the concession flag
                    // set in the loop is stored.
                    PatronDatabaseUtils().updateCinema(cinema, context)

                }
            }

        } catch (j: JSONException){
            FirebaseCrashlytics.getInstance().recordException(j)
        }

        concessionTrace.stop()

    }


    /*
       **************************
       * Extracting Loyalty Card Information
       **************************
    */

    fun getLoyaltyCardInformation(jsonRoot: JSONObject, context: Context, saveLoyalty: Boolean, loyaltyCard: A1LoyaltyCard?, validationParam: String, defaultCard: Boolean, loyaltyCardParsedInterface: LoyaltyCardParsedInterface) {

        // The callbacks from the posted task run on the disk thread after this method has
        // returned. The 2028-01 and 2029-01 failures are reported on the calling thread.
        val trace = FirebasePerformance.getInstance().newTrace("parseLoyaltyCardInformation")
        trace.start()

        try {
            val jsonDoc = jsonRoot.optJSONObject(tagAdmitOne)
            val customerDoc = jsonDoc.optJSONObject("customer")

            // When the customer node is missing, the failure is reported with an empty message and
            // nothing is posted.
            if (customerDoc != null) {

                AppExecutors.getInstance().diskIO().execute {
                    // An existing card is updated in place. Its fields are overwritten before the
                    // expiry check, so an expired result still leaves the caller's object changed,
                    // although it is not saved.
                    if (loyaltyCard != null) {

                        loyaltyCard.cardNumber = customerDoc.optString("barcodeNumber","")

                        if (validationParam.isNotEmpty()) {
                            loyaltyCard.validationParam = validationParam
                        }

                        loyaltyCard.customerCode = customerDoc.optString("customerCode", "")
                        loyaltyCard.expiryDate = customerDoc.optString("expiry","")
                        loyaltyCard.expired = A1Utils().convertIntToBool(customerDoc.optInt("expired",0))
                        loyaltyCard.renewalDate = customerDoc.optString("renewalDate","")
                        loyaltyCard.lastName = customerDoc.optString("lastName","")
                        loyaltyCard.schemeCode = customerDoc.optString("schemeCode","")

                        // Only a card that has not expired is written back through
                        // updateLoyaltyCard.
                        if (loyaltyCard.expired) {
                            loyaltyCardParsedInterface.onLoyaltyCardParsedFailure("1040-01", "This loyalty card has expired.\n\nPlease use a different card and try again")
                        } else {
                            PatronDatabaseUtils().updateLoyaltyCard(context, loyaltyCard)
                            loyaltyCardParsedInterface.onLoyaltyCardParsed(loyaltyCard)
                        }

                    } else {
                        // A new card is built from the response. Unlike the update path,
                        // validationParam and schemeCode are only set when the card has not
                        // expired.
                        val card = A1LoyaltyCard()

                        card.cardNumber =  customerDoc.optString("barcodeNumber","")
                        card.customerCode = customerDoc.optString("customerCode", "")
                        card.expiryDate = customerDoc.optString("expiry", "")
                        card.expired = A1Utils().convertIntToBool(customerDoc.optInt("expired", 0))
                        card.renewalDate =  customerDoc.optString("renewalDate", "")
                        card.lastName =  customerDoc.optString("lastName", "")

                        if (card.expired) {
                            loyaltyCardParsedInterface.onLoyaltyCardParsedFailure("1040-02", "This loyalty card has expired.\n\nPlease use a different card and try again")
                        } else {

                            if (validationParam.isNotEmpty()) {
                                card.validationParam = validationParam
                            }

                            card.schemeCode = customerDoc.optString("schemeCode", "")

                            // The new card is only stored when saveLoyalty is true, and only then
                            // does it take the defaultCard value. Without saving, the parsed card
                            // is still returned.
                            if (saveLoyalty) {
                                card.defaultCard = defaultCard
                                PatronDatabaseUtils().saveLoyaltyCard(context, card)
                            }

                            loyaltyCardParsedInterface.onLoyaltyCardParsed(card)
                        }

                    }

                }

            } else {
                // This interface takes the code first and the message second, the reverse of the
                // other interfaces in this class.
                loyaltyCardParsedInterface.onLoyaltyCardParsedFailure("2028-01", "")
            }


        } catch (j: JSONException){
            FirebaseCrashlytics.getInstance().recordException(j)
            loyaltyCardParsedInterface.onLoyaltyCardParsedFailure("2029-01", "")
        }

        trace.stop()


    }


    /*
       ********************************************
       * Extracting Scheme Ticket Validation
       ********************************************
    */

    fun getSchemeTicketValidation(jsonRoot: JSONObject, schemeTicketAuthorisationInterface: SchemeTicketAuthorisedInterface) {

        // Runs on the calling thread and always makes exactly one callback, chosen from four
        // outcomes.
        val schemeTicketTrace = FirebasePerformance.getInstance().newTrace("parseSchemeTicketValid")
        schemeTicketTrace.start()

        try {

            val jsonDoc = jsonRoot.optJSONObject(tagAdmitOne)

            if (jsonDoc != null) {

                // Both authorised and a non-empty authCode are needed. An authorised reply without
                // a code fails with 2030-01, the same code used for a refusal.
                val isAuthorised = A1Utils().convertIntToBool(jsonDoc.optInt("authorised",0))
                val authCode = jsonDoc.optString("authCode","")

                if (isAuthorised) {

                    if (authCode.isNotEmpty()) {
                        schemeTicketAuthorisationInterface.onSchemeTicketAuthorised(authCode)
                    } else {
                        schemeTicketAuthorisationInterface.onSchemeTicketAuthorisationFailure("2030-01")
                    }

                } else {
                    schemeTicketAuthorisationInterface.onSchemeTicketAuthorisationFailure("2030-01")
                }

            } else {
                // 2026-01 means there is no admitOne node and 2027-01 means a JSONException
                // occurred. Both are different from the 2030-01 refusal.
                schemeTicketAuthorisationInterface.onSchemeTicketAuthorisationFailure("2026-01")
            }


        } catch (j: JSONException){
            FirebaseCrashlytics.getInstance().recordException(j)
            schemeTicketAuthorisationInterface.onSchemeTicketAuthorisationFailure("2027-01")
        }

        schemeTicketTrace.stop()

    }


    /*
       **********************
       * Generating Post Order Args
       **********************
    */

    fun generatePostArgs(cinema: A1Cinema, order: A1Order, orderItems: List<A1OrderItem>, user: A1User, performance: A1Performance, ticketTypes: ArrayList<A1TicketType>, token: String = "", total: Double = -1.0, charges: ArrayList<A1Charge>, circuit: A1Circuit, seatString: String): String {

        // Builds a flat JSON object of order fields and returns it as text. The caller is expected
        // to pass it on, for example as getJsonFromUrl's jsonData.
        val args = JSONObject()

        // A wallet token takes priority over a zero total. With neither, no function key is added,
        // because the default total of -1.0 never equals 0.0.
        if (token.isNotEmpty()) {
            addParam(args, A1ArgStrings().argsFunction, "postWalletOrder")
        } else if (total == 0.0) {
            addParam(args, A1ArgStrings().argsFunction, "postPrePaidOrder")
        }

        addParam(args, A1ArgStrings().argsSite, cinema.code)
        addParam(args, A1ArgStrings().argsHandle, order.bookingHandle)
        addParam(args, A1ArgStrings().argsName, user.firstName + " " + user.lastName)
        addParam(args, A1ArgStrings().argsEmail, user.emailAddress)
        addParam(args, A1ArgStrings().argsPhone, user.telephone)
        addParam(args, "requireBillingInfo", circuit.requireBillingDetails)

        addParam(args, "street", user.street)
        addParam(args, "city", user.city)
        addParam(args, "postcode", user.postcode)
        addParam(args, "country", user.country)

        addParam(args, "loyalty", order.loyalty)
        addParam(args, "customerCode", order.customer)

        // The platform is sent as "2" here and in getJsonFromUrl's PLATFORM header.
        addParam(args, "platform", "2")

        // totalTickets counts seats, not ticket lines. Two ADT tickets with a seatQty of 2 count
        // 4. It matches types by ticket and seat code and feeds per-ticket charges below.
        var totalTickets = 0

        for (item in orderItems) {

            if (item.itemType == ItemType.Ticket.id) {

                for (type in ticketTypes) {
                    if (type.ticketTypeCode == item.itemCode && type.seatCode == item.seatCode) {
                        totalTickets += (item.quantity * type.seatQty)
                    }
                }
            }
        }

        // Each list is built as text. Tickets, stock, gift cards and vouchers are separated by
        // '/', with the fields inside an entry separated by ','. Charges are separated by ';',
        // with their fields separated by ':'.
        var itemTickets = ""
        var itemStock = ""
        var itemGiftCards = ""
        var itemVouchers = ""
        var itemCharges = ""
        // An Int of hundredths, added up across all booking fee items.
        var bookingFee = 0

        for (item in orderItems) {

            if (item.itemType == ItemType.Ticket.id) {

                for (type in ticketTypes) {

                    if (type.ticketTypeCode == item.itemCode && type.seatCode == item.seatCode) {

                        // The '/' before each matched ticket type is added here. Further entries
                        // from the code loops add their own '/'.
                        if (itemTickets.isNotEmpty()) {
                            itemTickets += "/"
                        }

                        // Promo tickets that need validation send one entry per validation handle,
                        // each with a quantity of 1, joined by '/'.
                        if (type.promoProvider.isNotEmpty() && type.requiresValidation) {

                            // validationHandles such as "h1,h2" gives two entries, "T,S,1,h1,f"
                            // and "T,S,1,h2,f", where f is the converted neverApplyBookingFee
                            // flag. A value without commas gives a single entry.
                            val codes = ArrayList<String>()
                            if (item.validationHandles.contains(",")) {
                                codes.addAll(item.validationHandles.split(","))
                            } else {
                                codes.add(item.validationHandles)
                            }

                            for ((index, code) in codes.withIndex()) {
                                if (index > 0) itemTickets += "/"
                                itemTickets += (type.ticketTypeCode + "," + type.seatCode + "," + 1 + "," + code + "," + A1Utils().convertBoolToInt(type.neverApplyBookingFee))
                            }

                        } else if (type.schemeCodes.isNotEmpty()) {
                            // Scheme tickets use validationCode rather than validationHandles and
                            // have six fields. An extra 1 comes between the code and the flag.
                            val codes = ArrayList<String>()

                            if (item.validationCode.contains(",")) {
                                codes.addAll(item.validationCode.split(","))
                            } else {
                                codes.add(item.validationCode)
                            }

                            for ((index, code) in codes.withIndex()) {
                                if (index > 0) itemTickets += "/"
                                itemTickets += (type.ticketTypeCode + "," + type.seatCode + "," + 1 + "," + code + "," + 1 + "," + A1Utils().convertBoolToInt(type.neverApplyBookingFee))
                            }

                        } else if (type.schemeAccount > 0) {
                            // Here each code carries the whole line quantity, quantity × seatQty,
                            // instead of 1.
                            val codes = ArrayList<String>()

                            if (item.validationCode.contains(",")) {
                                codes.addAll(item.validationCode.split(","))
                            } else {
                                codes.add(item.validationCode)
                            }

                            for ((index, code) in codes.withIndex()) {
                                if (index > 0) itemTickets += "/"
                                itemTickets += (type.ticketTypeCode + "," + type.seatCode + "," + item.quantity * type.seatQty + "," + code + "," + A1Utils().convertBoolToInt(type.neverApplyBookingFee))
                            }

                        } else {
                            // A plain ticket gives one entry. For example, quantity 2 with seatQty
                            // 2 gives "ADT,STD,4,f".
                            itemTickets += (type.ticketTypeCode + "," + type.seatCode + "," + item.quantity * type.seatQty + "," + A1Utils().convertBoolToInt(type.neverApplyBookingFee))
                        }
                    }

                }
            }


            if (item.itemType == ItemType.BookingFee.id) {
                // The fee is in hundredths, rounded to the nearest: 0.75 × 2 gives 150.
                bookingFee += (A1Utils().round(item.price, 2) * item.quantity * 100).roundToInt()
            }


            // Stock items send only the code and the quantity, as in "POP1,2". No price is sent.
            if (item.itemType == ItemType.StockItem.id) {
                if (itemStock.isNotEmpty()) {
                    itemStock += "/"
                }

                itemStock += (item.itemCode + "," + item.quantity)
            }


            // Which list a gift card goes into depends on the length of itemCode, but the entry
            // itself is built from validationCode.
            if (item.itemType == ItemType.GiftCard.id) {
                if (item.itemCode.length > 10) {
                    if (itemGiftCards != "") {
                        // gift cards
                        itemGiftCards += "/"
                    }

                    // The amount is sent as positive hundredths whatever the sign of price. For
                    // example, -12.5 becomes 1250.
                    itemGiftCards += String.format(
                        Locale.getDefault(), "%s,%d", item.validationCode, abs(item.price * 100).roundToInt()
                    )

                } else {
                    // codes of up to 10 characters are sent as vouchers
                    if (itemVouchers != "") {
                        itemVouchers += "/"
                    }

                    itemVouchers += String.format(
                        Locale.getDefault(), "%s,%d", item.validationCode, abs(item.price * 100).roundToInt()
                    )
                }
            }

            // A charge item is only sent if its code matches an entry in charges. An item with no
            // match is left out.
            if (item.itemType == ItemType.Charge.id) {

                for (charge in charges) {

                    if (charge.code == item.itemCode) {

                        if (itemCharges != "") {
                            itemCharges += ";"
                        }

                        // A per-ticket charge also sends the seat count from totalTickets, twice.
                        // For example, a price of 0.5 with 4 seats gives "CODE:50:4:4".
                        if (charge.perTicket) {
                            itemCharges += (item.itemCode + ":" + abs(item.price * 100).roundToInt() + ":" + totalTickets + ":" + totalTickets)
                        } else {
                            itemCharges += (item.itemCode + ":" + abs(item.price * 100).roundToInt())
                        }

                    }

                }

            }


        }

        // Sent as an integer number of hundredths, not as a decimal.
        addParam(args, "fee", bookingFee)

        addParam(args, A1ArgStrings().argsPerformance, performance.performanceCode)
        addParam(args, A1ArgStrings().argsTickets, itemTickets)
        addParam(args, A1ArgStrings().argsGiftCards, itemGiftCards)
        addParam(args, "vouchers", itemVouchers)
        addParam(args, "charges", itemCharges)
        addParam(args, "stock", itemStock)

        addParam(args, "labels", seatString)
        addParam(args, "udfs", order.udfs)

        // The token is only added for wallet orders, matching the postWalletOrder function chosen
        // above.
        if (token.isNotEmpty()) {
            addParam(args, "t", token)
        }


        return args.toString()
    }

    /**
     * Because value is generic, this always calls JSONObject.put(String, Object). Ints, doubles
     * and booleans are boxed and kept as JSON numbers and booleans, not converted to strings.
     */
    private fun <T> addParam(jsonObject: JSONObject, key: String, value: T) {
        jsonObject.put(key, value)
    }


    /*
       **************************
       * Extracting Strings
       **************************
    */

    fun loadApplicationStrings(jsonRoot: JSONObject, context: Context, stringsLoadedInterface: StringsLoadedInterface) {

        // Unlike the other loaders, this trace is stopped inside the disk task, so it does cover
        // the inserts.
        val stringsTrace = FirebasePerformance.getInstance().newTrace("parseAppStrings")
        stringsTrace.start()

        // Every string is inserted on the disk thread, and the listener is called there
        // afterwards.
        AppExecutors.getInstance().diskIO().execute {
            try {
                val jsonDoc = jsonRoot.optJSONObject(tagAdmitOne)
                val stringsDoc = jsonDoc.optJSONObject("appStrings")

                // A missing appStrings node inserts nothing, but stringsLoaded is still called.
                if (stringsDoc != null) {

                    var stringArray = JSONArray()

                    val stringObj = stringsDoc.optJSONObject("appString")

                    if (stringObj != null) {
                        stringArray.put(stringObj)
                    } else {
                        stringArray = stringsDoc.optJSONArray("appString")
                    }

                    // Logs the whole string array at error level on every load.
                    Log.e("STRINGS", stringArray.toString())

                    if (stringArray.length() > 0) {
                        for (y in 0 until stringArray.length()) {
                            // Uses getJSONObject, which throws on an entry that is not an object.
                            // The Throwable catch then ends the loop, and any later strings are
                            // not inserted.
                            val jsonString = stringArray.getJSONObject(y)
                            PatronDatabase(context).a1StringDao().insertString(A1String(jsonString))
                        }
                    }
                }

            } catch (j: Throwable) {
                // Any Throwable is only recorded. The listener cannot tell a failed load from a
                // successful one.
                FirebaseCrashlytics.getInstance().recordException(j)
            }
            stringsTrace.stop()

            // Called on every path once the task has run, so a caller waiting on it is never left
            // waiting.
            stringsLoadedInterface.stringsLoaded()
        }

    }


    /**
     * The listener for loadCircuitInfo. Both methods are called on the disk executor thread.
     */
    interface CircuitAndSiteInterface {
        fun onLoaded(circuit: A1Circuit)
        fun onError(error: String, errorCode: String)
    }

    /**
     * The listener for getTicketInfo, which calls it on the caller's thread with codes 2031-01 and
     * 2031-02.
     */
    interface TicketParsingInterface {
        fun onTicketParsingSuccess()
        fun onTicketParsingFailed(error: String, errorCode: String)
    }

    /**
     * The listener for getSchemeTicketValidation. It receives either the authCode or only an error
     * code, with no message.
     */
    interface SchemeTicketAuthorisedInterface {
        fun onSchemeTicketAuthorised(authCode: String)
        fun onSchemeTicketAuthorisationFailure(errorCode: String)
    }

    /**
     * The failure method takes the error code first, then the message, which is the reverse order
     * of CircuitAndSiteInterface and TicketParsingInterface.
     */
    interface LoyaltyCardParsedInterface {
        fun onLoyaltyCardParsed(loyaltyCard: A1LoyaltyCard)
        fun onLoyaltyCardParsedFailure(errorCode: String, error: String)
    }

    /**
     * Called once per loadApplicationStrings run, on the disk thread, whether or not any strings
     * were stored.
     */
    interface StringsLoadedInterface {
        fun stringsLoaded()
    }

}
