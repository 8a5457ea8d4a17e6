/*
 * Wraps PatronDatabase and its DAOs for cinemas, events, performances, orders, bookings, settings
 * and the other stored entities. Most methods are one-line reads and writes that reach the
 * database through PatronDatabase.invoke(context) on each call. A key-value settings table carries
 * state between methods: the chosen cinema code, the current order ID and flags such as
 * legacyMigrated. The schedule queries start from getAllEvents and keep an event only when one of
 * its performances passes date, availability and circuit validity checks. cleanupSchedule prunes
 * performances, events and unbooked orders in a fixed order, then runs the legacy booking
 * migration, which does its work only once. A few writes are handed to the AppExecutors diskIO
 * executor; the rest run on the calling thread.
 */
package fenvero.net.patronnew.database

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1objects.A1AppSetting
import fenvero.net.patronnew.a1objects.A1Booking
import fenvero.net.patronnew.a1objects.A1Charge
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Circuit
import fenvero.net.patronnew.a1objects.A1Event
import fenvero.net.patronnew.a1objects.A1LoyaltyCard
import fenvero.net.patronnew.a1objects.A1Order
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1objects.A1Performance
import fenvero.net.patronnew.a1objects.A1Rating
import fenvero.net.patronnew.a1objects.A1SeatPlan
import fenvero.net.patronnew.a1objects.A1SeatPlanSeat
import fenvero.net.patronnew.a1objects.A1SeatType
import fenvero.net.patronnew.a1objects.A1Special
import fenvero.net.patronnew.a1objects.A1StockItem
import fenvero.net.patronnew.a1objects.A1String
import fenvero.net.patronnew.a1objects.A1Terms
import fenvero.net.patronnew.a1objects.A1TicketType
import fenvero.net.patronnew.a1objects.A1User
import fenvero.net.patronnew.a1utils.A1DateUtils
import fenvero.net.patronnew.a1utils.A1StringUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.legacy.Booking

import android.content.Context

import androidx.lifecycle.LiveData

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONObject

/**
 * Holds no state of its own, so a new instance can be created wherever it is needed; every method
 * takes the Context it uses to reach the database.
 */
class PatronDatabaseUtils() {

    fun getCinemaByCode(code: String, context: Context): A1Cinema? {
        return PatronDatabase.invoke(context).cinemaDao().loadCinemaByCode(code)
    }

    /**
     * Never returns null: with no chosenCinema setting, or with a code that matches no stored
     * cinema, it builds an A1Cinema from a JSON object whose only field is result set to empty.
     */
    fun getSelectedCinema(context: Context, circuit: A1Circuit): A1Cinema {
        val cinemaCode = PatronDatabase.invoke(context).settingDao().getSettingValue("chosenCinema")
        return (if (cinemaCode == null) null else PatronDatabase.invoke(context).cinemaDao().loadCinemaByCode(cinemaCode))
                ?: A1Cinema(JSONObject("{\"result\": \"empty\"}"), context, circuit)
    }

    /**
     * Reads the order ID that setCurrentOrder stored as text. A missing setting yields null
     * without touching the order table, and toLong() throws NumberFormatException if the stored
     * value is not a whole number.
     */
    fun getCurrentOrder(context: Context): A1Order? {

        val currentOrderID = PatronDatabase.invoke(context).settingDao().getSettingValue(
                "currentOrder")

        return if (currentOrderID == null) null else
            PatronDatabase.invoke(context).orderDao().getOrderByID(currentOrderID.toLong())
    }

    /**
     * Removes only the currentOrder setting; the order row and its items stay in the database.
     */
    fun deleteCurrentOrder(context: Context) {
        val theSetting = PatronDatabase.invoke(context).settingDao().getSetting(
                "currentOrder")
        theSetting?.let {
            PatronDatabase.invoke(context).settingDao().deleteSetting(it)
        }
    }

    /**
     * Stores the ID as a decimal string, which is the form getCurrentOrder parses back with
     * toLong().
     */
    fun setCurrentOrder(context: Context, order: A1Order) {
        PatronDatabase.invoke(context).settingDao().insertSetting(A1AppSetting("currentOrder", order.orderID.toString()))
    }


