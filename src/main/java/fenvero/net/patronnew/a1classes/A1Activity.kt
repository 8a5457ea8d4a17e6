/*
 * Base activity that holds the booking state shared by the app's screens: the chosen circuit,
 * cinema, event, performance and order, plus cached cinemas, events, performances and localised
 * strings. onCreate fills this state from intent extras and from GlobalObject. When any global
 * list is empty it loads that list from the local database on the disk thread, then runs onResume
 * again. Screens call loadToolBar and setupNavigation to build the toolbar and the drawer; drawer
 * entries are posted to the main thread and their clicks go to selectItem. selectItem maps an id
 * to the next screen, reloads the current order on the disk thread and forwards the shared state
 * as extras, while the booking methods chain reserveTickets, ticketsContinueBooking and
 * checkForChargesAndTerms with shared loading and error dialogs.
 */
package fenvero.net.patronnew.a1classes

import fenvero.net.patronnew.GlobalObject
import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1Enums.ItemType
import fenvero.net.patronnew.a1adapters.MenuHeaderAdapter
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Circuit
import fenvero.net.patronnew.a1objects.A1Event
import fenvero.net.patronnew.a1objects.A1MenuItems
import fenvero.net.patronnew.a1objects.A1Order
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1objects.A1Performance
import fenvero.net.patronnew.a1objects.A1Special
import fenvero.net.patronnew.a1objects.A1StockItem
import fenvero.net.patronnew.a1objects.A1String
import fenvero.net.patronnew.a1objects.A1TicketType
import fenvero.net.patronnew.a1objects.A1User
import fenvero.net.patronnew.a1strings.A1ArgStrings
import fenvero.net.patronnew.a1strings.A1RequestStrings
import fenvero.net.patronnew.a1strings.A1SettingStrings
import fenvero.net.patronnew.a1utils.A1DialogUtils
import fenvero.net.patronnew.a1utils.A1RequestUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.activities.BookingsActivity
import fenvero.net.patronnew.activities.BuyTicketsActivity
import fenvero.net.patronnew.activities.ChargesActivity
import fenvero.net.patronnew.activities.CheckoutDetailsActivity
import fenvero.net.patronnew.activities.CheckoutPaymentActivity
import fenvero.net.patronnew.activities.CheckoutReviewActivity
import fenvero.net.patronnew.activities.CinemaDetailsActivity
import fenvero.net.patronnew.activities.CinemasActivity
import fenvero.net.patronnew.activities.EventDetailsActivity
import fenvero.net.patronnew.activities.EventListActivity
import fenvero.net.patronnew.activities.GiftVoucherActivity
import fenvero.net.patronnew.activities.LoyaltyCardActivity
import fenvero.net.patronnew.activities.MainActivity
import fenvero.net.patronnew.activities.SeatPlanActivity
import fenvero.net.patronnew.activities.SettingsActivity
import fenvero.net.patronnew.activities.ShowingActivity
import fenvero.net.patronnew.activities.ShowtimesActivity
import fenvero.net.patronnew.activities.SpecialActivity
import fenvero.net.patronnew.activities.TermsActivity
import fenvero.net.patronnew.activities.TreatsActivity
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabase
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.perf.FirebasePerformance

import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Open so screens can extend it and use `this is MainActivity`-style checks below. As a
 * DrawerListener it recolours the toolbar button while the navigation drawer slides.
 */
open class A1Activity : AppCompatActivity(), DrawerLayout.DrawerListener {

    /**
     * True from the start of addMenuItems until its final main-thread post. setupNavigation checks
     * it so a second build does not start while the first is still posting entries.
     */
    private var addingMenuItems: Boolean = false

    /**
     * Both come from the "cinema" and "circuit" extras and stay null when those are absent. Many
     * methods below skip their work or return early when either is null.
     */
    var chosenCinema: A1Cinema? = null
    var chosenCircuit: A1Circuit? = null

    /**
     * Set in onCreate only when the "eventCode" extra matches an event at the chosen cinema.
     * Reading it while unset throws, so check chosenEventInitialized where the extra may be
     * missing.
     */
    lateinit var chosenEvent: A1Event
    fun chosenEventInitialized(): Boolean = this::chosenEvent.isInitialized

    /**
     * Set in onCreate only when the "perfCode" extra matches a performance at the chosen cinema.
     * The booking branches of selectItem, reserveTickets and ticketsContinueBooking read it
     * directly, so it must be set before they run.
     */
    lateinit var chosenPerformance: A1Performance
    fun chosenPerformanceInitialized(): Boolean = this::chosenPerformance.isInitialized

    lateinit var currentUser: A1User

    /**
     * When non-null, the cinemaDetail entry in selectItem opens details for this cinema instead of
     * chosenCinema.
     */
    var cinemaToView: A1Cinema? = null
    /**
     * Starts from the "order" extra. selectItem replaces it with the database's current order
     * before each intent-based navigation.
     */
    var currentOrder: A1Order? = null
    var selectedTicketType: A1TicketType? = null

    /**
     * At most one loading dialog at a time. showLoadingView creates one only while this is null,
     * and removeLoadingView dismisses it and resets it to null.
     */
    private var fLoadingView: AlertDialog? = null
    private var firebaseAnalytics: FirebaseAnalytics? = null
    var isLoadingMenuItems = false
    /**
     * Tracks whether the collapsed toolbar currently shows the circuit name, so that on expand the
     * title is cleared only once.
     */
    private var isShow: Boolean = false
    /**
     * Read from the "returnEventDetails" extra and forwarded unchanged in the showtimes intent.
     */
    var returnEventDetails: Boolean = false
    /**
     * Set on the disk thread in onCreate when the database holds any terms.
     * checkForChargesAndTerms uses it to decide whether the terms step is included.
     */
    var showTerms: Boolean = false
    /**
     * Read from the "isWhenEdit" extra and forwarded in the showtimes intent.
     */
    var whenEditOverride: Boolean = false

    /**
     * The disk thread fills these in addMenuItems, and selectItem reads them on the main thread.
     * Copy-on-write lists let those reads iterate while writes are going on. Ids in specialsList
     * open SpecialActivity, and ids in linksList open the special's moreInfoUrl.
     */
    private var specialsList: MutableList<A1Special> = CopyOnWriteArrayList()
    private var linksList: MutableList<A1Special> = CopyOnWriteArrayList()

    /**
     * -1 means the app bar has not been measured yet. The first offset callback stores
     * totalScrollRange here.
     */
    private var scrollRange: Int = -1

