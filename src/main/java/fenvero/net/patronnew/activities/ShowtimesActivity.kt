/*
 * Shows the chosen event's showtimes as a list of cards that can be narrowed by date and by
 * performance type, and starts a ticket purchase for a tapped performance. onCreate styles the
 * screen, installs the card adapter and requests the schedule. Once the schedule is parsed,
 * concessions are loaded and, whether that load succeeds or fails, refreshAdapter builds both
 * spinners a second later on the main thread. Selecting a date or changing the type selection
 * leads into addPerformances, which filters eventPerformances and hands the matches to the
 * adapter. Tapping Buy Tickets shows the performance popup, fetches ticket info, refills the
 * ticket type table, stores a new order and then selects the buy tickets menu item.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1adapters.ShowtimesCardAdapter
import fenvero.net.patronnew.a1adapters.SpinnerAdapter
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1objects.A1MenuItems
import fenvero.net.patronnew.a1objects.A1Order
import fenvero.net.patronnew.a1objects.A1Performance
import fenvero.net.patronnew.a1objects.A1Special
import fenvero.net.patronnew.a1strings.A1ArgStrings
import fenvero.net.patronnew.a1strings.A1RequestStrings
import fenvero.net.patronnew.a1utils.A1DialogUtils
import fenvero.net.patronnew.a1utils.A1JSONUtils
import fenvero.net.patronnew.a1utils.A1RequestUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabase
import fenvero.net.patronnew.database.PatronDatabaseUtils
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_showtimes.*
import org.json.JSONObject

class ShowtimesActivity : A1Activity() {

    /**
     * Card adapter for performanceList, created in onCreate; addPerformances empties it with
     * removeData and refills it with addData on every filter change.
     */
    private var adapter : ShowtimesCardAdapter? = null

    /**
     * Special name passed in the launching intent under "specialName"; an empty string means no
     * preset type filter.
     */
    private var selectedSpecialName : String = ""
    /**
     * Stays true until the first date selection has applied selectedSpecialName; after that,
     * filtering reads the type spinner's own selection.
     */
    private var firstLoad : Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_showtimes)
        // Without a chosen event this screen cannot be built, so a fresh task is started at
        // InitialLoadingActivity; everything else in onCreate runs only in the else branch.
        if(!chosenEventInitialized()){
            Log.e("EVENTERROR", "Reloading application")
            val intent = Intent(this, InitialLoadingActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } else {

            selectedSpecialName = intent.getStringExtra("specialName") ?: ""

            val selectTime = strings["app_selecttime"]
            if(selectTime != null)
                // The toolbar is loaded only when the app_selecttime string exists; its
                // page-number drawable is picked from the circuit, cinema and showTerms.
                loadToolBar(selectTime, ContextCompat.getDrawable(this, A1Utils().getPageNumberDrawable(this, chosenCircuit!!, chosenCinema!!, null, showTerms)))

            //Colour manipulation
            val backgroundColour = A1Utils().getSuggestedColor(
                ContextCompat.getColor(this, R.color.primary),
                ContextCompat.getColor(this, R.color.backgroundOne),
                ContextCompat.getColor(this, R.color.backgroundTwo)
            )
            // The card colour is derived from the page's backgroundColour rather than from the
            // primary colour, so it is chosen relative to the surface behind the cards.
            val cardColour = A1Utils().getSuggestedColor(
                backgroundColour,
                ContextCompat.getColor(this, R.color.backgroundOne),
                ContextCompat.getColor(this, R.color.backgroundTwo)
            )

            //Background elements
            mainActivityLayout.setBackgroundColor(backgroundColour)
            hiddenView.setBackgroundColor(cardColour)
            A1Utils().setupCardBackground(this, holderCardBackground, cardColour, chosenCircuit)
            A1Utils().setupPerformanceHeader(this, layoutHolder, headerView, chosenEvent, null, backgroundColour, chosenCinema!!, scrollerLayout, null, false, null, null, chosenCircuit!!, strings)
            A1Utils().setupProgressView(this, progressBar, chosenCircuit!!, chosenCinema!!, null, showTerms)

            //Spinner backgrounds
            var drawableBackground = R.drawable.spinner_background

            // Circuits flagged with straightCorners get the square-cornered background, and both
            // spinners share whichever one is picked.
            if(chosenCircuit!!.straightCorners)
                drawableBackground = R.drawable.spinner_background_straight

            dateSpinner.setBackgroundResource(drawableBackground)
            showingTypeSpinner.setBackgroundResource(drawableBackground)
            titleLbl.text = strings["app_ohno"]
            noPerfsLbl.text = strings["app_noperformances"]
            // Text colour for the empty-state labels is chosen between black and white against the
            // card colour, the same way for both labels.
            titleLbl.setTextColor(A1Utils().getSuggestedColor(cardColour, ContextCompat.getColor(this, R.color.black), ContextCompat.getColor(this, R.color.white)))
            noPerfsLbl.setTextColor(A1Utils().getSuggestedColor(cardColour, ContextCompat.getColor(this, R.color.black), ContextCompat.getColor(this, R.color.white)))

            //Configure our performance list view
            performanceList.layoutManager = LinearLayoutManager(this)

            //Initialize the adapter and set up the listener for the adapter
            val buyTicketsClickListener = object : ShowtimesActivity.BuyTicketsClickListener {
                // The tapped performance is stored in the shared chosenPerformance field before
                // the popup opens, and every later callback reads that field rather than the
                // parameter.
                override fun onBuyTicketsClick(performance: A1Performance) {
                    chosenPerformance = performance
                    val thisActivity = this@ShowtimesActivity
                    A1DialogUtils().showPerformanceInformationPopup(this@ShowtimesActivity, chosenEvent, chosenPerformance, specials, chosenCinema!!, chosenCircuit!!, object: A1DialogUtils.ConfirmDialogInterface {
                        override fun onConfirmTapped(alertDialog: AlertDialog, editText: EditText?) {
                            alertDialog.dismiss()

                            // A performance with a redirect URL at an info-only cinema is booked
                            // externally: the user confirms and the internal browser opens, with
                            // no ticket request. A redirect URL at a bookable cinema falls through
                            // to the normal ticket fetch below.
                            if(chosenPerformance.redirectURL.isNotEmpty()) {
                                if(chosenCinema != null && chosenCinema!!.infoOnly) {

                                    // If any of these four dialog strings is missing, the
                                    // confirmed tap does nothing further: no dialog, no browser
                                    // and no ticket request.
                                    val message = strings["app_externalbookingmessage"] ?: return
                                    val title = strings["app_externalbookingtitle"] ?: return
                                    val confirmTxt = strings["app_continue"] ?: return
                                    val cancelTxt = strings["app_cancel"] ?: return

                                    A1DialogUtils().showConfirmDialog(this@ShowtimesActivity, message, title, confirmTxt, cancelTxt, chosenCircuit!!, object: A1DialogUtils.ConfirmDialogInterface {
                                        override fun onConfirmTapped(alertDialog: AlertDialog, editText: EditText?) {
                                            // The URL is read from chosenPerformance at the moment
                                            // the user confirms, through the activity reference
                                            // captured as thisActivity.
                                            thisActivity.launchInternalBrowser(thisActivity.chosenPerformance.redirectURL)
                                        }
                                        override fun onCancelTapped(alertDialog: AlertDialog) { alertDialog.dismiss() }
                                    })
                                    return
                                }
                            }

                            //Show loading view
                            val loadingTxt = strings["app_loadingtickets"]
                            // Only the loading view is skipped when its string is missing; the
                            // ticket request is still made.
                            if(loadingTxt != null)
                                showLoadingView(loadingTxt)

                            //Before launching the Buy Tickets Activity, populate the tickets type database so the activity is ready to go
                            val requestUtils = A1RequestUtils()
                            // Sets the base request URL and the circuit code, which falls back to
                            // an empty string when chosenCinema is null; site, function name and
                            // performance code are then added as parameters.
                            requestUtils.setRequiredParams(this@ShowtimesActivity, A1RequestStrings().getRequestURL(this@ShowtimesActivity), "", "", chosenCinema?.circuitCode?:"")
                            requestUtils.addParam(A1ArgStrings().argsSite, chosenCinema!!.code)
                            requestUtils.addParam(A1ArgStrings().argsFunction, "getPerfTicketInfo")
                            requestUtils.addParam(A1ArgStrings().argsPerformance, chosenPerformance.performanceCode)
                            // A request failure hides the loading view and shows the ticket error
                            // dialog, leaving the user on this screen with the list unchanged.
                            requestUtils.setOnRequestError(object : A1RequestUtils.RequestError {
                                override fun onRequestError(error: String, errorCode: String) {
                                    removeLoadingView()
                                    showTicketError(error, errorCode)
                                }
                            })
                            requestUtils.setOnRequestJSONComplete(object: A1RequestUtils.RequestJSONComplete {
                                override fun onRequestJSONComplete(jsonRoot: JSONObject) {
                                    // Database work runs on the disk executor. The ticket type
                                    // table is emptied before getTicketInfo parses the response,
                                    // so the buy tickets screen sees only the types for this
                                    // performance.
                                    AppExecutors.getInstance().diskIO().execute {
                                        PatronDatabase(thisActivity).ticketTypeDao().deleteAllTicketTypes()
                                        A1JSONUtils().getTicketInfo(jsonRoot, chosenPerformance, thisActivity, object: A1JSONUtils.TicketParsingInterface {
                                            // A parsing failure is reported through the same path
                                            // as a request failure.
                                            override fun onTicketParsingFailed(error: String, errorCode: String) {
                                                removeLoadingView()
                                                showTicketError(error, errorCode)
                                            }

                                            override fun onTicketParsingSuccess() {
                                                removeLoadingView()

                                                //Create a new order
                                                currentOrder = A1Order()
                                                if(currentOrder != null) {
                                                    currentOrder!!.orderID = PatronDatabase(thisActivity).orderDao().insertOrder(currentOrder!!)
                                                    PatronDatabaseUtils().setCurrentOrder(thisActivity, currentOrder!!)
                                                    // Navigation is posted to the main thread executor
                                                    // and happens only after the order has been inserted
                                                    // and set as current.
                                                    AppExecutors.getInstance().mainThread().execute { selectItem(A1MenuItems().buyTickets) }
                                                }
                                            }
                                        })
                                    }

                                }
                            })
                            requestUtils.launchRequest()
                        }

                        // Cancelling the popup only dismisses it; chosenPerformance keeps the
                        // tapped performance.
                        override fun onCancelTapped(alertDialog: AlertDialog) { alertDialog.dismiss() }
                    }, strings)
                }
            }

            adapter = ShowtimesCardAdapter(this@ShowtimesActivity, buyTicketsClickListener, cardColour, chosenCircuit!!)
            A1Utils().adjustScrollViewHeight(layoutHolder, scrollerLayout)
            // The adapter is seeded with addNullData before it is attached; its contents are
            // replaced the first time addPerformances calls removeData and addData.
            adapter?.addNullData()
            performanceList.adapter = adapter

            //Load schedule
            A1Utils().refreshSchedule(object : A1RequestUtils.RequestJSONComplete{
                override fun onRequestJSONComplete(jsonRoot: JSONObject) {
                    // Concessions are requested only after the schedule has been parsed, and the
                    // spinners are built only after that request returns, so filtering never runs
                    // before both steps have finished.
                    A1JSONUtils().getScheduleInfo(jsonRoot, this@ShowtimesActivity, chosenCinema!!, chosenCircuit!!)
                    loadConcessions()
                }
            }, object : A1RequestUtils.RequestError {
                // A schedule failure shows an error dialog whose dismissal leaves the screen
                // through onBackPressed; if either string is missing, no dialog appears and the
                // screen stays as it is.
                override fun onRequestError(error: String, errorCode: String) {
                    val errorTitle = strings["app_errorfetchingdata"]
                    if(errorTitle != null) {
                        val errorMsg = strings["app_loadingdataerror"]
                        if (errorMsg != null)
                            showErrorDialog(errorTitle, errorMsg, object : A1DialogUtils.DialogUtilsInterface {
                                override fun dismissDialog(alertDialog: AlertDialog) {
                                    alertDialog.dismiss()
                                    onBackPressed()
                                }
                            }, errorCode)
                    }
                }
            }, this, chosenCinema!!, chosenCircuit!!, true, chosenEvent)

            // specials is filled from the database on the disk executor, independently of the
            // schedule request; the spinner and filter code read whatever list it holds when they
            // run.
            AppExecutors.getInstance().diskIO().execute {
                specials = PatronDatabaseUtils().getAllSpecials(this) as ArrayList<A1Special>
            }
        }
    }

    //Shows the supplied ticket error in a dialog
    internal fun showTicketError(error : String, errorCode : String){

        val title = strings["app_ticketerror"]
        // No dialog appears when app_ticketerror is missing; otherwise dismissing the dialog only
        // closes it.
        if(title != null) {
            val dialogInterface = object : A1DialogUtils.DialogUtilsInterface {
                override fun dismissDialog(alertDialog: AlertDialog) { alertDialog.dismiss() }
            }
            showErrorDialog(error, title, dialogInterface, errorCode)
        }
    }

    //Helper function that loads the concessions, then refreshes the adapter
    private fun loadConcessions(){
        // Runs only when both a cinema and a circuit are chosen; otherwise refreshAdapter is never
        // reached, so the spinners are never built and the list keeps its seeded content.
        chosenCinema?.let { cinema ->
            val circuit = chosenCircuit
            if(circuit != null) {
                A1Utils().loadConcessions(object: A1RequestUtils.RequestJSONComplete {
                    override fun onRequestJSONComplete(jsonRoot: JSONObject) {
                        A1JSONUtils().getConcessionItems(jsonRoot, this@ShowtimesActivity, cinema)
                        refreshAdapter()
                    }
                }, object : A1RequestUtils.RequestError {
                    // A concessions failure does not block the showtimes: refreshAdapter runs on
                    // both success and failure.
                    override fun onRequestError(error: String, errorCode: String) { refreshAdapter() }
                }, this, cinema, circuit)
            }
        }
    }

    //Helper function that executes the refreshing of the adapter on the main thread
    private fun refreshAdapter(){
        // Posts to the main thread and then waits 1000 ms before building the spinners. Both
        // builders run before the selection, so the type spinner already has its items when the
        // date listener reads getSelectedItems.
        AppExecutors.getInstance().mainThread().execute {
            Handler().postDelayed({
                //Set up date spinner
                //Next load the dates available for ordering
                createDateSpinner()

                //Set up the performance type spinner
                createPerformanceTypeSpinner()

                if(dateSpinner != null)
                    // Position 0 is the all-dates entry; the date listener installed in
                    // createDateSpinner is what calls addPerformances and fills the list.
                    dateSpinner.setSelection(0)
            }, 1000)
        }
    }

    /*
     * Function : createPerformanceTypeSpinner()
     * Summary  : Sets up the spinner and its items
     */
    private fun createPerformanceTypeSpinner(){

        //Collect the different types of performances available
        val performanceTypes = ArrayList<String>()

        //Look for any and all special types that exist
        for(performance in eventPerformances){

            // attachedSpecials holds comma-separated special IDs, and each ID matching a loaded
            // special adds that special's name unless the special's filters contain this cinema's
            // code. For example, "3,7" with special 3 named Kids and special 7 filtered for this
            // cinema adds only Kids.
            if(performance.attachedSpecials.isNotEmpty()){

                val attachedSpecials = performance.attachedSpecials.split(",")

                for(special in specials){

                    for(thisSpecial in attachedSpecials){

                        if(thisSpecial == special.specialID.toString()){

                            if(!performanceTypes.contains(special.name) && !special.filters.contains(chosenCinema!!.code))
                                performanceTypes.add(special.name)
                        }
                    }
                }
            }

            // Accessible and 3D become extra types under their localised strings, each added at
            // most once and only when at least one performance has the flag.
            if(performance.accessible && !performanceTypes.contains(strings["app_wheelchairaccessible"]))
                strings["app_wheelchairaccessible"]?.let { performanceTypes.add(it) }

            if(performance.threedee && !performanceTypes.contains(strings["app_threedee"]))
                strings["app_threedee"]?.let { performanceTypes.add(it) }
        }

        //Alphabetically sort the list of names
        performanceTypes.sort()

        // Spinner setup is posted to the main thread executor; the spinner is shown only when at
        // least one type was found.
        AppExecutors.getInstance().mainThread().execute {

            if(performanceTypes.size >= 1)
                showingTypeSpinner.visibility = View.VISIBLE
            else
                showingTypeSpinner.visibility = View.GONE

            if(showingTypeSpinner != null){
                // Items and selection items are both set to the full type list. The adapter is
                // then cleared and given the single summary string from buildSelectedItemString,
                // so the closed spinner shows one line describing the selection.
                showingTypeSpinner.items = performanceTypes
                showingTypeSpinner.setSelectionItems(performanceTypes)
                showingTypeSpinner.strings = strings
                showingTypeSpinner.circuit = chosenCircuit
                showingTypeSpinner.adapter.clear()
                showingTypeSpinner.adapter.add(showingTypeSpinner.buildSelectedItemString())

                //Set the onclick and setup the selection interface
                showingTypeSpinner.selectionInterface = object: PerformanceTypeSelectedListener {
                    override fun onSelectionCancelled(alert: AlertDialog) { alert.dismiss() }
                    override fun onSelectionChanged(selected: ArrayList<String>, alert: AlertDialog) {

                        // An empty selection re-adds the summary string. With an empty list,
                        // addPerformances applies no type filter and shows every performance that
                        // matches the date.
                        if(selected.size <= 0)
                            showingTypeSpinner.adapter.add(showingTypeSpinner.buildSelectedItemString())

                        performanceTypeSelected(selected)
                        alert.dismiss()
                    }
                }
            }

            // On first load the special from the intent is preselected in the type spinner; the
            // date listener then applies it once and clears firstLoad.
            if(firstLoad){
                if(selectedSpecialName != ""){
                    showingTypeSpinner.setSelection(arrayListOf(selectedSpecialName))
                }
            }
        }
    }

    /**Mark : Performance Type Spinner Helpers */
    interface PerformanceTypeSelectedListener {
        /**
         * Implemented by the object set in createPerformanceTypeSpinner; it receives the chosen
         * type names and the dialog it has to dismiss.
         */
        fun onSelectionChanged(selected: ArrayList<String>, alert: AlertDialog)
        fun onSelectionCancelled(alert: AlertDialog)
    }

    /**
     * Keeps the current date filter. Position 0, all dates, becomes an empty string, which
     * addPerformances treats as matching any date.
     */
    internal fun performanceTypeSelected(types: ArrayList<String>){
        //Filter down all performances by the requested performance type
        val selectedDate = if(dateSpinner.selectedItemPosition > 0) dateSpinner.selectedItem.toString() else ""
        addPerformances(selectedDate, types)
    }

    /**
     * Function : createDateSpinner()
     * Summary  : Sets up the default performance spinner
     */
    private fun createDateSpinner(){

        // The first entry is app_alldates when that string exists, followed by each distinct
        // performance date in eventPerformances order; for dates A, B, A the spinner shows all
        // dates, A, B.
        val spinnerValues  = ArrayList<String>()
        strings["app_alldates"]?.let { spinnerValues.add(it) }

        //Create the list of dates
        for(performance in eventPerformances){
            if(!spinnerValues.contains(performance.date)){
                spinnerValues.add(performance.date)
            }
        }

        //Set up the adapter and configure it on the dropdown
        val adapter = SpinnerAdapter(this, R.layout.a1spinner_item_custom, spinnerValues)
        adapter.setDropDownViewResource(R.layout.a1spinner_item_dropdown_custom)
        // The spinner is made visible only when at least one date follows the all-dates entry;
        // this method never hides it.
        if(spinnerValues.size > 1)
            dateSpinner.visibility = View.VISIBLE

        //Setup onchange listener
        if(dateSpinner != null) {

            dateSpinner.adapter = adapter

            dateSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) { }
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Handling is posted to the spinner's message queue. The first selection with
                    // a preset special filters by that special alone and clears firstLoad; later
                    // selections combine the chosen date with the type spinner's current
                    // selection.
                    dateSpinner.post {

                        // Position 0 maps to an empty date meaning all dates; position 2 maps to
                        // the second distinct date.
                        val date = if (position > 0) spinnerValues[position]
                        else ""

                        //Filter down the list of showtimes dependant on special requirements
                        if(firstLoad && selectedSpecialName != ""){
                            firstLoad = false
                            performanceTypeSelected(arrayListOf(selectedSpecialName))
                        } else {
                            val arrayValue = showingTypeSpinner.getSelectedItems()
                            addPerformances(date, arrayValue)
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the list from eventPerformances. It keeps performances that pass the date,
     * availability, validity and type tests, then passes the kept performances and their distinct
     * dates to the adapter, both in the order they were first seen.
     */
    private fun addPerformances(date : String, performanceTypes : ArrayList<String>){

        val dates = ArrayList<String>()
        val performancesList = ArrayList<A1Performance>()
        adapter?.removeData()
        performanceList.removeAllViews()

        for(performance in eventPerformances) {
            // With a date, a performance must fall on that date, be available and be valid for the
            // circuit; with no date, it only has to be available and valid.
            var show = if(date.isNotEmpty()) { performance.date == date && performance.available && chosenCircuit != null && A1Utils().performanceIsValid(performance, chosenCircuit!!) } else performance.available && chosenCircuit != null && A1Utils().performanceIsValid(performance, chosenCircuit!!)
            // Type filtering only narrows the list: show is reset to false and set back on a
            // match. For example, types [3D, Kids] keep a 3D-only performance and a Kids-only one
            // but drop a plain 2D one.
            if(show && !performanceTypes.isEmpty()) {
                show = false
                // A performance is shown when it matches any one of the selected types.
                for(type in performanceTypes) {
                    //Check for overall types
                    if(type == strings["app_wheelchairaccessible"])
                        show = show || performance.accessible
                    else if(type == strings["app_threedee"])
                        show = show || performance.threedee
                    else {
                        //Now, check for any special types
                        if(performance.attachedSpecials.isNotEmpty()){

                            // A type that matches neither localised flag string is treated as a
                            // special name. It matches when one of the performance's attached IDs
                            // belongs to a loaded special with that exact name.
                            val attachedSpecials = performance.attachedSpecials.split(",")

                            for(special in specials){

                                for(thisSpecial in attachedSpecials){

                                    if(thisSpecial == special.specialID.toString()){
                                        if(special.name == type)
                                            show = true
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Validity is checked again before a performance is added; dates records each kept
            // performance's date only once.
            if(show && chosenCircuit != null && A1Utils().performanceIsValid(performance, chosenCircuit!!)) {
                performancesList.add(performance)
                if(!dates.contains(performance.date))
                    dates.add(performance.date)
            }
        }

        adapter?.addData(dates, performancesList)

        // With no matches the empty-state labels are shown and the list is hidden; any match
        // reverses this.
        if(performancesList.size <= 0){
            titleLbl.visibility = View.VISIBLE
            noPerfsLbl.visibility = View.VISIBLE
            performanceList.visibility = View.GONE
        } else {
            titleLbl.visibility = View.GONE
            noPerfsLbl.visibility = View.GONE
            performanceList.visibility = View.VISIBLE
        }
    }

    /** INTERFACES */
    interface BuyTicketsClickListener { fun onBuyTicketsClick(performance : A1Performance) }
}