    /**
     * Copies the DAO result into a new ArrayList, so callers get a mutable list of their own.
     */
    fun getAllCinemas(context: Context): ArrayList<A1Cinema> {
        getCircuit(context)
        val allCinemas = PatronDatabase.invoke(context).cinemaDao().loadAllCinemas()
        val cinemaList = ArrayList<A1Cinema>()
        allCinemas.forEach {
            cinemaList.add(it)
        }
        return cinemaList
    }

    /**
     * The update runs through the diskIO executor and returns nothing to wait on, unlike
     * updateSpecial or updateOrder, which write on the calling thread.
     */
    fun updateCinema(cinema: A1Cinema, context: Context) {
        AppExecutors.getInstance().diskIO().execute {
            PatronDatabase.invoke(context).cinemaDao().updateCinema(cinema)
        }
    }

    /**
     * The circuit code comes from the circuitCode string resource, so every call in one build
     * looks up the same circuit.
     */
    fun getCircuit(context: Context): A1Circuit? {
        return PatronDatabase.invoke(context).circuitDao().getCircuit(context.getString(R.string.circuitCode))
    }

    fun getCircuitObservable(context: Context): LiveData<A1Circuit> {
        return PatronDatabase.invoke(context).circuitDao().getCircuitObservable(context.getString(R.string.circuitCode))
    }

    fun getCinemaObservable(context: Context, cinemaCode: String): LiveData<A1Cinema> {
        return PatronDatabase.invoke(context).cinemaDao().loadCinemaByCodeObservable(cinemaCode)
    }

    /**
     * A null cinema yields an empty list. Events whose code contains legacy in any letter case are
     * skipped, which hides the events made by migrateBookings: LEGACYEVENT-X lowercases to
     * legacyevent-x and is dropped.
     */
    fun getAllEvents(context: Context, cinema: A1Cinema?): ArrayList<A1Event> {
        val allEvents = ArrayList<A1Event>()
        if (cinema != null) {
            PatronDatabase.invoke(context).eventDao().getAllEvents().forEach {
                if (!it.code.lowercase().contains("legacy") && cinema.code == it.siteCode) {
                    allEvents.add(it)
                }
            }
        }
        return allEvents
    }

    /**
     * A null cinema gives an empty list; otherwise the DAO result is cast straight to ArrayList.
     */
    fun getAllPerformances(context: Context, cinema: A1Cinema?): ArrayList<A1Performance> {
        return if (cinema != null) PatronDatabase.invoke(context).performanceDao().getAllPerformances(cinema.code) as ArrayList<A1Performance> else ArrayList<A1Performance>()
    }

    private fun getAllOrders(context: Context): List<A1Order> {
        return PatronDatabase.invoke(context).orderDao().getAllOrders()
    }

    /**
     * On top of the DAO's filter by event code and cinema code, this keeps a performance only when
     * its siteCode matches the event's and A1Utils judges it valid for the circuit. Availability
     * is not checked here, so performances that cleanupSchedule has just marked unavailable still
     * count.
     */
    fun getAllPerformancesForEvent(context: Context, event: A1Event, cinema: A1Cinema, circuit: A1Circuit): List<A1Performance> {
        val theList = ArrayList<A1Performance>()
        PatronDatabase.invoke(context).performanceDao().getPerformanceByEvent(event.code, cinema.code).forEach {
            if (it.siteCode == event.siteCode && A1Utils().performanceIsValid(it, circuit)) {
                theList.add(it)
            }
        }
        return theList
    }

    /**
     * Adds each event at most once, because the inner loop breaks at the first performance dated
     * today that is available and valid for the circuit.
     */
    fun getShowingToday(context: Context, cinema: A1Cinema, circuit: A1Circuit): ArrayList<A1Event> {
        val showingToday = ArrayList<A1Event>()
        getAllEvents(context, cinema).forEach {
            for (performance in PatronDatabase.invoke(context).performanceDao().getPerformanceByEvent(it.code, cinema.code)) {
                // Both sides are parsed with the ddMMyyyy pattern, with the current date first
                // turned into text by dateToStr. The two Date values are then compared with
                // equals, so a match needs both to parse to the same instant.
                if (A1StringUtils().strToDate(performance.date, "ddMMyyyy") == A1StringUtils().strToDate(A1DateUtils().dateToStr(Date(), false), "ddMMyyyy")) {
                    if (performance.available && A1Utils().performanceIsValid(performance, circuit)) {
                        showingToday.add(it)
                        break
                    }
                }
            }
        }
        return showingToday
    }