    /**
     * The same two list instances are passed to MenuHeaderAdapter, so entries added later show up
     * after notifyDataSetChanged. They are changed only inside main-thread posts.
     */
    private var menuHeaderItems: ArrayList<MenuItem> = ArrayList()
    private var menuItems: ArrayList<MenuItem> = ArrayList()

    /**
     * Forwarded as "specialName" on every selectItem navigation. paymentMethod is forwarded only
     * to the payment screen.
     */
    var selectedSpecial: String = ""
    var paymentMethod: String = ""

    /**
     * Maps a localised-string key to its text. A lookup returns null for a missing key, and most
     * callers then skip the matching menu entry or dialog.
     */
    var strings: Map<String, String> = LinkedHashMap()
    /**
     * Lets a screen skip the next order check. onResume skips the check when this is false, then
     * sets it back to true, so each false value skips exactly one resume.
     */
    var shouldCheckOrderStatus: Boolean = true

    /**
     * Per-activity copies of the GlobalObject lists. In onCreate, events is replaced by a filtered
     * list, and eventPerformances collects the chosen event's performances.
     */
    var events: ArrayList<A1Event> = ArrayList()
    var performances: ArrayList<A1Performance> = ArrayList()
    var eventPerformances: ArrayList<A1Performance> = ArrayList()
    var specials: ArrayList<A1Special> = ArrayList()
    var orderItems: ArrayList<A1OrderItem> = ArrayList()
    var treats: ArrayList<A1StockItem> = ArrayList()
    var cinemas: ArrayList<A1Cinema> = ArrayList()
    var stringsArray: ArrayList<A1String> = ArrayList()

    interface EventClickListener {
        fun onMoreInfoClick(event: A1Event)

        fun onShowTimesClick(event: A1Event)
    }

    /**
     * setupNavigation supplies an implementation that sends the clicked entry's id to selectItem.
     */
    interface MenuItemInterface {
        fun onMenuItemClick(menuItem: MenuItem)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mContext = this
        // With `as?`, a missing extra or one of another type gives null instead of throwing.
        chosenCircuit = intent.getSerializableExtra("circuit") as? A1Circuit
        chosenCinema = intent.getParcelableExtra<Parcelable>("cinema") as? A1Cinema
        currentOrder = intent.getSerializableExtra("order") as? A1Order

        // The load runs only when a cache is empty. The code after this block still runs right
        // away with whatever GlobalObject holds, so the lists may be empty until the background
        // pass finishes.
        if (GlobalObject.cinemas.isEmpty() || GlobalObject.events.isEmpty() || GlobalObject.performances.isEmpty() || GlobalObject.strings.isEmpty()) {
            AppExecutors.getInstance().diskIO().execute {
                // Each list is loaded only if it is still empty, so a list another screen has
                // already filled is kept.
                if (GlobalObject.cinemas.isEmpty()) {
                    GlobalObject.cinemas = PatronDatabaseUtils().getAllCinemas(mContext)
                }
                if (GlobalObject.events.isEmpty()) {
                    GlobalObject.events = PatronDatabaseUtils().getAllEvents(mContext, chosenCinema)
                }
                if (GlobalObject.performances.isEmpty()) {
                    GlobalObject.performances = PatronDatabaseUtils().getAllPerformances(mContext, chosenCinema)
                }
                if (GlobalObject.strings.isEmpty()) {
                    GlobalObject.strings = PatronDatabase(mContext).a1StringDao().getAllStrings()
                }

                // Back on the main thread, the fields are refreshed from the loaded caches and the
                // string map is rebuilt. onResume is then called again so the delayed order check
                // runs with the loaded strings.
                AppExecutors.getInstance().mainThread().execute {
                    cinemas = GlobalObject.cinemas
                    events = GlobalObject.events
                    performances = GlobalObject.performances
                    stringsArray = GlobalObject.strings
                    A1Utils().getLocalisedStringMap(mContext, stringsArray, object : A1Utils.LocalisedMultipleStringInterface {
                        override fun foundLocalisedStrings(foundStrings: Map<String, String>) {
                            strings = foundStrings
                        }
                    })
                    onResume()
                }
            }
        }
        // This immediate copy serves the rest of onCreate. It may hold empty lists when the
        // background load above is still running.
        cinemas = GlobalObject.cinemas
        events = GlobalObject.events
        performances = GlobalObject.performances
        stringsArray = GlobalObject.strings

        // These extras replace the default empty lists only when present.
        val a1OrderItems = intent.getParcelableArrayListExtra<A1OrderItem>("orderItems")
        val a1Treats = intent.getParcelableArrayListExtra<A1StockItem>("treats")

        // Builds the key-to-text map from stringsArray through the callback. Here stringsArray may
        // still be empty, in which case the reload posted above rebuilds the map.
        A1Utils().getLocalisedStringMap(mContext, stringsArray, object : A1Utils.LocalisedMultipleStringInterface {
            override fun foundLocalisedStrings(foundStrings: Map<String, String>) {
                strings = foundStrings
            }
        })

        if (a1OrderItems != null) {
            orderItems = a1OrderItems
        }
        if (a1Treats != null) {
            treats = a1Treats
        }

        val eventCode = intent.getStringExtra("eventCode")

        // The lookup uses the unfiltered events list and the first event whose code and site
        // match. With no chosen cinema, the site compared is the empty string.
        if (eventCode != null && eventCode != "") {
            for (event in events) {
                if (event.code == eventCode && event.siteCode == (chosenCinema?.code ?: "")) {
                    chosenEvent = event
                    break
                }
            }
            // Only performances of that event at the same site, which pass performanceIsValid for
            // the circuit, are kept. None are added when chosenCircuit is null.
            for (performance in performances) {
                val circuit = chosenCircuit
                if (performance.parentEventID == eventCode && performance.siteCode == (chosenCinema?.code ?: "") && circuit != null && A1Utils().performanceIsValid(performance, circuit)) {
                    eventPerformances.add(performance)
                }
            }
        }
        // Keeps coming-soon events as they are, and keeps other events only if some performance
        // names them as parent. The contains check stops duplicates: an event with three
        // performances is added once. The original order of events is preserved.
        val setEvents = ArrayList<A1Event>()
        for (event in events) {
            if (event.eventType == A1Event.EventType.ComingSoon.id) {
                if (!setEvents.contains(event)) {
                    setEvents.add(event)
                }
            } else {
                for (perf in performances) {
                    if (perf.parentEventID == event.code) {
                        if (!setEvents.contains(event)) {
                            setEvents.add(event)
                        }
                    }
                }
            }
        }
        events = setEvents

