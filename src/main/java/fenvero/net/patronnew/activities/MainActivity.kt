/*
 * Builds the home screen for the selected cinema: a banner carousel of highlighted events, an
 * event list filtered by a spinner, a shop card, notification topic subscriptions and a chain of
 * first-run and alert dialogs. Event data sits in the activity's events and performances lists.
 * loadEvents narrows them into showingEvents and rebuilds the spinner, and updateRecyclerView
 * applies the spinner's searchTitle and hands the result to the adapter, so loadEvents must run
 * before updateRecyclerView. Both onResume and pull-to-refresh read from the database on the
 * diskIO executor, then post all view work to the mainThread executor. setupRecyclerView and
 * createAdapter must run before the first updateRecyclerView, because that call attaches whatever
 * fAdapter holds.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.GlobalObject
import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1adapters.EventAdapter
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1customcomponents.A1StandardTextView
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Circuit
import fenvero.net.patronnew.a1objects.A1Event
import fenvero.net.patronnew.a1objects.A1MenuItems
import fenvero.net.patronnew.a1strings.A1RequestStrings
import fenvero.net.patronnew.a1strings.A1SettingStrings
import fenvero.net.patronnew.a1utils.A1DataUtils
import fenvero.net.patronnew.a1utils.A1DateUtils
import fenvero.net.patronnew.a1utils.A1DialogUtils
import fenvero.net.patronnew.a1utils.A1StringUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.a1utils.AlarmUtils
import fenvero.net.patronnew.a1utils.NotificationUtils
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabase
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.app.NotificationManager
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.google.firebase.messaging.FirebaseMessaging
import com.squareup.picasso.Picasso
import com.synnapps.carouselview.CarouselView

import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * Implements LifecycleObserver so that onAppBackgrounded can be registered against the whole
 * process lifecycle rather than only this activity's lifecycle.
 */
class MainActivity : A1Activity(), LifecycleObserver {

    /**
     * Stays null until createAdapter runs, and stays null when no cinema or circuit is chosen;
     * every use goes through ?., so the list then stays empty and nothing throws.
     */
    private var fAdapter: EventAdapter? = null
    /**
     * Read from the database on the disk thread in onResume, before the main-thread block that
     * calls setNotifications is posted, so that block sees the stored value.
     */
    private var notificationsEnabled = false
    /**
     * Pull-to-refresh handler, built in onCreate and registered with the pullRefresh layout at the
     * end of onCreate.
     */
    var refreshListener: SwipeRefreshLayout.OnRefreshListener? = null

    /**
     * Starts true, and loadEvents sets it back to true for its whole run, so spinner selection
     * callbacks arriving mid-load do not rebuild the list from a half-filled showingEvents.
     */
    private var loadingEvents = true
    private var appAlertText = ""

    /**
     * Empty means show every event in showingEvents; otherwise it holds the exact title picked in
     * the spinner, and updateRecyclerView shows only the first event with that title.
     */
    private var searchTitle = ""

    /**
     * Filled only by loadEvents: events of the chosen cinema whose code lacks "legacy" and that
     * have at least one available, valid performance dated today or later, sorted by title.
     */
    private val showingEvents: ArrayList<A1Event> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before any findViewById call below, or those lookups would
        // find nothing.
        setContentView(R.layout.activity_main)

        // Observes the whole process, not just this activity, so onAppBackgrounded runs when the
        // app as a whole stops, until this activity is destroyed.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        // The header and the spinner stay hidden until onResume has filled them with strings and
        // events; the rotating loader image stands in until onResume clears its animation and
        // hides it.
        this.findViewById<A1StandardTextView>(R.id.cardHeaderText).visibility = View.GONE
        this.findViewById<Spinner>(R.id.eventSpinner).visibility = View.GONE
        A1Utils().rotateImage(this.findViewById(R.id.recyclerViewLoader))

        // The screen background is picked from the primary colour with the two background colours
        // as candidates, and the text colours below are picked against that result with white and
        // black as candidates, so text contrast follows whichever background was chosen.
        val suggestedColor = A1Utils().getSuggestedColor(ContextCompat.getColor(this, R.color.primary), ContextCompat.getColor(this, R.color.backgroundOne), ContextCompat.getColor(this, R.color.backgroundTwo))