    /**
     * Unlike getShowingToday and getAllShowing, this does not check availability or circuit
     * validity; any performance inside the seven-day window counts.
     */
    fun getShowingNextWeek(context: Context, cinema: A1Cinema): ArrayList<A1Event> {
        val showingNextWeek = ArrayList<A1Event>()
        val allEvents = getAllEvents(context, cinema)
        // The window runs from the present moment to the same moment seven calendar days later.
        val currentDate = Calendar.getInstance(Locale.getDefault())
        currentDate.time = Date()
        val firstDate = currentDate.time
        currentDate.add(Calendar.DATE, 7)
        val lastDate = currentDate.time
        allEvents.forEach {
            for (performance in PatronDatabase.invoke(context).performanceDao().getPerformanceByEvent(it.code, cinema.code)) {
                // The product of the two compareTo results is non-negative only when the date lies
                // between firstDate and lastDate inclusive. A date inside the window gives a
                // negative times a negative, which is positive. A date equal to either end gives
                // 0. A date before firstDate gives a positive times a negative and is rejected,
                // and so is a date after lastDate.
                val windowCheck = firstDate.compareTo(A1StringUtils().strToDate(performance.date, A1DateUtils().STANDARDDATEFORMAT)) * A1StringUtils().strToDate(performance.date, A1DateUtils().STANDARDDATEFORMAT).compareTo(lastDate)
                if (windowCheck >= 0) {
                    showingNextWeek.add(it)
                    break
                }
            }
        }
        return showingNextWeek
    }

    /**
     * Works like getShowingToday but accepts any performance dated today or later, so an event
     * with an available, valid performance next month is included.
     */
    fun getAllShowing(context: Context, cinema: A1Cinema, circuit: A1Circuit): ArrayList<A1Event> {
        val allShowing = ArrayList<A1Event>()
        getAllEvents(context, cinema).forEach {
            for (performance in PatronDatabase.invoke(context).performanceDao().getPerformanceByEvent(it.code, cinema.code)) {
                if (A1StringUtils().strToDate(performance.date, "ddMMyyyy").compareTo(A1StringUtils().strToDate(A1DateUtils().dateToStr(Date(), false), "ddMMyyyy")) >= 0) {
                    if (performance.available && A1Utils().performanceIsValid(performance, circuit)) {
                        allShowing.add(it)
                        break
                    }
                }
            }
        }
        return allShowing
    }

    /**
     * Starts from the current time and only moves forward, so the result is never earlier than
     * now: if every stored performance is in the past, now is returned. The contains check only
     * keeps the list distinct and does not change the maximum.
     */
    fun getLatestPerformanceDate(context: Context, cinema: A1Cinema): Date {
        val dates = ArrayList<Date>()
        getAllEvents(context, cinema).forEach {
            PatronDatabase.invoke(context).performanceDao().getPerformanceByEvent(it.code, cinema.code).forEach { performance ->
                if (!dates.contains(A1StringUtils().strToDate(performance.date, false))) {
                    dates.add(A1StringUtils().strToDate(performance.date, false))
                }
            }
        }
        var latest = Date()
        dates.forEach {
            if (it.after(latest)) {
                latest = it
            }
        }
        return latest
    }

    /**
     * ComingSoon events are returned without any performance check; every other type needs at
     * least one available performance that is valid for the circuit. The contains checks use
     * A1Event equality to keep an event from being added twice if the DAO returns it more than
     * once.
     */
    fun getEventsByEventType(context: Context, eventType: Int, siteCode: String, circuit: A1Circuit): ArrayList<A1Event> {
        val theEvents = PatronDatabase.invoke(context).eventDao().getEventsByEventType(eventType, siteCode) as ArrayList<A1Event>
        val returnList = ArrayList<A1Event>()
        theEvents.forEach { theEvent ->
            if(eventType == A1Event.EventType.ComingSoon.id){
                if (theEvent.eventType == eventType && !returnList.contains(theEvent)){
                    returnList.add(theEvent)
                }
            }
            else {
                // The DAO query already filters by eventType; this repeats the test on each row
                // before the per-performance lookups.
                if (theEvent.eventType == eventType) {
                    for (performance in PatronDatabase.invoke(context).performanceDao().getPerformanceByEvent(theEvent.code, siteCode)) {
                        if (performance.available && A1Utils().performanceIsValid(performance, circuit) && !returnList.contains(theEvent)) {
                            returnList.add(theEvent)
                            break
                        }
                    }
                }
            }
        }
        return returnList
    }