        val perfCode = intent.getStringExtra("perfCode")

        // Picks the first performance with this code at the chosen cinema's site.
        // chosenPerformance stays unset when nothing matches.
        if (perfCode != null && perfCode != "") {
            for (performance in performances) {
                if (performance.performanceCode == perfCode && performance.siteCode == (chosenCinema?.code ?: "")) {
                    chosenPerformance = performance
                    break
                }
            }
        }

        whenEditOverride = intent.getBooleanExtra("isWhenEdit", false)
        returnEventDetails = intent.getBooleanExtra("returnEventDetails", false)
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext)

        // The privacy settings are read from the database on the disk thread and applied to the
        // Firebase collectors. Messaging auto-init is turned off whatever the settings hold.
        AppExecutors.getInstance().diskIO().execute {
            val analyticsEnabled = PatronDatabaseUtils().getBoolSetting(mContext, A1SettingStrings().dataAnalyticsEnabled)
            val crashesEnabled = PatronDatabaseUtils().getBoolSetting(mContext, A1SettingStrings().crashReportingEnabled)
            val performanceEnabled = PatronDatabaseUtils().getBoolSetting(mContext, A1SettingStrings().performanceAnalyticsEnabled)
            showTerms = PatronDatabaseUtils().getAllTerms(mContext).isNotEmpty()

            FirebasePerformance.getInstance().isPerformanceCollectionEnabled = performanceEnabled
            FirebaseMessaging.getInstance().isAutoInitEnabled = false
            firebaseAnalytics!!.setAnalyticsCollectionEnabled(analyticsEnabled)
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(crashesEnabled)
        }