        this.findViewById<ConstraintLayout>(R.id.mainActivityLayout).setBackgroundColor(suggestedColor)
        this.findViewById<A1StandardTextView>(R.id.cardHeaderText).setTextColor(A1Utils().getSuggestedColor(suggestedColor, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black)))

        this.findViewById<A1StandardTextView>(R.id.titleLbl).setTextColor(A1Utils().getSuggestedColor(suggestedColor, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black)))
        this.findViewById<A1StandardTextView>(R.id.noPerfsLbl).setTextColor(A1Utils().getSuggestedColor(suggestedColor, ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black)))

        this.findViewById<A1StandardTextView>(R.id.carouselTitle).setTextColor(ContextCompat.getColor(this, R.color.white))
        // The order card always uses the primary colour, so its title, description and recoloured
        // icon are picked against primary rather than against the screen background.
        this.findViewById<ConstraintLayout>(R.id.orderLayoutHolder).setBackgroundColor(ContextCompat.getColor(this, R.color.primary))
        this.findViewById<A1StandardTextView>(R.id.orderTextTitle).setTextColor(A1Utils().getSuggestedColor(ContextCompat.getColor(this, R.color.primary), ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black)))
        this.findViewById<A1StandardTextView>(R.id.orderTextDesc).setTextColor(A1Utils().getSuggestedColor(ContextCompat.getColor(this, R.color.primary), ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black)))
        this.findViewById<ImageView>(R.id.orderImageView).setImageDrawable(A1Utils().recoloredDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mobile_icons_concessions), A1Utils().getSuggestedColor(ContextCompat.getColor(this, R.color.primary), ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.black))))

        // The refresh indicator sits on a primary-coloured disc, with its arrow colour picked
        // against primary from black and white.
        this.findViewById<SwipeRefreshLayout>(R.id.pullRefresh).setProgressBackgroundColorSchemeColor(ContextCompat.getColor(this, R.color.primary))
        this.findViewById<SwipeRefreshLayout>(R.id.pullRefresh).setColorSchemeColors(A1Utils().getSuggestedColor(ContextCompat.getColor(this, R.color.primary), ContextCompat.getColor(this, R.color.black), ContextCompat.getColor(this, R.color.white)))

        appAlertText = chosenCircuit?.appAlert ?: ""

        // Runs on every creation of this activity, so the reminder alarm is scheduled each time
        // the screen is rebuilt.
        AlarmUtils().scheduleReminderAlarm(this)

        // Tapping the card opens the circuit's shop link in the in-app browser; with no circuit
        // loaded the tap does nothing.
        this.findViewById<CardView>(R.id.orderCardHolder).setOnClickListener {
            this.chosenCircuit?.let {
                launchInternalBrowser(it.shopLink)
            }
        }
        // The card shows only when shopEnabled is exactly true; a null circuit compares as false
        // and hides it.
        if(this.chosenCircuit?.shopEnabled == true){
            this.findViewById<CardView>(R.id.orderCardHolder).visibility = View.VISIBLE
        }
        else {
            this.findViewById<CardView>(R.id.orderCardHolder).visibility = View.GONE
        }
        // Fills the card's title and description, falling back to app strings when the circuit
        // leaves them empty.
        this.updateA1ShopInfo()

        // getLayoutTransition is null unless the card's layout enables layout transitions, so this
        // line relies on the layout XML turning them on.
        this.findViewById<CardView>(R.id.orderCardHolder).layoutTransition.enableTransitionType(LayoutTransition.DISAPPEARING)

        // The spinner background follows the circuit's corner style; a missing circuit gets the
        // rounded version.
        this.findViewById<Spinner>(R.id.eventSpinner).background = if(this.chosenCircuit?.straightCorners == true) ContextCompat.getDrawable(this, R.drawable.spinner_background_straight) else ContextCompat.getDrawable(this, R.drawable.spinner_background)

        // Closes the drawer and pauses the carousel first so neither moves under the loading view.
        // A successful fetch then loads the schedule, and both outcomes of that load reload local
        // data; a failed fetch reloads only after the error dialog is dismissed.
        refreshListener = SwipeRefreshLayout.OnRefreshListener {
            findViewById<DrawerLayout>(R.id.a1drawer_layout).closeDrawer(GravityCompat.START)
            this.findViewById<CarouselView>(R.id.carouselView).pauseCarousel()

            // The loading view shows only when the app_updatingschedule string exists; the fetch
            // starts either way.
            this.strings["app_updatingschedule"]?.let {
                showLoadingView(it)
            }

            A1DataUtils().fetchDataFromServer(this, "", this.chosenCinema, object :
                A1DataUtils.DataFetchLoadInterface {
                override fun dataFetchPassed(
                    serverString: String,
                    circuit: A1Circuit
                ) {
                    A1DataUtils().loadSchedule(this@MainActivity, this@MainActivity.chosenCinema, this@MainActivity.chosenCircuit, object :
                        A1DataUtils.ServerFetchLoadScheduleInterface {
                        override fun serverLoadScheduleSuccess() {
                            // Database reads must stay off the main thread, and view work must
                            // stay on it, so each branch reads on diskIO and then posts the UI
                            // rebuild to mainThread.
                            AppExecutors.getInstance().diskIO().execute {

                                // The circuit is read first because the selected-cinema lookup
                                // takes it as input; the !! throws if no circuit is stored.
                                this@MainActivity.chosenCircuit = PatronDatabaseUtils().getCircuit(this@MainActivity)
                                this@MainActivity.chosenCinema = PatronDatabaseUtils().getSelectedCinema(this@MainActivity, this@MainActivity.chosenCircuit!!)
                                // The global caches are replaced first and the activity's own
                                // copies are then pointed at them, so other screens see the same
                                // refreshed lists.
                                GlobalObject.strings = PatronDatabase(this@MainActivity).a1StringDao().allStrings
                                GlobalObject.events = PatronDatabaseUtils().getAllEvents(this@MainActivity, this@MainActivity.chosenCinema)
                                GlobalObject.performances = PatronDatabaseUtils().getAllPerformances(this@MainActivity, this@MainActivity.chosenCinema)

                                this@MainActivity.stringsArray = GlobalObject.strings
                                this@MainActivity.events = GlobalObject.events
                                this@MainActivity.performances = GlobalObject.performances

                                // The order matters: loadEvents fills showingEvents and the
                                // spinner, which updateRecyclerView then reads, and setupCarousel
                                // posts its own main-thread task, so it runs after this block
                                // finishes.
                                AppExecutors.getInstance().mainThread().execute {
                                    this@MainActivity.setupNavigation()
                                    this@MainActivity.loadEvents()
                                    this@MainActivity.setupCarousel()
                                    this@MainActivity.updateRecyclerView()

                                    this@MainActivity.removeLoadingView()
                                    // Stopping the spinner here ends the pull gesture only after
                                    // the list has been rebuilt.
                                    this@MainActivity.findViewById<SwipeRefreshLayout>(R.id.pullRefresh).isRefreshing = false
                                }
                            }
                        }

                        // A failed schedule load still rebuilds the screen from whatever the
                        // database already holds, so the user keeps the last stored schedule.
                        override fun serverLoadScheduleFailed(serverString: String, response: String) {
                            AppExecutors.getInstance().diskIO().execute {
                                this@MainActivity.chosenCircuit = PatronDatabaseUtils().getCircuit(this@MainActivity)
                                this@MainActivity.chosenCinema = PatronDatabaseUtils().getSelectedCinema(this@MainActivity, this@MainActivity.chosenCircuit!!)
                                GlobalObject.strings = PatronDatabase(this@MainActivity).a1StringDao().allStrings
                                GlobalObject.events = PatronDatabaseUtils().getAllEvents(this@MainActivity, this@MainActivity.chosenCinema)
                                GlobalObject.performances = PatronDatabaseUtils().getAllPerformances(this@MainActivity, this@MainActivity.chosenCinema)

                                this@MainActivity.stringsArray = GlobalObject.strings
                                this@MainActivity.events = GlobalObject.events
                                this@MainActivity.performances = GlobalObject.performances

                                AppExecutors.getInstance().mainThread().execute {
                                    this@MainActivity.setupNavigation()
                                    this@MainActivity.loadEvents()
                                    this@MainActivity.setupCarousel()
                                    this@MainActivity.updateRecyclerView()

                                    this@MainActivity.removeLoadingView()
                                    this@MainActivity.findViewById<SwipeRefreshLayout>(R.id.pullRefresh).isRefreshing = false
                                }
                            }
                        }
                    })
                }

                // The loading view is removed before any dialog. The dialog appears only when both
                // the app_loadingdataerror and app_errorfetchingdata strings exist; if either is
                // missing, no dialog shows and no local reload happens.
                override fun dataFetchFailed(error: String, response: String, serverString: String) {
                    AppExecutors.getInstance().mainThread().execute {
                        this@MainActivity.removeLoadingView()
                        this@MainActivity.findViewById<SwipeRefreshLayout>(R.id.pullRefresh).isRefreshing = false

                        this@MainActivity.strings["app_loadingdataerror"]?.let {
                            this@MainActivity.strings["app_errorfetchingdata"]?.let {
                                A1DialogUtils().showErrorDialog(this@MainActivity, this@MainActivity.strings["app_loadingdataerror"]!!, this@MainActivity.strings["app_errorfetchingdata"]!!, this@MainActivity.chosenCircuit, object :
                                    A1DialogUtils.DialogUtilsInterface {
                                    override fun dismissDialog(alertDialog: AlertDialog) {
                                        // On dismissal, local data is reloaded on the disk thread,
                                        // and the dialog closes only after the main-thread rebuild
                                        // has run.
                                        AppExecutors.getInstance().diskIO().execute {
                                            this@MainActivity.chosenCircuit = PatronDatabaseUtils().getCircuit(this@MainActivity)
                                            this@MainActivity.chosenCinema = PatronDatabaseUtils().getSelectedCinema(this@MainActivity, this@MainActivity.chosenCircuit!!)
                                            GlobalObject.strings = PatronDatabase(this@MainActivity).a1StringDao().allStrings
                                            GlobalObject.events = PatronDatabaseUtils().getAllEvents(this@MainActivity, this@MainActivity.chosenCinema)
                                            GlobalObject.performances = PatronDatabaseUtils().getAllPerformances(this@MainActivity, this@MainActivity.chosenCinema)

                                            this@MainActivity.stringsArray = GlobalObject.strings
                                            this@MainActivity.events = GlobalObject.events
                                            this@MainActivity.performances = GlobalObject.performances

                                            AppExecutors.getInstance().mainThread().execute {
                                                this@MainActivity.setupNavigation()
                                                this@MainActivity.loadEvents()
                                                this@MainActivity.setupCarousel()
                                                this@MainActivity.updateRecyclerView()

                                                alertDialog.dismiss()
                                                this@MainActivity.findViewById<SwipeRefreshLayout>(R.id.pullRefresh).isRefreshing = false
                                            }
                                        }
                                    }
                                }, "", this@MainActivity.strings)
                            }
                        }
                    }
                }
            })
        }
        this.findViewById<SwipeRefreshLayout>(R.id.pullRefresh).setOnRefreshListener(refreshListener)
        // Asks the scroll view's parent to treat the scroll view as its focused child, so focus
        // starts on the scrolling content.
        this.findViewById<NestedScrollView>(R.id.nestedScroller).parent.requestChildFocus(this.findViewById<NestedScrollView>(R.id.nestedScroller), this.findViewById<NestedScrollView>(R.id.nestedScroller))
    }

    override fun onResume() {
        super.onResume()

        // All database reads in onResume happen here on the disk thread; the view setup is posted
        // to the main thread at the end.
        AppExecutors.getInstance().diskIO().execute {

            // A BOOKINGID extra opens the bookings screen, but only when it is non-empty and a
            // booking with that audit value exists in the database.
            this.intent?.extras?.getString("BOOKINGID", "")?.let {bookingID ->
                if (bookingID != "") {
                    PatronDatabaseUtils().getBookingByAudit(this, bookingID)?.let {
                        this.selectItem(A1MenuItems().bookings)
                    }
                }
            }
            // The selectCinema extra opens the cinema list directly.
            if(this.intent?.getBooleanExtra("selectCinema", false) == true){
                this.selectItem(A1MenuItems().ourCinemas)
            }
            notificationsEnabled = PatronDatabaseUtils().getBoolSetting(this, A1SettingStrings().notificationsEnabled)

            // Clears the in-memory order so a new visit to this screen starts with no basket.
            this.currentOrder = null
            this.orderItems = arrayListOf()

            //Cancel any order that is still stored as the current one.
            PatronDatabaseUtils().getCurrentOrder(this)?.let {cancelledOrder ->
                PatronDatabaseUtils().cancelOrder(this, cancelledOrder)
            }

            this.setupNavigation()

            // setupRecyclerView and createAdapter must come before updateRecyclerView, which
            // attaches fAdapter; createAdapter runs on each resume, so it picks up a changed
            // cinema, circuit or strings.
            AppExecutors.getInstance().mainThread().execute {

                this.findViewById<A1StandardTextView>(R.id.cardHeaderText).text = this.strings["app_nowshowing"]

                setupRecyclerView()
                createAdapter()
                loadEvents()
                setupCarousel()
                updateRecyclerView()

                // A channel is created only for a cinema with a non-empty name, named after it; a
                // cinema named "Central" gets the description "Central notification channel".
                if(this.chosenCinema?.name ?: "" != ""){
                    this.chosenCinema?.let {
                        NotificationUtils().createNotificationChannel(
                            this,
                            NotificationManager.IMPORTANCE_HIGH,
                            true,
                            it.name,
                            String.format(Locale.getDefault(), "%s notification channel", it.name))
                    }
                }

                // The toolbar title is set only when this layout has a toolBar view and a cinema
                // is chosen.
                if(this.findViewById<Toolbar>(R.id.toolBar) != null && this.chosenCinema != null){
                    loadToolBar(this.chosenCinema!!.name, null)
                }

                this.findViewById<A1StandardTextView>(R.id.titleLbl).text = this.strings["app_ohno"]
                this.findViewById<A1StandardTextView>(R.id.noPerfsLbl).text = this.strings["app_noperformancesscheduled"]

                // Reveals the header and spinner hidden in onCreate, now that they hold strings
                // and events.
                this.findViewById<A1StandardTextView>(R.id.cardHeaderText).visibility = View.VISIBLE
                this.findViewById<Spinner>(R.id.eventSpinner).visibility = View.VISIBLE
                this.removeLoadingView()

                // checkFirstRun starts the dialog chain, and the rotating loader from onCreate is
                // stopped and hidden afterwards.
                setNotifications()
                checkFirstRun()
                this.findViewById<ImageView>(R.id.recyclerViewLoader).clearAnimation()
                this.findViewById<ImageView>(R.id.recyclerViewLoader).visibility = View.GONE
            }
        }
    }

    /**
     * Two passes are made. The first keeps this cinema's non-legacy events that have any
     * performance at all. The second collects the IDs of events with an upcoming, available, valid
     * performance. showingEvents is the intersection of the two.
     */
    fun loadEvents(){
        this.loadingEvents = true

        val tmpEvents: ArrayList<A1Event> = arrayListOf()
        for(event in this.events){
            // Lowercasing with Locale.ROOT excludes "LEGACY", "Legacy" and "legacy" alike,
            // whatever the device locale.
            if(!event.code.lowercase(Locale.ROOT).contains("legacy")){
                // With no cinema chosen, the code falls back to "", so only events with an empty
                // siteCode would match.
                if(this.chosenCinema?.code ?: "" == event.siteCode){
                    // This runs once per event per performance; the contains check stops an event
                    // with several performances from being added once per performance.
                    for(perf in this.performances){
                        if(perf.parentEventID == event.code){
                            if(!tmpEvents.contains(event)){
                                tmpEvents.add(event)
                            }
                        }
                    }
                }
            }
        }

        // Cleared before refilling so repeated calls do not pile up duplicates.
        showingEvents.clear()

        val availableEvents: ArrayList<String> = arrayListOf()

        for(perf in this.performances){
            // Today is formatted with dateToStr and then parsed with the same ddMMyyyy pattern as
            // the performance date, so both sides are compared in the same form; compareTo >= 0
            // keeps performances dated today as well as later ones.
            if(A1StringUtils().strToDate(perf.date, "ddMMyyyy").compareTo(A1StringUtils().strToDate(A1DateUtils().dateToStr(Date(), false), "ddMMyyyy")) >= 0){
                if(perf.available) {
                    // With no circuit loaded the condition is never true, so availableEvents stays
                    // empty and no events show.
                    if (this.chosenCircuit
                            ?.let { A1Utils().performanceIsValid(perf, it) } == true
                    ) {
                        if(!availableEvents.contains(perf.parentEventID)){
                            availableEvents.add(perf.parentEventID)
                        }
                    }
                }
            }
        }

        // Example: tmpEvents holds E1 and E2, and only E2 has a performance dated today that is
        // available and valid, so showingEvents ends up holding just E2.
        for(event in tmpEvents){
            if (availableEvents.contains(event.code)) {
                this.showingEvents.add(event)
            }
        }

        if (this.showingEvents.size > 1) {
            // Sorting on uppercased titles makes the order case-insensitive, so "avatar" sorts
            // before "Zoo" instead of after it.
            this.showingEvents.sortBy { it.title.uppercase(Locale.ROOT) }
        }

        // The spinner is rebuilt from the new showingEvents before loadingEvents is cleared.
        createEventSpinner()
        loadingEvents = false
    }

    /**
     * When enabled, subscribes to INFORMATION, MARKETING, the cinema code and the circuit code,
     * and to TEST only when the debugMode string resource is exactly "true". When disabled,
     * unsubscribes from all of these. Language topics are handled afterwards in both cases.
     */
    private fun setNotifications(){
        if(notificationsEnabled){
            FirebaseMessaging.getInstance().subscribeToTopic("INFORMATION")
            FirebaseMessaging.getInstance().subscribeToTopic("MARKETING")
            this.chosenCinema?.let {
                FirebaseMessaging.getInstance().subscribeToTopic(it.code)
            }
            this.chosenCircuit?.let {
                FirebaseMessaging.getInstance().subscribeToTopic(it.circuitCode)
            }
            if(this.resources.getString(R.string.debugMode) == "true") {
                FirebaseMessaging.getInstance().subscribeToTopic("TEST")
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("TEST")
            }
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("INFORMATION")
            FirebaseMessaging.getInstance().unsubscribeFromTopic("MARKETING")
            this.chosenCinema?.let {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(it.code)
            }
            this.chosenCircuit?.let {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(it.circuitCode)
            }
            FirebaseMessaging.getInstance().unsubscribeFromTopic("TEST")
        }

        getNotificationLanguage()
    }

    /**
     * All four language topics are dropped first, so a change of device language leaves at most
     * the current one. When notifications are enabled, ENGLISH is always subscribed and then the
     * device language's topic: "es" gives ENGLISH and SPANISH, while "fr" gives ENGLISH alone.
     */
    private fun getNotificationLanguage(){
        FirebaseMessaging.getInstance().unsubscribeFromTopic("ENGLISH")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("SPANISH")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("CATALAN")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("PORTUGESE")

        if(notificationsEnabled){
            FirebaseMessaging.getInstance().subscribeToTopic("ENGLISH")
            when (Locale.getDefault().language) {
                "en" -> FirebaseMessaging.getInstance().subscribeToTopic("ENGLISH")
                "es" -> FirebaseMessaging.getInstance().subscribeToTopic("SPANISH")
                "ca" -> FirebaseMessaging.getInstance().subscribeToTopic("CATALAN")
                "pt" -> FirebaseMessaging.getInstance().subscribeToTopic("PORTUGESE")
            }
        }
    }

    /**
     * Only an empty string falls back to the app strings. A null circuit leaves both values null,
     * so the views show no text. If the fallback key is missing, the template turns the null into
     * the literal text "null".
     */
    private fun updateA1ShopInfo(){
        var shopHeaderTitle: String? = this.chosenCircuit?.shopLinkTitle
        var shopHeaderDesc: String? = this.chosenCircuit?.shopLinkDescription

        if(shopHeaderTitle == ""){
            shopHeaderTitle = "${this.strings["app_concessiontitle"]}"
        }

        if(shopHeaderDesc == ""){
            shopHeaderDesc = "${this.strings["app_concessiontext"]}"
        }

        this.findViewById<A1StandardTextView>(R.id.orderTextTitle).text = shopHeaderTitle
        this.findViewById<A1StandardTextView>(R.id.orderTextDesc).text = shopHeaderDesc
    }

    /**
     * After a 10 second delay, the card slides left over half a second by the width of
     * orderTextHolder; for a 300 px holder it ends at translationX -300. Unless settings are being
     * shown, the cinema is marked as having seen its alerts and saved, so checkAlerts skips the
     * alerts on later runs.
     */
    fun hideOrderPopout(showingSettings: Boolean = false){
        AppExecutors.getInstance().mainThread().execute {
            val slide = ObjectAnimator.ofFloat(this.findViewById<CardView>(R.id.orderCardHolder), "translationX", -this.findViewById<ConstraintLayout>(R.id.orderTextHolder).width.toFloat())
            slide.startDelay = 10000;
            slide.duration = 500
            slide.start()
            if(!showingSettings){
                if(this.chosenCinema != null){
                    this.chosenCinema!!.seenAlerts = true
                }
                this.chosenCinema?.let {
                    PatronDatabaseUtils().updateCinema(it, this)
                }
            }
        }
    }


    /**
     * The setting is read on the disk thread. On first load a dialog leads to settings, and
     * hideOrderPopout(true) there leaves seenAlerts unset so the alerts still show on a later run.
     * Otherwise checkAlerts runs, still on the disk thread.
     */
    private fun checkFirstRun() {
        AppExecutors.getInstance().diskIO().execute {
            if (PatronDatabaseUtils().getBoolSetting(this, A1SettingStrings().appFirstLoad) == true) {
                AppExecutors.getInstance().mainThread().execute {
                    this.strings["app_reviewsettings"]?.let {
                        this.strings["app_updatesettings"]?.let {
                            // The dialog shows only when both the app_reviewsettings and
                            // app_updatesettings strings exist.
                            showErrorDialog(
                                this.strings["app_reviewsettings"]!!,
                                this.strings["app_updatesettings"]!!,
                                object : A1DialogUtils.DialogUtilsInterface {
                                    override fun dismissDialog(alertDialog: AlertDialog) {
                                        alertDialog.dismiss()
                                        this@MainActivity.selectItem(A1MenuItems().settings)
                                        this@MainActivity.hideOrderPopout(true)
                                    }
                                },
                                ""
                            )
                        }
                    }
                }
            } else {
                checkAlerts()
            }
        }
    }

    /**
     * Dialogs chain through their dismiss callbacks: the debug notice in debug builds, then the
     * circuit's app alert, then the cinema's site alert, and finally hideOrderPopout, which marks
     * them seen. showAppAlert and hideOrderPopout both post to the main thread, so this chain can
     * start from the disk thread.
     */
    private fun checkAlerts() {
        // Each flag is true unless the text is exactly ""; a null cinema or circuit also makes it
        // true, but the ?.let calls below then skip that alert.
        val hasInfoAlert =
            this.chosenCinema?.siteAlert != ""
        val hasAppAlert =
            this.chosenCircuit?.appAlert != ""

        // Once the cinema's alerts are marked seen, all dialogs are skipped and only the card
        // slide runs.
        if (this.chosenCinema != null && !this.chosenCinema!!.seenAlerts) {
            if(this.resources.getString(R.string.debugMode) == "true"){
                showErrorDialog(
                    "This app is currently in debug mode",
                    "Debug Mode",
                    object : A1DialogUtils.DialogUtilsInterface {
                        override fun dismissDialog(alertDialog: AlertDialog) {
                            alertDialog.dismiss()
                            if (hasAppAlert) {
                                this@MainActivity.chosenCircuit?.appAlert?.let {
                                    this@MainActivity.showAppAlert(
                                        it,
                                        this@MainActivity.chosenCinema!!,
                                        object : A1DialogUtils.DialogUtilsInterface {
                                            override fun dismissDialog(alertDialog: AlertDialog) {
                                                alertDialog.dismiss()
                                                if (hasInfoAlert) {
                                                    this@MainActivity.chosenCinema?.siteAlert?.let {
                                                        this@MainActivity.showAppAlert(
                                                            it,
                                                            this@MainActivity.chosenCinema!!,
                                                            object : A1DialogUtils.DialogUtilsInterface {
                                                                override fun dismissDialog(
                                                                    alertDialog: AlertDialog
                                                                ) {
                                                                    alertDialog.dismiss()
                                                                    this@MainActivity.hideOrderPopout()
                                                                }
                                                            }
                                                        )
                                                    }
                                                } else {
                                                    this@MainActivity.hideOrderPopout()
                                                }
                                            }
                                        }
                                    )
                                }
                            } else if (hasInfoAlert) {
                                this@MainActivity.chosenCinema?.siteAlert?.let {
                                    this@MainActivity.showAppAlert(
                                        it,
                                        this@MainActivity.chosenCinema!!,
                                        object : A1DialogUtils.DialogUtilsInterface {
                                            override fun dismissDialog(alertDialog: AlertDialog) {
                                                alertDialog.dismiss()
                                                this@MainActivity.hideOrderPopout()
                                            }
                                        }
                                    )
                                }
                            } else {
                                this@MainActivity.hideOrderPopout()
                            }
                        }
                    },
                    "2000-01"
                )
            } else {
                // Example: with appAlert "Closed Monday" and siteAlert "", one dialog titled with
                // the cinema name shows, and its dismissal calls hideOrderPopout.
                if (hasAppAlert) {
                    this.chosenCircuit?.appAlert?.let {
                        this.showAppAlert(it, this.chosenCinema!!, object : A1DialogUtils.DialogUtilsInterface {
                            override fun dismissDialog(alertDialog: AlertDialog) {
                                alertDialog.dismiss()
                                if (hasInfoAlert) {
                                    this@MainActivity.chosenCinema?.siteAlert?.let {
                                        this@MainActivity.showAppAlert(
                                            it,
                                            this@MainActivity.chosenCinema!!,
                                            object : A1DialogUtils.DialogUtilsInterface {
                                                override fun dismissDialog(alertDialog: AlertDialog) {
                                                    alertDialog.dismiss()
                                                    this@MainActivity.hideOrderPopout()
                                                }
                                            }
                                        )
                                    }
                                } else {
                                    hideOrderPopout()
                                }
                            }
                        })
                    }
                } else if (hasInfoAlert) {
                    this.chosenCinema?.siteAlert?.let {
                        this.showAppAlert(
                            it, this.chosenCinema!!, object : A1DialogUtils.DialogUtilsInterface {
                                override fun dismissDialog(alertDialog: AlertDialog) {
                                    alertDialog.dismiss()
                                    this@MainActivity.hideOrderPopout()
                                }
                            })
                    }
                } else {
                    this.hideOrderPopout()
                }
            }
        } else {
            this.hideOrderPopout()
        }
    }

    /**
     * Posts to the main thread so callers on the disk thread can use it; the dialog is titled with
     * the cinema's name and carries the given message.
     */
    fun showAppAlert(
        message: String,
        cinema: A1Cinema,
        onClickListener: A1DialogUtils.DialogUtilsInterface
    ) {
        AppExecutors.getInstance().mainThread().execute {
            A1DialogUtils().showErrorDialog(
                this,
                cinema.name,
                message, chosenCircuit,
                onClickListener, "", this.strings
            )
        }
    }

    /**SETUP RECYCLERVIEW**/
    private fun setupRecyclerView(){
        // A LinearLayoutManager lays the event cards out as a vertical list.
        this.findViewById<RecyclerView>(R.id.cardRecyclerView).layoutManager = LinearLayoutManager(this)
    }

    /**SETUP AND LOAD CAROUSEL**/
    fun setupCarousel() {
        // Posting defers the setup until after the current main-thread task, even when this is
        // called from the main thread.
        AppExecutors.getInstance().mainThread().execute {
            val activity = this
            // The page count is reset first so banners from an earlier call do not linger.
            this.findViewById<CarouselView>(R.id.carouselView).pageCount = 0

            // Banners come from all loaded events, not from showingEvents, and only from
            // highlighted or showcased events that have a banner URL.
            val tmpEvents: ArrayList<A1Event> = arrayListOf()
            for(event in this.events){
                if(event.highlight || event.showcase){
                    if(event.bannerURL.isNotEmpty()) {
                        tmpEvents.add(event)
                    }
                }
            }

            this.findViewById<CarouselView>(R.id.carouselView).setImageListener { position, imageView ->
                if(tmpEvents.isNotEmpty()) {
                    // The bounds check skips positions beyond the current banner list.
                    if (position <= tmpEvents.size - 1) {
                        imageView?.scaleType = ImageView.ScaleType.FIT_XY
                        if (tmpEvents[position].bannerURL.isNotEmpty()) {
                            Picasso.get().load(tmpEvents[position].bannerURL)
                                .into(imageView)
                        }
                    }
                }
            }

            // With no banners the title strip is hidden and the page count stays at 0.
            if (tmpEvents.size <= 0) {
                this.findViewById<ConstraintLayout>(R.id.carouselTitleHolder).visibility = View.GONE
            } else{
                this.findViewById<CarouselView>(R.id.carouselView).setPageCount(tmpEvents.size)
            }

            this.findViewById<CarouselView>(R.id.carouselView).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                // Both scroll and selection update the caption and rating image, so the text
                // follows the visible banner while swiping.
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    if(tmpEvents.isNotEmpty()) {
                        if (position > tmpEvents.size - 1) return
                        val thisEvent = tmpEvents[position]
                        activity.findViewById<A1StandardTextView>(
                            R.id.carouselTitle
                        ).text = thisEvent.title
                        if (activity.findViewById<ImageView>(R.id.carouselRating) != null) {
                            Picasso.get().load(
                                this@MainActivity.chosenCinema?.let {
                                    A1RequestStrings().getRatingImageURL(
                                        it,
                                        thisEvent
                                    )
                                }
                            ).into(activity.findViewById<ImageView>(R.id.carouselRating))
                        }
                    }
                }

                override fun onPageSelected(position: Int) {
                    if(tmpEvents.isNotEmpty()) {
                        if (position > tmpEvents.size - 1) return
                        val thisEvent = tmpEvents[position]
                        if (activity.findViewById<A1StandardTextView>(R.id.carouselTitle) != null) {
                            activity.findViewById<A1StandardTextView>(R.id.carouselTitle).text =
                                thisEvent.title
                        }
                        if (activity.findViewById<ImageView>(R.id.carouselRating) != null) {
                            Picasso.get().load(
                                this@MainActivity.chosenCinema?.let {
                                    A1RequestStrings().getRatingImageURL(
                                        it,
                                        thisEvent
                                    )
                                }
                            ).into(activity.findViewById<ImageView>(R.id.carouselRating))
                        }
                    }
                }
            })

            // A tapped banner becomes the chosen event before the details screen opens.
            this.findViewById<CarouselView>(R.id.carouselView).setImageClickListener { position ->
                val thisEvent = tmpEvents[position]
                activity.chosenEvent = thisEvent
                selectItem(A1MenuItems().eventDetails)
            }

            // The static image holder is swapped for the carousel only when there is at least one
            // banner; otherwise their visibility is left as it was.
            if (tmpEvents.isNotEmpty()) {
                findViewById<ConstraintLayout>(R.id.carouselImageViewHolder).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.carouselHolder).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.carouselTitleHolder).visibility = View.VISIBLE

                findViewById<CarouselView>(R.id.carouselView).playCarousel()
            }
        }
    }

    /**CREATE AND UPDATE RECYCLERVIEW**/
    private fun createAdapter() {
        // Reset first so a missing cinema or circuit leaves no adapter built from earlier values.
        this.fAdapter = null
        if (this.chosenCinema != null && this.chosenCircuit != null) {
            this.fAdapter = EventAdapter(this,
                object : A1Activity.EventClickListener {
                    override fun onMoreInfoClick(event: A1Event) {
                        chosenEvent = event
                        selectItem(A1MenuItems().eventDetails)
                    }

                    override fun onShowTimesClick(event: A1Event) {
                        chosenEvent = event
                        selectItem(A1MenuItems().showtimes)
                    }
                },
                this.chosenCircuit!!,
                this.chosenCinema!!,
                this.strings
            )
        }
    }

    fun updateRecyclerView() {
        // The adapter is cleared and given a null entry before the list is computed; that entry is
        // removed again just before the real events are added.
        this.fAdapter?.removeAllData()
        this.fAdapter?.addNullData()

        this.findViewById<RecyclerView>(R.id.cardRecyclerView).adapter = this.fAdapter

        val tmpEvents: ArrayList<A1Event> = arrayListOf()
        // With an empty searchTitle, the first iteration copies every event and stops. With a
        // title, only the first exact match is kept: two events both titled "Dune" show just the
        // first. An empty showingEvents never enters the loop.
        getSelectedEvent@ for (event in showingEvents) {
            if(this.searchTitle.isNotEmpty()){
                if(event.title == this.searchTitle){
                    tmpEvents.add(event)
                    break@getSelectedEvent
                }
            } else {
                tmpEvents.addAll(showingEvents)
                break@getSelectedEvent
            }
        }

        // With nothing to show, the list is replaced by the "oh no" and "no performances
        // scheduled" labels.
        if (tmpEvents.size <= 0) {
            this.findViewById<A1StandardTextView>(R.id.titleLbl).visibility = View.VISIBLE
            this.findViewById<A1StandardTextView>(R.id.noPerfsLbl).visibility = View.VISIBLE
            this.findViewById<RecyclerView>(R.id.cardRecyclerView).visibility = View.GONE
        } else {
            this.findViewById<A1StandardTextView>(R.id.titleLbl).visibility = View.GONE
            this.findViewById<A1StandardTextView>(R.id.noPerfsLbl).visibility = View.GONE
            this.findViewById<RecyclerView>(R.id.cardRecyclerView).visibility = View.VISIBLE
        }
        this.fAdapter?.removeNullData()
        this.fAdapter?.addData(tmpEvents, true)
    }

    /**
     * The first entry is the app_allevents string when it exists, followed by the showingEvents
     * titles in sorted order.
     */
    private fun createEventSpinner(){
        val spinnerValues = arrayListOf<String>()
        this.strings["app_allevents"]?.let {
            spinnerValues.add(it)
        }

        for(event in this.showingEvents){
            spinnerValues.add(event.title)
        }

        val arrayAdapter = ArrayAdapter(this, R.layout.a1spinner_item_custom, spinnerValues)
        arrayAdapter.setDropDownViewResource(R.layout.a1spinner_item_dropdown_custom)
        this.findViewById<Spinner>(R.id.eventSpinner).adapter = arrayAdapter

        this.findViewById<Spinner>(R.id.eventSpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Posting runs the update after the current main-thread work instead of inside the
                // selection callback.
                this@MainActivity.findViewById<Spinner>(R.id.eventSpinner).post {
                    this@MainActivity.searchTitle = ""
                    // Position 0 means all events; this relies on the app_allevents entry being
                    // present, because without it the first title sits at 0 and picking it clears
                    // the filter.
                    if (position > 0) {
                        this@MainActivity.searchTitle = spinnerValues[position]
                    }

                    if(!this@MainActivity.loadingEvents) {
                        this@MainActivity.updateRecyclerView()
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    /**
     * Registered on the process lifecycle, so this runs when the whole app stops rather than when
     * this activity alone does, leaving the drawer closed on return.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        this.findViewById<DrawerLayout>(R.id.a1drawer_layout).closeDrawer(
            GravityCompat.START
        )
    }

    override fun onDestroy() {
        // The process lifecycle outlives this activity, so the observer is removed here to stop it
        // holding a destroyed activity.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        super.onDestroy()
    }
}