    fun getEventByCode(context: Context, code: String): A1Event? {
        return PatronDatabase.invoke(context).eventDao().getEventByCode(code)
    }

    /**
     * seatTypes holds comma-separated codes; an empty string splits into a single empty code, not
     * into an empty list.
     */
    fun getSeatTypesByPerformance(context: Context, performance: A1Performance): List<A1SeatType> {
        return PatronDatabase.invoke(context).seatTypeDao().getSeatTypeByPerformance(performance.seatTypes.split(","))
    }

    fun getTicketTypesByCodes(context: Context, ticketTypeCodes: List<String>): ArrayList<A1TicketType> {
        return PatronDatabase.invoke(context).ticketTypeDao().getTicketTypesByCodes(ticketTypeCodes) as ArrayList<A1TicketType>
    }

    fun getTicketTypeByCode(context: Context, ticketTypeCode: String): A1TicketType? {
        return PatronDatabase.invoke(context).ticketTypeDao().getTicketTypeByCode(ticketTypeCode)
    }

    fun updateOrderItem(orderItem: A1OrderItem, context: Context) {
        PatronDatabase.invoke(context).orderItemDao().updateOrderItem(orderItem)
    }

    fun getSeatsBySeatPlan(context: Context, seatPlanID: String): List<A1SeatPlanSeat> {
        return PatronDatabase.invoke(context).seatPlanSeatDao().getSeatsBySeatPlanID(seatPlanID)
    }

    fun insertSeatPlan(context: Context, seatPlan: A1SeatPlan) {
        PatronDatabase.invoke(context).seatPlanDao().insertSeatPlan(seatPlan)
    }

    fun insertSeatPlanSeat(context: Context, seatPlanSeat: A1SeatPlanSeat) {
        PatronDatabase.invoke(context).seatPlanSeatDao().insertSeatPlanSeat(seatPlanSeat)
    }

    /**
     * sortedBy is stable, so items with the same itemType keep the order the DAO returned them in;
     * the result is a new ArrayList.
     */
    fun getOrderItems(context: Context, orderID: Long): List<A1OrderItem> {
        val theItems = PatronDatabase.invoke(context).orderItemDao().getOrderItems(orderID)
        return ArrayList(theItems.sortedBy { it.itemType })
    }

    fun getOrderItemsByType(context: Context, type: Int, orderID: Long): List<A1OrderItem> {
        return PatronDatabase.invoke(context).orderItemDao().getOrderItemsByType(type, orderID)
    }

    fun getSeatPlanByID(context: Context, planID: String): A1SeatPlan? {
        return PatronDatabase.invoke(context).seatPlanDao().getPlanByID(planID)
    }

    fun getSeatPlanByPerformance(context: Context, performanceID: String): A1SeatPlan? {
        return PatronDatabase.invoke(context).seatPlanDao().getPlanByPerformance(performanceID)
    }

    fun getChargeItemsByCodes(context: Context, codes: List<String>): List<A1Charge> {
        return PatronDatabase.invoke(context).chargeDao().getChargeItemsByCodes(codes)
    }

    fun getChargeByCode(context: Context, code: String): A1Charge? {
        return PatronDatabase.invoke(context).chargeDao().getChargeItemByCode(code)
    }

    fun getCharges(context: Context): ArrayList<A1Charge> {
        return PatronDatabase.invoke(context).chargeDao().getCharges() as ArrayList<A1Charge>
    }

    /**
     * This insert and the two order item deletes below run through the diskIO executor, while
     * insertSpecial, insertCharge and insertBooking write on the calling thread.
     */
    fun insertOrderItem(context: Context, orderItem: A1OrderItem) {
        AppExecutors.getInstance().diskIO().execute {
            PatronDatabase.invoke(context).orderItemDao().insertOrderItem(orderItem)
        }
    }