        // Runs on every onCreate, so each screen built on this class asks for update info.
        checkForUpdates()

    }

    /**
     * Schedules a check 500 ms after resume. The condition is evaluated when the delayed block
     * runs, not when it is posted, so state changed in that gap counts. BuyTicketsActivity never
     * runs the check.
     */
    public override fun onResume() {
        super.onResume()
        if (shouldCheckOrderStatus) {
            Handler().postDelayed({
                if (currentOrder != null && chosenCinema != null && this !is BuyTicketsActivity) {
                    val circuit = chosenCircuit
                    if (circuit != null) {
                        A1Utils().checkOrderHandleIsValid(this, currentOrder!!, chosenCinema!!, circuit, strings)
                    }
                }
            }, 500)
        }
        shouldCheckOrderStatus = true
    }

    /**
     * Asks the Play update manager for update info. Only a successful result goes on to
     * handleUpdate; a failure does nothing.
     */
    private fun checkForUpdates() {
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener {
            handleUpdate(appUpdateManager, appUpdateInfoTask)
        }
    }

    /**
     * The update is pushed only when the circuit sets forceUpdate. Otherwise the info is ignored.
     */
    private fun handleUpdate(appUpdateManager: AppUpdateManager, appUpdateInfoTask: Task<AppUpdateInfo>) {
        if (chosenCircuit?.forceUpdate == true) {
            handleImmediateUpdate(appUpdateManager, appUpdateInfoTask)
        }
    }

    /**
     * Starts the immediate flow when an update is available, or a developer-triggered one is in
     * progress, and the immediate type is allowed. Request code 9001 is the one onActivityResult
     * matches.
     */
    private fun handleImmediateUpdate(appUpdateManager: AppUpdateManager, appUpdateInfoTask: Task<AppUpdateInfo>) {
        if (appUpdateInfoTask.result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE || appUpdateInfoTask.result.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            if (appUpdateInfoTask.result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfoTask.result, AppUpdateType.IMMEDIATE, this, 9001)
            }
        }
    }

    /**
     * Logs any non-OK result of the update flow started with request code 9001.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 9001) {
            if (resultCode != RESULT_OK) {
                Log.d("Update flow failed!", "Result code: $resultCode")
            }
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Any offset above zero, even a partly opened drawer, gives the button a menuTint background
     * and an icon tint chosen by getSuggestedColor. At zero it goes back to the black and white
     * set in loadToolBar.
     */
    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        if (slideOffset > 0.0f) {
            findViewById<ImageButton>(R.id.toolBarImageBtn).setBackgroundColor(ContextCompat.getColor(this, R.color.menuTint))
            findViewById<ImageButton>(R.id.toolBarImageBtn).imageTintList = ColorStateList.valueOf(A1Utils().getSuggestedColor(ContextCompat.getColor(this, R.color.menuTint), ContextCompat.getColor(this, R.color.primary), ContextCompat.getColor(this, R.color.white)))
        } else {
            findViewById<ImageButton>(R.id.toolBarImageBtn).setBackgroundColor(ContextCompat.getColor(this, R.color.black))
            findViewById<ImageButton>(R.id.toolBarImageBtn).imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white))
        }
    }

    /**
     * Required by DrawerListener; opening, closing and state changes need no action here.
     */
    override fun onDrawerOpened(drawerView: View) {

    }

    override fun onDrawerClosed(drawerView: View) {

    }

    override fun onDrawerStateChanged(newState: Int) {

    }

    /**
     * The home item opens the drawer from the start edge. Other items go to the default handling.
     */
    public override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean {
        // Activate the navigation drawer toggle
        var returnValue: Boolean
        if (item.itemId == android.R.id.home) {
            findViewById<DrawerLayout>(R.id.a1drawer_layout).openDrawer(GravityCompat.START)
            returnValue = true
        } else {
            returnValue = super.onOptionsItemSelected(item)
        }
        return returnValue
    }

    /**
     * A header entry uses the section number as its id, -1 as its order, and true as its flag.
     * Items pass the same number as their order. Posting keeps every change on the main thread,
     * even when called from the disk thread, and entries are added in posting order.
     */
    private fun addSubMenu(itemId: Int, strLabel: String) {
        AppExecutors.getInstance().mainThread().execute {
            menuHeaderItems.add(MenuItem(itemId, -1, strLabel, null, true))
        }
    }

    /**
     * external_image carries a special's image. Built-in entries pass an empty string and a
     * drawable instead.
     */
    private fun addMenuItem(itemId: Int, itemOrder: Int, strLabel: CharSequence, ico: Drawable?, external_image: String = "") {
        AppExecutors.getInstance().mainThread().execute {
            menuItems.add(MenuItem(itemId, itemOrder, strLabel.toString(), ico, false, external_image))
        }
    }

    /**
     * Headers and items are both posted. Both lists are cleared first, so a new build replaces the
     * previous menu.
     */
    private fun addMenuItems(navView: NavigationView) {
        // Set before anything is posted. Only the final post at the end of the disk-thread pass
        // clears it.
        addingMenuItems = true
        // getSuggestedColor picks the drawer background from the primary colour and the two
        // background colours.
        navView.setBackgroundColor(A1Utils().getSuggestedColor(ContextCompat.getColor(this, R.color.primary), ContextCompat.getColor(this, R.color.backgroundOne), ContextCompat.getColor(this, R.color.backgroundTwo)))

        menuHeaderItems.clear()
        menuItems.clear()

        var displayString: String?

        strings["app_myaccount"]?.let {
            addSubMenu(1, it)
        }

        strings["app_bookings"]?.let {
            addMenuItem(A1MenuItems().bookings, 1, it, ContextCompat.getDrawable(this, R.drawable.ic_mobile_icon_bookings), "")
        }

        // The loyalty entry needs loyalty on the circuit and not disabled on the cinema. A
        // non-empty loyaltyName replaces the default label; if the resulting label is empty,
        // nothing is added.
        if (chosenCircuit?.loyalty == true) {
            if (!chosenCinema?.disableLoyalty!!) {
                displayString = strings["app_loyaltycard"]
                if (chosenCinema!!.loyaltyName.length > 0) {
                    displayString = chosenCinema!!.loyaltyName
                }
                displayString?.let {
                    if (it.isNotEmpty()) {
                        addMenuItem(A1MenuItems().loyaltyCard, 1, it, ContextCompat.getDrawable(this, R.drawable.ic_mobile_icon_privilege_card), "")
                    }
                }
            }
        }
        strings["app_settings"]?.let {
            addMenuItem(A1MenuItems().settings, 1, it, ContextCompat.getDrawable(this, R.drawable.ic_mobile_icon_settings), "")
        }

        strings["app_showings"]?.let {
            addSubMenu(2, it)
        }

        strings["app_showingtoday"]?.let {
            addMenuItem(A1MenuItems().showingToday, 2, it, ContextCompat.getDrawable(this, R.drawable.ic_mobile_icon_showing_today), "")
        }
        strings["app_showingnextweek"]?.let {
            addMenuItem(A1MenuItems().showingNextWeek, 2, it, ContextCompat.getDrawable(this, R.drawable.ic_mobile_icon_showing_next_week), "")
        }
        strings["app_showingall"]?.let {
            addMenuItem(A1MenuItems().showingAll, 2, it, ContextCompat.getDrawable(this, R.drawable.ic_mobile_icon_all_showings), "")
        }

        // One pass over events finds which of the three event types occur. It breaks early once
        // all three have been seen.
        var eventsEnabled = false
        var eventCinemasEnabled = false
        var comingSoonEnabled = false

        for (event in events) {
            if (event.eventType == A1Event.EventType.Movie.id) {
                eventsEnabled = true
            }
            if (event.eventType == A1Event.EventType.EventCinema.id) {
                eventCinemasEnabled = true
            }
            if (event.eventType == A1Event.EventType.ComingSoon.id) {
                comingSoonEnabled = true
            }
            if (eventsEnabled && eventCinemasEnabled && comingSoonEnabled) {
                break
            }
        }

        if (eventsEnabled) {
            strings["app_movies"]?.let {
                addMenuItem(A1MenuItems().movies, 3, it, ContextCompat.getDrawable(this, R.drawable.ic_mobile_icon_movies), "")
            }
        }

        if (eventCinemasEnabled) {
            strings["app_liveevents"]?.let {
                addMenuItem(A1MenuItems().liveEvents, 3, it, ContextCompat.getDrawable(this, R.drawable.ic_mobile_icon_theatre), "")
            }
        }

        if (comingSoonEnabled) {
            strings["app_comingsoon"]?.let {
                addMenuItem(A1MenuItems().comingSoon, 3, it, ContextCompat.getDrawable(this, R.drawable.ic_mobile_icon_coming_soon), "")
            }
        }

        // The events header is posted after its items. Headers and items go to separate lists and
        // are linked only by the shared section number 3.
        if (eventsEnabled || eventCinemasEnabled || comingSoonEnabled) {
            strings["app_events"]?.let {
                addSubMenu(3, it)
            }
        }

        // Specials and cinemas are loaded on the disk thread. Everything posted from here is
        // queued after all the entries posted above.
        AppExecutors.getInstance().diskIO().execute {
            val allSpecials = PatronDatabaseUtils().getAllSpecials(this)
            val allCinemas = PatronDatabaseUtils().getAllCinemas(this)

            var specialsHeaderAdded = false
            if (allSpecials.isNotEmpty()) {
                for (special in allSpecials) {
                    // A special is skipped when its filters contain the chosen cinema's code.
                    // Home-screen links are left for the links section below. Header 4 is posted
                    // once, just before the first special that qualifies.
                    if (!special.filters.contains(chosenCinema!!.code) && !special.homeScreenLink) {
                        if (!specialsHeaderAdded) {
                            strings["app_specials"]?.let {
                                addSubMenu(4, it)
                            }
                            specialsHeaderAdded = true
                        }
                        specialsList.add(special)
                        addMenuItem(special.specialID, 4, special.name, null, special.image)
                    }
                }
            }

            strings["app_aboutus"]?.let {
                addSubMenu(5, it)
            }

            // With more than one cinema, the entry opens the cinema list. Otherwise a single entry
            // labelled with the chosen cinema's name opens its details.
            if (allCinemas.size > 1) {
                strings["app_ourcinemas"]?.let {
                    addMenuItem(A1MenuItems().ourCinemas, 5, it, ContextCompat.getDrawable(this, R.drawable.ic_mobile_icon_cinemas), "")
                }
            } else {
                val cinemaName = chosenCinema!!.name
                addMenuItem(A1MenuItems().cinemaDetail, 5, cinemaName, ContextCompat.getDrawable(this, R.drawable.ic_mobile_icon_cinemas), "")
            }

            // The website and privacy entries appear only when their URLs are non-empty.
            if (chosenCinema!!.webSite != "") {
                strings["app_ourwebsite"]?.let {
                    addMenuItem(A1MenuItems().website, 5, it, ContextCompat.getDrawable(this, R.drawable.ic_mobile_icon_website), "")
                }
            }

            val privacyURL = chosenCircuit?.privacyURL ?: ""
            if (privacyURL != "") {
                strings["app_privacypolicy"]?.let {
                    addMenuItem(A1MenuItems().privacyPolicy, 5, it, ContextCompat.getDrawable(this, R.drawable.ic_mobile_icon_privacy_policy), "")
                }
            }

            // Link entries are posted first. Header 6 follows only if linksList holds at least one
            // special.
            if (allSpecials.isNotEmpty()) {
                for (special in allSpecials) {
                    if (!special.filters.contains(chosenCinema!!.code) && special.homeScreenLink) {
                        linksList.add(special)
                        addMenuItem(special.specialID, 6, special.name, null, special.image)
                    }
                }

                if (linksList.size > 0) {
                    strings["app_links"]?.let {
                        addSubMenu(6, it)
                    }
                }
            }

            // Main-thread posts run in order, so this last one runs after every entry above has
            // been added. It then clears the flag and refreshes the drawer.
            AppExecutors.getInstance().mainThread().execute {
                addingMenuItems = false
                findViewById<RecyclerView>(R.id.rcyMenu).adapter?.notifyDataSetChanged()
            }
        }

    }

    /**
     * Does nothing without both a circuit and a cinema. All the view work happens in a single
     * main-thread post.
     */
    fun setupNavigation() {
        if (chosenCircuit == null || chosenCinema == null) {
            return
        }

        AppExecutors.getInstance().mainThread().execute {
            Log.e("MENUITEMS", "Adding menu items")

            // Unlocks the drawer and registers this activity for slide callbacks, which recolour
            // the toolbar button.
            findViewById<DrawerLayout>(R.id.a1drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            findViewById<DrawerLayout>(R.id.a1drawer_layout).addDrawerListener(this)
            findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).setContentScrimColor(ContextCompat.getColor(this, R.color.menuTint))
            findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).setCollapsedTitleTextColor(A1Utils().getSuggestedColor(ContextCompat.getColor(this, R.color.menuTint), ContextCompat.getColor(this, R.color.black), ContextCompat.getColor(this, R.color.white)))
            findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).setCollapsedTitleTypeface(ResourcesCompat.getFont(this, R.font.quicksand_bold))
            // Example: with a scroll range of 300, an offset of -300 sums to 0, so the toolbar is
            // collapsed and shows the circuit name. Any other offset after that sets the title to
            // a blank space once and clears isShow.
            findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                //Initialize the size of the scroll
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                //Check if the view is collapsed
                if (scrollRange + verticalOffset == 0) {
                    findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title = chosenCircuit?.name
                    isShow = true
                } else if (isShow) {
                    findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title = " "
                    isShow = false
                }
                findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).textAlignment = View.TEXT_ALIGNMENT_CENTER
            })
            findViewById<ImageView>(R.id.menuHeaderImage).setBackgroundColor(ContextCompat.getColor(this, R.color.menuTint))
            findViewById<ImageView>(R.id.menuHeaderImage).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.logo))
            findViewById<RecyclerView>(R.id.rcyMenu).layoutManager = LinearLayoutManager(this)
            // The adapter shares the menu lists, and a click sends the entry's id to selectItem.
            findViewById<RecyclerView>(R.id.rcyMenu).adapter = MenuHeaderAdapter(menuHeaderItems, menuItems, this, object : MenuItemInterface {
                override fun onMenuItemClick(menuItem: MenuItem) {
                    selectItem(menuItem.id)
                }
            })

            // If a build is already posting entries, only a refresh is done, so a second build
            // does not clear the lists mid-way.
            if (!addingMenuItems) {
                addMenuItems(findViewById(R.id.drawer_nav_view))
            } else {
                findViewById<RecyclerView>(R.id.rcyMenu).adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * The action bar's own title is hidden; the custom title view and spinner are shown instead.
     */
    fun loadToolBar(title: String, toolbarIcon: Drawable?) {

        setSupportActionBar(findViewById(R.id.toolBar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }
        findViewById<Toolbar>(R.id.toolBar).setBackgroundColor(ContextCompat.getColor(this, R.color.black))
        findViewById<ImageButton>(R.id.toolBarImageBtn).setBackgroundColor(ContextCompat.getColor(this, R.color.black))
        findViewById<ImageButton>(R.id.toolBarImageBtn).imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white))

        // MainActivity gets a menu button that toggles the drawer. Every other screen gets a back
        // button that calls onBackPressed.
        if (this is MainActivity) {
            findViewById<ImageButton>(R.id.toolBarImageBtn).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mobile_icon_menu))
            findViewById<ImageButton>(R.id.toolBarImageBtn).setOnClickListener {
                if (findViewById<DrawerLayout>(R.id.a1drawer_layout).isDrawerOpen(Gravity.LEFT)) {
                    findViewById<DrawerLayout>(R.id.a1drawer_layout).closeDrawer(Gravity.LEFT)
                } else {
                    findViewById<DrawerLayout>(R.id.a1drawer_layout).openDrawer(Gravity.LEFT)
                }
            }

        } else {
            findViewById<ImageButton>(R.id.toolBarImageBtn).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mobile_icon_back))
            findViewById<ImageButton>(R.id.toolBarImageBtn).setOnClickListener {
                onBackPressed()
            }
        }

        // Shows the given icon beside the title in white. It stays as laid out when no icon is
        // given.
        if (toolbarIcon != null) {
            findViewById<ImageView>(R.id.toolbarImageView).setImageDrawable(toolbarIcon)
            findViewById<ImageView>(R.id.toolbarImageView).imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white))
            findViewById<ImageView>(R.id.toolbarImageView).visibility = View.VISIBLE
        }

        // On MainActivity with more than one cinema, a cinema spinner replaces the title text, and
        // the title argument is not shown.
        if (cinemas.size > 1 && this is MainActivity) {
            findViewById<ImageView>(R.id.toolbarImageView).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_mobile_icons_location))
            findViewById<ImageView>(R.id.toolbarImageView).imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white))
            findViewById<Toolbar>(R.id.toolBar).findViewById<Spinner>(R.id.cinemaSpinner).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.toolbarImageView).visibility = View.VISIBLE

            // Names are added in the order of cinemas, so spinner position i is cinemas[i]. The
            // listener gets the same list.
            val adapterList = ArrayList<String>()

            for (cinema in cinemas) {
                adapterList.add(cinema.name)
            }

            val adapter = ArrayAdapter(this, R.layout.a1spinner_item_custom_toolbar, adapterList)
            adapter.setDropDownViewResource(R.layout.a1spinner_item_dropdown_custom)
            findViewById<Toolbar>(R.id.toolBar).findViewById<Spinner>(R.id.cinemaSpinner).adapter = adapter
            findViewById<Toolbar>(R.id.toolBar).findViewById<Spinner>(R.id.cinemaSpinner).onItemSelectedListener = SpinnerItemSelectedListener(adapterList, this)

            // The selection listener is attached above, so this setSelection fires onItemSelected
            // for the current cinema. The name comparison in the listener stops that from switching
            // the cinema again.
            for (i in 0 until cinemas.size) {
                if (cinemas[i].code == chosenCinema?.code) {
                    findViewById<Toolbar>(R.id.toolBar).findViewById<Spinner>(R.id.cinemaSpinner).setSelection(i)
                    break
                }
            }

        } else {
            // This branch shows the title text and hides the spinner.
            findViewById<TextView>(R.id.toolBarTitle).typeface = ResourcesCompat.getFont(this, R.font.quicksand_bold)
            findViewById<TextView>(R.id.toolBarTitle).setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            findViewById<TextView>(R.id.toolBarTitle).text = title
            findViewById<Toolbar>(R.id.toolBar).findViewById<Spinner>(R.id.cinemaSpinner).visibility = View.GONE
        }
    }

    /**
     * Closes any loading dialog first. With a back stack, only MainActivity pops back to the
     * "showtimes" entry; flag 0 keeps that entry. Without a back stack, showtimes opens through
     * selectItem, which needs chosenEvent set.
     */
    fun returnToPerformanceSelection() {
        removeLoadingView()
        if (supportFragmentManager.backStackEntryCount > 0) {
            if (this is MainActivity) {
                this.supportFragmentManager.popBackStack("showtimes", 0)
            }
        } else {
            selectItem(A1MenuItems().showtimes)
        }
    }

    /**
     * Leaving bookings goes to MainActivity through selectItem(-1), which uses
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    override fun onBackPressed() {
        if (this is BookingsActivity) {
            selectItem(-1)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * No dialog appears unless all four strings exist.
     */
    fun cancelBooking() {

        val cancelTitle = strings["app_cancelbooking"]
        val cancelDesc = strings["app_cancelbookingtext"]
        val continueText = strings["app_nocontinuebooking"]
        val yesText = strings["app_yes"]
        val mContext = this
        if (cancelTitle != null && cancelDesc != null && continueText != null && yesText != null) {
            // The "continue" text labels the confirm button, which only dismisses. The "yes" text
            // labels the cancel button, which cancels the order.
            showConfirmDialog(cancelDesc, cancelTitle, continueText, yesText, object : A1DialogUtils.ConfirmDialogInterface {
                override fun onConfirmTapped(alertDialog: AlertDialog, editText: EditText?) {
                    alertDialog.dismiss()
                }

                override fun onCancelTapped(alertDialog: AlertDialog) {
                    // Cancels the order remotely and in the database, then returns to
                    // MainActivity. Without an order, cinema or circuit, tapping does nothing and
                    // the dialog stays open.
                    val order = currentOrder
                    val cinema = chosenCinema
                    val circuit = chosenCircuit
                    if (order != null && cinema != null && circuit != null) {
                        A1Utils().cancelOrder(mContext, cinema, order, circuit)
                        PatronDatabaseUtils().cancelOrder(mContext, order)
                        alertDialog.dismiss()
                        selectItem(-1)
                    }
                }
            })
        }
    }

    /**
     * No dialog is shown when chosenCircuit is null, because the dialog is built from the circuit.
     */
    fun showConfirmDialog(message: String, title: String, confirmText: String, cancelText: String, onConfirmListener: A1DialogUtils.ConfirmDialogInterface) {
        if (chosenCircuit != null) {
            A1DialogUtils().showConfirmDialog(this, message, title, confirmText, cancelText, chosenCircuit!!, onConfirmListener)
        }
    }

    /**
     * Special and link ids share one int space with the built-in ids. specialsList and linksList
     * are checked first, so a match there wins over a built-in id with the same value. Example: if
     * a special's id equals the settings id, the special opens.
     */
    fun selectItem(position: Int) {

        val isSpecial = specialsList.any { it.specialID == position }
        val special: A1Special? = linksList.lastOrNull { it.specialID == position }
        if (special == null && !isSpecial) {
            var intent: Intent? = null
            // -1 means home: MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
            if (position == -1) {
                intent = Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            } else if (position == A1MenuItems().showtimes) {
                // This and the event-details branch read chosenEvent. The booking branches below
                // also read chosenPerformance, so both must be set before those ids are selected.
                intent = Intent(this, ShowtimesActivity::class.java).putExtra("eventCode", chosenEvent.code).putExtra("isWhenEdit", whenEditOverride).putExtra("order", currentOrder).putExtra("returnEventDetails", returnEventDetails)
            } else if (position == A1MenuItems().showingToday) {
                intent = Intent(this, ShowingActivity::class.java).putExtra("mode", "today")
            } else if (position == A1MenuItems().showingNextWeek) {
                intent = Intent(this, ShowingActivity::class.java).putExtra("mode", "week")
            } else if (position == A1MenuItems().showingAll) {
                intent = Intent(this, ShowingActivity::class.java).putExtra("mode", "all")
            } else if (position == A1MenuItems().movies) {
                intent = Intent(this, EventListActivity::class.java).putExtra("mode", "movies")
            } else if (position == A1MenuItems().liveEvents) {
                intent = Intent(this, EventListActivity::class.java).putExtra("mode", "liveEvents")
            } else if (position == A1MenuItems().comingSoon) {
                intent = Intent(this, EventListActivity::class.java).putExtra("mode", "comingSoon")
            } else if (position == A1MenuItems().eventDetails) {
                intent = Intent(this, EventDetailsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("eventCode", chosenEvent.code)
            } else if (position == A1MenuItems().buyTickets) {
                intent = Intent(this, BuyTicketsActivity::class.java).putExtra("eventCode", chosenEvent.code).putExtra("perfCode", chosenPerformance.performanceCode).putExtra("order", currentOrder)
            } else if (position == A1MenuItems().seatPlan) {
                intent = Intent(this, SeatPlanActivity::class.java).putExtra("eventCode", chosenEvent.code).putExtra("perfCode", chosenPerformance.performanceCode).putExtra("order", currentOrder)
            } else if (position == A1MenuItems().charges) {
                intent = Intent(this, ChargesActivity::class.java).putExtra("eventCode", chosenEvent.code).putExtra("perfCode", chosenPerformance.performanceCode).putExtra("order", currentOrder)
            } else if (position == A1MenuItems().bookingConcessions) {
                intent = Intent(this, TreatsActivity::class.java).putExtra("eventCode", chosenEvent.code).putExtra("perfCode", chosenPerformance.performanceCode).putExtra("order", currentOrder)
            } else if (position == A1MenuItems().terms) {
                intent = Intent(this, TermsActivity::class.java).putExtra("eventCode", chosenEvent.code).putExtra("perfCode", chosenPerformance.performanceCode).putExtra("order", currentOrder)
            } else if (position == A1MenuItems().giftCardsAndVouchers) {
                intent = Intent(this, GiftVoucherActivity::class.java).putExtra("eventCode", chosenEvent.code).putExtra("perfCode", chosenPerformance.performanceCode).putExtra("order", currentOrder)
            } else if (position == A1MenuItems().checkoutReview) {
                // The loading dialog is closed before review opens.
                removeLoadingView()
                intent = Intent(this, CheckoutReviewActivity::class.java).putExtra("eventCode", chosenEvent.code).putExtra("perfCode", chosenPerformance.performanceCode).putExtra("order", currentOrder)
            } else if (position == A1MenuItems().checkoutDetails) {
                intent = Intent(this, CheckoutDetailsActivity::class.java).putExtra("eventCode", chosenEvent.code).putExtra("perfCode", chosenPerformance.performanceCode).putExtra("order", currentOrder)
            } else if (position == A1MenuItems().redirectPayment) {
                intent = Intent(this, CheckoutPaymentActivity::class.java).putExtra("eventCode", chosenEvent.code).putExtra("perfCode", chosenPerformance.performanceCode).putExtra("order", currentOrder).putExtra("paymentMethod", paymentMethod)
            } else if (position == A1MenuItems().ourCinemas) {
                intent = Intent(this, CinemasActivity::class.java)
            } else if (position == A1MenuItems().cinemaDetail) {
                // cinemaToView takes priority over the chosen cinema when both are set.
                intent = if (cinemaToView != null) {
                    Intent(this, CinemaDetailsActivity::class.java).putExtra("cinemaCode", cinemaToView?.code)
                } else {
                    Intent(this, CinemaDetailsActivity::class.java).putExtra("cinemaCode", chosenCinema?.code)
                }
            } else if (position == A1MenuItems().loyaltyCard) {
                intent = Intent(this, LoyaltyCardActivity::class.java)
            } else if (position == A1MenuItems().settings) {
                intent = Intent(this, SettingsActivity::class.java)
            } else if (position == A1MenuItems().bookings) {
                intent = Intent(this, BookingsActivity::class.java)
            } else if (position == A1MenuItems().website) {
                // Website and privacy policy open in a custom tab and build no intent.
                val website = chosenCinema?.webSite ?: ""
                if (website != "") {
                    launchInternalBrowser(chosenCinema!!.webSite)
                }
            } else if (position == A1MenuItems().privacyPolicy) {
                val privacyURL = chosenCircuit?.privacyURL ?: ""
                if (privacyURL != "") {
                    launchInternalBrowser(chosenCircuit!!.privacyURL)
                }
            }

            val newIntent = intent
            // Every other id reloads the current order on the disk thread before navigating. Order
            // items are reloaded only when the list is empty, and treats only for the concessions
            // step.
            if (position != A1MenuItems().privacyPolicy && position != A1MenuItems().website) {
                val mContext = this
                AppExecutors.getInstance().diskIO().execute {
                    currentOrder = PatronDatabaseUtils().getCurrentOrder(mContext)
                    if (currentOrder != null && orderItems.size <= 0) {
                        orderItems = PatronDatabaseUtils().getOrderItems(mContext, currentOrder!!.orderID) as ArrayList<A1OrderItem>
                    }
                    if (position == A1MenuItems().bookingConcessions) {
                        treats = PatronDatabaseUtils().getBookingConcessions(mContext)
                    }

                    AppExecutors.getInstance().mainThread().execute {
                        // On top of each screen's own extras, every intent carries the cinema,
                        // circuit, order items, treats and special name.
                        newIntent?.putExtra("cinema", chosenCinema)
                                ?.putExtra("circuit", chosenCircuit)
                                ?.putParcelableArrayListExtra("orderItems", orderItems)
                                ?.putParcelableArrayListExtra("treats", treats)
                                ?.putExtra("specialName", selectedSpecial)

                        startActivity(newIntent)
                    }
                }
            }
        } else if (isSpecial) {

            // The special is loaded by id on the disk thread, then opened on the main thread with
            // the cinema and circuit.
            AppExecutors.getInstance().diskIO().execute {
                val mSpecial = PatronDatabaseUtils().getSpecialByID(this, position)
                AppExecutors.getInstance().mainThread().execute {
                    val intent = Intent(this, SpecialActivity::class.java).putExtra("special", mSpecial).putExtra("cinema", chosenCinema).putExtra("circuit", chosenCircuit)
                    startActivity(intent)
                }
            }
        } else {
            // A link opens its moreInfoUrl only when that URL is non-empty.
            if (special != null && special.moreInfoUrl != "") {
                launchInternalBrowser(special.moreInfoUrl)
            }
        }

        // The slide transition is applied at the end of every call, including the browser
        // branches.
        overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left)
    }

    /**
     * Posted to the main thread. If a dialog is already showing, the call is ignored, so a second
     * call's text is not shown.
     */
    fun showLoadingView(text: String) {
        AppExecutors.getInstance().mainThread().execute {
            if (fLoadingView == null) {
                fLoadingView = A1DialogUtils().showLoadingDialog(this, text)
                fLoadingView?.show()
            }
        }
    }

    /**
     * Unlike showLoadingView, this is not posted; it runs on the calling thread.
     */
    fun removeLoadingView() {
        if (fLoadingView != null) {
            fLoadingView!!.dismiss()
            fLoadingView = null
        }
    }

    /**
     * Example: code "1019" with app_errorcode "Code %@" gives the message, a blank line, then
     * "Code A-1019". An empty code leaves the message unchanged.
     */
    fun showErrorDialog(message: String, title: String, onConfirmListener: A1DialogUtils.DialogUtilsInterface, errorCode: String, buttonText: String = "") {
        AppExecutors.getInstance().mainThread().execute {

            var newStrMessage = message
            if (errorCode.isNotEmpty()) {
                newStrMessage = String.format(Locale.getDefault(), "%s\n\n%s", message, strings["app_errorcode"]?.replace("%@", String.format(Locale.getDefault(), "A-%s", errorCode)))
            }

            A1DialogUtils().showErrorDialog(this, title, newStrMessage, chosenCircuit, onConfirmListener, buttonText, strings)
        }
    }

    fun launchInternalBrowser(url: String) {

        var url = url
        if (chosenCinema != null) {
            url = url.replace("#WEBHOME#", chosenCinema!!.webSite)
        }

        if (!url.contains("https://")) {
            if (!url.contains("www.")) {
                if (url.contains("http://")) {
                    url = url.replace("http://", "www.")
                } else {
                    url = "www.$url"
                }
            }

            if (!url.contains("http://")) {
                url = "http://$url"
            }
        }

        val builder = CustomTabsIntent.Builder()
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.black))
        builder.setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.primary))

        // A URL that still contains #WEBHOME#, because no cinema was chosen, is not opened.
        if (!url.contains("#WEBHOME#")) {
            val customTabsIntent = builder.build()
            customTabsIntent.launchUrl(this, Uri.parse(url))
        }
    }

    /**
     * Counts seats on the disk thread, then builds and sends the reservation request on the main
     * thread. The ticket-type lookups use the context argument, while the request and its
     * listeners use this activity.
     */
    fun reserveTickets(seatCode: String, order: A1Order, orderItems: ArrayList<A1OrderItem>, context: Context) {

        val currentContext = this
        AppExecutors.getInstance().diskIO().execute {

            var totalTickets = 0

            // Each ticket item adds quantity times its ticket type's seatQty. Example: 2 tickets
            // of a type with seatQty 2 plus 1 ticket with seatQty 1 give 5 seats. Items of other
            // types add nothing.
            for (orderItem in orderItems) {
                if (orderItem.itemType == ItemType.Ticket.id) {
                    val ticket = PatronDatabaseUtils().getTicketTypeByCode(context, orderItem.itemCode)
                    totalTickets += (orderItem.quantity * ticket!!.seatQty)
                }
            }

            AppExecutors.getInstance().mainThread().execute {

                val utils = A1RequestUtils()

                utils.setRequiredParams(currentContext, A1RequestStrings().getRequestURL(currentContext), "", "", chosenCinema?.circuitCode ?: "")
                utils.addParam(A1ArgStrings().argsSite, chosenCinema?.code ?: "")
                utils.addParam(A1ArgStrings().argsPerformance, chosenPerformance.performanceCode)
                utils.addParam(A1ArgStrings().argsSeatType, seatCode)
                utils.addParam(A1ArgStrings().argsQty, totalTickets.toString())
                utils.addParam(A1ArgStrings().argsFunction, A1RequestStrings().requestResveration)
                // A free-select seat plan sends contigiousOnly as false. Otherwise the parameter
                // is not sent.
                if (chosenCinema != null && chosenCinema!!.freeSelectSeatPlan) {
                    utils.addParam("contigiousOnly", false)
                }
                // Errors go to showReservationError, and the JSON result goes to
                // ReserveTicketsRequestListener with the order and its items.
                utils.setOnRequestError(object : A1RequestUtils.RequestError {
                    override fun onRequestError(error: String, errorCode: String) {
                        showReservationError(errorCode, error)
                    }
                })
                utils.setOnRequestJSONComplete(ReserveTicketsRequestListener(currentContext, currentContext, order, orderItems))
                utils.launchRequest()
            }

        }
    }

    /**
     * Codes are matched by substring and in this order, so any code containing 1016 or 1017 maps
     * to app_performanceunavailable. Unmatched codes use the server message, or
     * app_seatreservationerror when the message is empty.
     */
    fun showReservationError(errorCode: String, message: String) {
        val strError: String
        if (errorCode.contains("1016") || errorCode.contains("1017")) {
            strError = strings["app_performanceunavailable"] ?: ""
        } else if (errorCode.contains("1019")) {
            strError = strings["app_selectedticketnotavailableerror"] ?: ""
        } else if (errorCode.contains("1020")) {
            strError = strings["app_seatingareanotavailableerror"] ?: ""
        } else if (errorCode.contains("1021")) {
            strError = strings["app_insufficientseatserror"] ?: ""
        } else {
            strError = if (message != "") message else strings["app_seatreservationerror"].toString()
        }

        // The loading dialog is closed first. The error dialog appears only when the
        // app_reservationerror title exists.
        removeLoadingView()
        strings["app_reservationerror"]?.let {
            showErrorDialog(strError, it, object : A1DialogUtils.DialogUtilsInterface {
                override fun dismissDialog(alertDialog: AlertDialog) {
                    alertDialog.dismiss()
                }
            }, errorCode)
        }
    }

    /**
     * Reserved-seating performances go to the seat plan. Others skip straight to the optional
     * steps.
     */
    fun ticketsContinueBooking() {
        if (chosenPerformance.reserved) {
            selectItem(A1MenuItems().seatPlan)
        } else {
            checkForChargesAndTerms()
        }
    }

    /**
     * Opens the first step that applies, in fixed order: charges, concessions, terms, gift cards,
     * review. Example: a circuit without optional extras and a cinema with booking concessions
     * leads to concessions.
     */
    fun checkForChargesAndTerms() {
        if (chosenCircuit != null && chosenCircuit!!.optionalExtras) {
            selectItem(A1MenuItems().charges)
        } else if (chosenCinema != null && chosenCinema!!.bookingConcessionsAvailable) {
            selectItem(A1MenuItems().bookingConcessions)
        } else if (showTerms) {
            selectItem(A1MenuItems().terms)
        } else if (chosenCircuit != null && chosenCircuit!!.giftCards) {
            selectItem(A1MenuItems().giftCardsAndVouchers)
        } else {
            selectItem(A1MenuItems().checkoutReview)
        }
    }

    /**
     * The base payment message gets the error detail after a blank line when there is one.
     */
    fun showPaymentError(errorCode: String, error: String, shouldGoBack: Boolean = true) {
        removeLoadingView()
        var strError = strings["app_paymenterrormessage"].toString()

        if (error.isNotEmpty()) {
            strError = String.format("%s\n\n%s", strError, error)
        }
        strings["app_paymenterror"]?.let {
            showErrorDialog(strError, it, object : A1DialogUtils.DialogUtilsInterface {
                override fun dismissDialog(alertDialog: AlertDialog) {
                    alertDialog.dismiss()
                    // Dismissing either returns to the review screen or shows the "processing"
                    // loading dialog again, for flows that stay on this screen.
                    if (shouldGoBack) {
                        selectItem(A1MenuItems().checkoutReview)
                    } else {
                        showLoadingView(strings["app_processing"]!!)
                    }
                }
            }, errorCode)
        }
    }

}