    fun deleteOrderItem(context: Context, orderID: Long, itemCode: String) {
        AppExecutors.getInstance().diskIO().execute {
            PatronDatabase.invoke(context).orderItemDao().deleteOrderItemsByOrderIDAndItemCode(orderID, itemCode)
        }
    }

    fun deleteOrderItems(context: Context, orderID: Long, itemType: Int) {
        AppExecutors.getInstance().diskIO().execute {
            PatronDatabase.invoke(context).orderItemDao().deleteOrderItemsByOrderIDAndItemType(orderID, itemType)
        }
    }

    fun deleteBookingItem(context: Context, booking: A1Booking) {
        PatronDatabase.invoke(context).bookingDao().deleteBooking(booking)
    }

    fun insertSpecial(context: Context, special: A1Special) {
        PatronDatabase.invoke(context).specialDao().insertSpecial(special)
    }

    fun insertCharge(context: Context, charge: A1Charge) {
        PatronDatabase.invoke(context).chargeDao().insertCharge(charge)
    }

    fun insertRating(context: Context, rating: A1Rating) {
        PatronDatabase.invoke(context).ratingDao().insertRating(rating)
    }

    fun getAllSpecials(context: Context): List<A1Special> {
        return PatronDatabase.invoke(context).specialDao().getAllSpecials()
    }

    fun getSpecialByID(context: Context, specialID: Int): A1Special? {
        return PatronDatabase.invoke(context).specialDao().getSpecialByID(specialID)
    }

    fun getPerformancesByCode(context: Context, codes: List<String>): List<A1Performance> {
        return PatronDatabase.invoke(context).performanceDao().getPerformancesByCodes(codes)
    }

    fun updateSpecial(special: A1Special, context: Context) {
        PatronDatabase.invoke(context).specialDao().updateSpecial(special)
    }

    fun updateOrder(order: A1Order, context: Context) {
        PatronDatabase.invoke(context).orderDao().updateOrder(order)
    }

    fun getOrderByID(context: Context, id: Long): A1Order? {
        return PatronDatabase.invoke(context).orderDao().getOrderByID(id)
    }

    fun getBookingConcessions(context: Context): ArrayList<A1StockItem> {
        return PatronDatabase.invoke(context).stockItemDao().getAllBookingConcessions() as ArrayList<A1StockItem>
    }

    fun getUser(context: Context): A1User? {
        return PatronDatabase.invoke(context).userDao().getUser()
    }

    fun getAllUsers(context: Context): List<A1User> {
        return PatronDatabase.invoke(context).userDao().getAllUsers()
    }

    fun getLoyaltyCards(context: Context): ArrayList<A1LoyaltyCard> {
        return PatronDatabase.invoke(context).loyaltyCardDao().getAllLoyaltyCards() as ArrayList<A1LoyaltyCard>
    }

    fun saveUser(context: Context, user: A1User) {
        PatronDatabase.invoke(context).userDao().insertUser(user)
    }

    fun saveLoyaltyCard(context: Context, loyaltyCard: A1LoyaltyCard) {
        PatronDatabase.invoke(context).loyaltyCardDao().insertLoyaltyCard(loyaltyCard)
    }

    fun deleteLoyaltyCard(context: Context, loyaltyCard: A1LoyaltyCard) {
        PatronDatabase.invoke(context).loyaltyCardDao().deleteLoyaltyCard(loyaltyCard)
    }

    fun updateLoyaltyCard(context: Context, loyaltyCard: A1LoyaltyCard) {
        PatronDatabase.invoke(context).loyaltyCardDao().updateLoyaltyCard(loyaltyCard)
    }

    /**
     * Booleans are stored as 1 or 0, and the write goes through the diskIO executor, unlike
     * addStringSetting.
     */
    fun addBoolSetting(context: Context, key: String, value: Boolean) {
        AppExecutors.getInstance().diskIO().execute {
            PatronDatabase.invoke(context).settingDao().insertSetting(A1AppSetting(key, if (value) "1" else "0"))
        }
    }

    fun addStringSetting(context: Context, key: String, value: String) {
        PatronDatabase.invoke(context).settingDao().insertSetting(A1AppSetting(key, value))
    }

    /**
     * Only a stored value of exactly 1 reads as true; a missing value, an empty value or any other
     * value reads as false.
     */
    fun getBoolSetting(context: Context, key: String): Boolean {
        val theSetting = PatronDatabase.invoke(context).settingDao().getSettingValue(key)
        return if (theSetting.isNullOrEmpty()) false else theSetting == "1"
    }

    /**
     * Missing and empty values both come back as an empty string, so callers cannot tell the two
     * apart.
     */
    fun getStringSettings(context: Context, key: String): String {
        val theSetting = PatronDatabase.invoke(context).settingDao().getSettingValue(key)
        return if (theSetting.isNullOrEmpty()) "" else theSetting
    }

    /**
     * Checks for a non-empty value, not for a true flag: a bool setting stored as 0 still counts
     * as existing.
     */
    fun checkSettingExists(context: Context, key: String): Boolean {
        val theSetting = PatronDatabase.invoke(context).settingDao().getSettingValue(key)
        return !theSetting.isNullOrEmpty()
    }

    fun updatePerformance(performance: A1Performance, context: Context) {
        PatronDatabase.invoke(context).performanceDao().updatePerformance(performance)
    }

    fun updateSeatPlanSeat(seat: A1SeatPlanSeat, context: Context) {
        PatronDatabase.invoke(context).seatPlanSeatDao().updateSeatPlanSeat(seat)
    }

    /**
     * Works in three passes, each reading what the previous one left behind: performances first,
     * then events, then orders. With singleEvent true and aEvent non-null, only that event is
     * touched; otherwise every non-legacy event of the cinema is.
     */
    fun cleanupSchedule(context: Context, cinema: A1Cinema, circuit: A1Circuit, singleEvent: Boolean, aEvent: A1Event?) {
        val performanceList = ArrayList<A1Performance>()
        val eventList = ArrayList<A1Event>()
        val db = PatronDatabase.invoke(context)
        val eventsList = getAllEvents(context, cinema)
        // Every valid performance of the chosen events is marked unavailable and saved. Those that
        // no order references are queued for deletion; performances with orders survive but stay
        // unavailable.
        if (singleEvent && aEvent != null) {
            getAllPerformancesForEvent(context, aEvent, cinema, circuit).forEach { perf ->
                perf.available = false
                db.performanceDao().updatePerformance(perf)
                if (db.orderDao().getOrderByPerformanceID(perf.performanceCode).size <= 0) {
                    performanceList.add(perf)
                }
            }
        } else {
            eventsList.forEach { event ->
                getAllPerformancesForEvent(context, event, cinema, circuit).forEach { perf ->
                    perf.available = false
                    db.performanceDao().updatePerformance(perf)
                    if (db.orderDao().getOrderByPerformanceID(perf.performanceCode).size <= 0) {
                        performanceList.add(perf)
                    }
                }
            }
        }
        // Only performances that no order references are deleted, so every order's performanceID
        // still points at an existing row.
        performanceList.forEach { performance -> db.performanceDao().deletePerformance(performance) }
        // In single-event mode the event is deleted even if some of its performances were kept
        // because orders point at them.
        if (singleEvent && aEvent != null) {
            db.eventDao().deleteEvent(aEvent)
        } else {
            // Events are reloaded after the deletions, so an event counts as empty only when no
            // valid performance is left, and ComingSoon events are kept even then. For example, an
            // event whose two performances have no orders loses both and is deleted, while an
            // event with one ordered performance keeps it and survives.
            val updatedEventList = getAllEvents(context, cinema)
            updatedEventList.forEach {
                if (getAllPerformancesForEvent(context, it, cinema, circuit).size <= 0 && it.eventType != A1Event.EventType.ComingSoon.id) {
                    eventList.add(it)
                }
            }
            eventList.forEach { db.eventDao().deleteEvent(it) }
        }

        // Items are collected while their orders still exist, since getOrderItems looks them up by
        // the order's ID.
        val ordersToDelete = ArrayList<A1Order>()
        val orderItemsToDelete = ArrayList<A1OrderItem>()

        val allOrderList = getAllOrders(context)
        val currentOrder = getCurrentOrder(context)
        allOrderList.forEach { order ->
            val isCurrentOrder = currentOrder != null && order.orderID == currentOrder.orderID
            // An order is removed only when it is not the current order and no booking points at
            // it; its items are removed with it.
            if (!isCurrentOrder && getBookingForOrder(context, order.orderID) == null) {
                ordersToDelete.add(order)
                orderItemsToDelete.addAll(getOrderItems(context, order.orderID))
            }
        }

        ordersToDelete.forEach { db.orderDao().deleteOrder(it) }
        orderItemsToDelete.forEach { db.orderItemDao().deleteOrderItem(it) }

        // Runs on every cleanup, but migrateBookings does its work only while the legacyMigrated
        // setting is absent.
        migrateBookings(context, cinema, circuit)
    }

    fun insertBooking(booking: A1Booking, context: Context) {
        PatronDatabase.invoke(context).bookingDao().insertBooking(booking)
    }

    fun getAllBookings(context: Context): List<A1Booking> {
        return PatronDatabase.invoke(context).bookingDao().getAllBookings()
    }

    fun getAppString(context: Context, key: String): A1String? {
        return PatronDatabase.invoke(context).a1StringDao().getStringForKey(key)
    }

    fun getRating(context: Context, countryCode: String, rating: String): A1Rating? {
        return PatronDatabase.invoke(context).ratingDao().getRating(countryCode, rating)
    }

    fun getAppStrings(context: Context, keys: List<String>): List<A1String> {
        return PatronDatabase.invoke(context).a1StringDao().getStringForKeys(keys)
    }

    fun getBookingByAudit(context: Context, audit: String): A1Booking? {
        return PatronDatabase.invoke(context).bookingDao().getBookingForAudit(audit)
    }

    /**
     * Used by cleanupSchedule and cancelOrder to spare orders that already have a booking.
     */
    private fun getBookingForOrder(context: Context, orderID: Long): A1Booking? {
        return PatronDatabase.invoke(context).bookingDao().getBookingForOrderID(orderID)
    }

    fun getPerformance(context: Context, perfID: String): A1Performance? {
        return PatronDatabase.invoke(context).performanceDao().getPerformanceByID(perfID)
    }

    /**
     * special.performances is a comma-separated list of performance codes. A performance
     * contributes its parent event only if it is dated today or later, available, valid for the
     * circuit and at this cinema. eventCodes keeps each parent ID once before the single events
     * lookup.
     */
    fun getEventsForSpecial(context: Context, special: A1Special, cinema: A1Cinema, circuit: A1Circuit): ArrayList<A1Event> {
        val performances = PatronDatabase.invoke(context).performanceDao().getPerformancesByCodes(special.performances.split(","))
        val eventCodes = ArrayList<String>()
        performances.forEach { perf ->
            if (A1StringUtils().strToDate(perf.date, "ddMMyyyy").compareTo(A1StringUtils().strToDate(A1DateUtils().dateToStr(Date(), false), "ddMMyyyy")) >= 0) {
                if (perf.available && A1Utils().performanceIsValid(perf, circuit) && perf.siteCode == cinema.code &&
                        !eventCodes.contains(perf.parentEventID)) {
                    eventCodes.add(perf.parentEventID)
                }
            }
        }
        return PatronDatabase.invoke(context).eventDao().getEventsByCode(eventCodes, cinema.code) as ArrayList<A1Event>
    }



    /** This method is solely to migrate the old bookings to the new db **/
    private fun migrateBookings(context: Context, cinema: A1Cinema, circuit: A1Circuit) {
        // The legacyMigrated flag makes the migration run once: it is set at the end whether or
        // not any bookings were found.
        if(!checkSettingExists(context, "legacyMigrated")) {
            /* Legacy booking migration */
            val bookings = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE).getString("bookings", "")
            // The TypeToken keeps the List<Booking> element type, so Gson builds Booking objects
            // rather than generic maps.
            val type = object : TypeToken<List<Booking>>() {}.type
            // With no saved bookings, the default empty string reaches Gson, which returns null
            // for empty input, and the apply block below is skipped.
            val legacyBookings = Gson().fromJson<List<Booking>>(bookings, type)

            legacyBookings?.apply {
                if (legacyBookings.size > 0) {
                    legacyBookings.forEach { booking ->
                        val legacyBookingInfo = booking.bookingInfo
                        // The third line of bookingInfo is read as the show date and time in the
                        // LEGACYDATE format, so booking info with fewer than three lines throws
                        // here.
                        val bookingSplit = legacyBookingInfo.split("\n")

                        /* Create a temp event */
                        val tempEvent = A1Event(JSONObject("{\"result\": \"empty\"}"), false, context, cinema, circuit)
                        // The event code is built only from the title, so two legacy bookings with
                        // the same title share one event; the audit gives each its own performance.
                        tempEvent.code = "LEGACYEVENT-${booking.title}"
                        tempEvent.title = booking.title
                        tempEvent.imageURL = booking.imgUrl
                        tempEvent.highlight = false
                        // Each legacy booking becomes a chain of rows: an event, a performance, an
                        // order and a booking, each pointing at the one before it through its code
                        // or ID.
                        PatronDatabase.invoke(context).eventDao().insertEvent(tempEvent)

                        /* Create a temp performance */
                        val tempPerformance = A1Performance(
                                JSONObject("{\"result\": \"empty\"}"),
                                tempEvent,
                                context,
                                true,
                                circuit,
                                cinema,
                                ArrayList()
                        )
                        tempPerformance.performanceCode = "LEGACYPERFORMANCE-${booking.title}-${booking.audit}"
                        tempPerformance.parentEventID = tempEvent.code
                        tempPerformance.hall = booking.hallName
                        // The legacy date-time is parsed twice with the same LEGACYDATE pattern,
                        // once for the date text and once for the time text.
                        tempPerformance.date = A1DateUtils().dateToStr(A1StringUtils().strToDateTime(bookingSplit[2], A1DateUtils().LEGACYDATE), false)
                        tempPerformance.time = A1DateUtils().timeToStr(A1StringUtils().strToDateTime(bookingSplit[2], A1DateUtils().LEGACYDATE))

                        PatronDatabase.invoke(context).performanceDao().insertPerformance(tempPerformance)

                        /* Create a temp order */
                        val tempOrder = A1Order()
                        tempOrder.performanceID = tempPerformance.performanceCode
                        tempOrder.seats = booking.seats

                        // The ID returned by insertOrder is passed into A1Booking together with
                        // the audit, so the booking refers back to this order.
                        val tempOrderID  = PatronDatabase.invoke(context).orderDao().insertOrder(tempOrder)

                        /* Save a temp booking */
                        val tempBooking = A1Booking(booking.audit, booking.altRef, tempOrderID, tempPerformance.date)
                        // The booking date is taken from the performance, so both carry the same
                        // date text.
                        tempBooking.legacyBooking = true
                        insertBooking(tempBooking, context)

                    }
                }
            }
        }
        // Written through addBoolSetting, so the value is 1 and the write goes through the diskIO
        // executor.
        addBoolSetting(context, "legacyMigrated", true)

    }

    /* Terms */

    fun insertTerms(context: Context, terms: A1Terms) {
        // The insert runs on the diskIO executor, like the order item writes.
        AppExecutors.getInstance().diskIO().execute {
            PatronDatabase.invoke(context).termsDao().insertTerms(terms)
        }
    }

    fun getAllTerms(context: Context): ArrayList<A1Terms> {
        return PatronDatabase.invoke(context).termsDao().loadTerms() as ArrayList<A1Terms>
    }

    /**
     * A null order falls back to the current order, which is read inside the executor block. An
     * order with a booking is left untouched. Otherwise the currentOrder setting is removed along
     * with the order and all its items, even when the order passed in is not the current one.
     */
    fun cancelOrder(context: Context, order: A1Order?) {
        AppExecutors.getInstance().diskIO().execute {
            val theOrder = order ?: getCurrentOrder(context)
            if (theOrder != null) {
                // Orders that already have a booking record are kept
                if (getBookingForOrder(context, theOrder.orderID) == null) {
                    PatronDatabase.invoke(context).settingDao().deleteSettingByKey("currentOrder")
                    PatronDatabase.invoke(context).orderDao().deleteOrder(theOrder)
                    PatronDatabase.invoke(context).orderItemDao().deleteOrderItemsByOrderID(theOrder.orderID)
                }
            }
        }
    }


}
