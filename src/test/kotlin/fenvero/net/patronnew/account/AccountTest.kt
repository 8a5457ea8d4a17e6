package fenvero.net.patronnew.account

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.RemoteMessage
import fenvero.net.patronnew.A1MessagingService
import fenvero.net.patronnew.R
import fenvero.net.patronnew.TestApp
import fenvero.net.patronnew.a1adapters.LoyaltyCardAdapter
import fenvero.net.patronnew.a1objects.A1Booking
import fenvero.net.patronnew.a1objects.A1MenuItems
import fenvero.net.patronnew.a1strings.A1SettingStrings
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.a1utils.AlarmReceiverUtils
import fenvero.net.patronnew.activities.BookingsActivity
import fenvero.net.patronnew.activities.CheckoutReviewActivity
import fenvero.net.patronnew.activities.LoyaltyCardActivity
import fenvero.net.patronnew.activities.SettingsActivity
import fenvero.net.patronnew.checkout.Checkout
import fenvero.net.patronnew.checkout.Checkout.Companion.dialogWith
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    private val alarms get() = shadowOf(TestApp.app.getSystemService(AlarmManager::class.java)).scheduledAlarms

    private fun notificationTexts(): List<String> {
        TestApp.idleUntil(10) { shadowOf(TestApp.app.getSystemService(NotificationManager::class.java)).allNotifications.size > 1 }
        // From API 31 a tap target must say it is immutable (or mutable), else getActivity throws.
        assertTrue(shadowOf(TestApp.app.getSystemService(NotificationManager::class.java)).allNotifications.mapNotNull { it.contentIntent }.all { shadowOf(it).isImmutable })
        return shadowOf(TestApp.app.getSystemService(NotificationManager::class.java)).allNotifications
            .map { "${it.extras.getString(Notification.EXTRA_TITLE)}: ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}" }
    }

    /** A booking as A1Utils.saveBooking stores it, for the order of [c]. */
    private fun booked(c: Checkout, audit: String) =
        A1Booking(audit, "7$audit", c.order.orderID, c.performance.date).also { it.cinemaCode = c.cinema.code }

    /** J22 and B2: saveBooking stores the booking, drops the current order, sets the alarm an hour before the show and confirms; the alarm posts the booking notification. */
    @Test
    fun bookingSavedWithReminder() {
        val c = Checkout("P104", "ADT" to 1).start()
        TestApp.io { c.db.addBoolSetting(c.app, A1SettingStrings().notificationsEnabled, true) }
        val page = c.open(CheckoutReviewActivity::class.java)
        A1Utils().saveBooking(booked(c, "400901"), "400901", c.cinema, c.order, page.chosenEvent, c.performance, page, c.circuit, page.strings)
        dialogWith("Order no. 400901")
        assertEquals(c.order.orderID, TestApp.io { c.db.getBookingByAudit(c.app, "400901") }!!.orderID)
        assertEquals(null, TestApp.io { c.db.getCurrentOrder(c.app) })
        val alarm = alarms.single { shadowOf(it.operation).savedIntent.action == "bookingNotification" }
        val show = SimpleDateFormat("ddMMyyyy HH:mm", Locale.UK).parse("${c.performance.date} ${c.performance.time}")!!.time
        assertEquals(show - 3600_000, alarm.triggerAtTime)
        AlarmReceiverUtils().onReceive(c.app, shadowOf(alarm.operation).savedIntent)
        val posted = notificationTexts().joinToString()
        assertTrue(posted, "Order 400901" in posted && page.chosenEvent.title in posted)
    }

    /** J23: the saved booking is listed under current bookings with its order number and ticket QR code; a card rebound to the next booking shows only that one. */
    @Test
    fun bookingsListShowsTicket() {
        val c = Checkout("P104", "ADT" to 1).start()
        TestApp.io { c.db.insertBooking(booked(c, "400902"), c.app); c.db.insertBooking(booked(c, "400903"), c.app) }
        val page = c.open(BookingsActivity::class.java)
        TestApp.idleUntil(5) { "Order no. 400902" in TestApp.visibleTexts(page.window.decorView) }
        val card = page.findViewById<RecyclerView>(R.id.rcyBookings).let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }.single { "Order no. 400902" in TestApp.visibleTexts(it) }
        }
        assertEquals(View.VISIBLE, card.findViewById<ImageView>(R.id.bookingQR).visibility)
        assertNotNull(card.findViewById<ImageView>(R.id.bookingQR).drawable)
        @Suppress("UNCHECKED_CAST") val cards = page.findViewById<RecyclerView>(R.id.rcyBookings).adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = cards.onCreateViewHolder(page.findViewById(R.id.rcyBookings), 0).also { cards.onBindViewHolder(it, 0); cards.onBindViewHolder(it, 1) }
        TestApp.io {}
        val shown = LinkedHashSet<String>()
        while (!shadowOf(Looper.getMainLooper()).isIdle) { shadowOf(Looper.getMainLooper()).runOneTask(); shown += holder.itemView.findViewById<TextView>(R.id.bookingOrder).text.toString() }
        assertEquals(1, shown.filter { it.isNotBlank() }.size)
    }

    /** J24 and loyalty card expiry: a valid card is added and becomes default, an expired one is refused, the default moves by its switch. */
    @Test
    fun loyaltyCards() {
        val c = Checkout().start()
        TestApp.io { c.db.getLoyaltyCards(c.app).forEach { c.db.deleteLoyaltyCard(c.app, it) } }
        val page = c.open(LoyaltyCardActivity::class.java)
        fun add(number: String, name: String) {
            page.findViewById<View>(R.id.btnUpdate).performClick()
            TestApp.idleUntil(5) { ShadowAlertDialog.getLatestAlertDialog()?.findViewById<EditText>(R.id.validationParamEdit)?.isShown == true }
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            dialog.findViewById<EditText>(R.id.validationParamEdit).setText(number)
            dialog.findViewById<EditText>(R.id.lastNameEdit).setText(name)
            dialog.findViewById<View>(R.id.dialogButtonConfirm).performClick()
            TestApp.idleUntil(3)
        }
        fun cards() = TestApp.io { c.db.getLoyaltyCards(c.app) }.associate { it.cardNumber to it.defaultCard }
        add("6330001000000001", "Smith")
        TestApp.idleUntil(10) { cards().isNotEmpty() }
        assertEquals(mapOf("6330001000000001" to true), cards())
        add("6330001000000003", "Brown")
        dialogWith("A-1040-0")
        add("6330001000000002", "Jones")
        TestApp.idleUntil(10) { cards().size == 2 }
        assertEquals(mapOf("6330001000000001" to true, "6330001000000002" to false), cards())
        val list = page.findViewById<RecyclerView>(R.id.rcyLoyaltyCards)
        TestApp.idleUntil(5) { list.childCount == 2 }
        list.getChildAt(1).findViewById<CompoundButton>(R.id.defaultCardSwitch).performClick()
        TestApp.idleUntil(10) { cards()["6330001000000002"] == true }
        assertEquals(mapOf("6330001000000001" to false, "6330001000000002" to true), cards())
        // A row rebound from the switched-off card to the default one reports nothing, and collapses for a card neither chosen nor default.
        val adapter = list.adapter as LoyaltyCardAdapter
        val row = adapter.onCreateViewHolder(list, 0).also { adapter.onBindViewHolder(it, 1); adapter.onBindViewHolder(it, 0) }
        TestApp.idleUntil(3)
        assertEquals(mapOf("6330001000000001" to false, "6330001000000002" to true), cards())
        adapter.onBindViewHolder(row, 1)
        assertEquals(View.GONE, row.bottomLayout.visibility)
    }

    /** J25: a switch is stored as its setting and the next screen applies it to the Firebase stand-in. */
    @Test
    fun settingsSwitchAppliedToFirebase() {
        val c = Checkout().start()
        val page = c.open(SettingsActivity::class.java)
        val crash = page.findViewById<CompoundButton>(R.id.crashAnalyticsSwitch)
        val wanted = !crash.isChecked
        crash.performClick()
        TestApp.idleUntil(5) { TestApp.io { c.db.getBoolSetting(c.app, A1SettingStrings().crashReportingEnabled) } == wanted }
        assertEquals(wanted, TestApp.io { c.db.getBoolSetting(c.app, A1SettingStrings().crashReportingEnabled) })
        c.open(BookingsActivity::class.java)
        assertEquals(wanted, FirebaseCrashlytics.getInstance().collectionEnabled)
    }

    /** J25 before any circuit is chosen: the form still opens, with the country list. */
    @Test
    fun settingsOpenWithNoCircuit() {
        Checkout.startUp()
        val page = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertTrue(TestApp.idleUntil(5) { page.findViewById<Spinner>(R.id.countrySpinner).adapter != null })
    }

    /** J26: the website and privacy policy open in a Custom Tab; an address without a scheme gets http://www. */
    @Test
    fun websiteAndPrivacyPolicyOpenInCustomTab() {
        val c = Checkout().start()
        val page = c.open(BookingsActivity::class.java)
        fun opened(): Intent = shadowOf(TestApp.app).nextStartedActivity.also {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertTrue(it.hasExtra("android.support.customtabs.extra.SESSION"))
        }
        page.selectItem(A1MenuItems().website)
        assertEquals(c.cinema.webSite, opened().dataString)
        page.selectItem(A1MenuItems().privacyPolicy)
        assertEquals(c.circuit.privacyURL, opened().dataString)
        page.launchInternalBrowser("fenvero.example/films")
        assertEquals("http://www.fenvero.example/films", opened().dataString)
        // Each menu entry has its own id, so selectItem tells them apart.
        val ids = A1MenuItems::class.java.declaredFields.map { it.isAccessible = true; it.get(A1MenuItems()) }
        assertEquals(ids.size, ids.distinct().size)
    }

    /** B3: start-up sets the 14-day reminder; when it fires the reminder notification is posted. */
    @Test
    fun fourteenDayReminder() {
        Checkout.startUp()
        val alarm = alarms.single { shadowOf(it.operation).savedIntent.action == "reminderNotification" }
        val days = (alarm.triggerAtTime - System.currentTimeMillis()) / 86_400_000.0
        assertTrue("$days", days in 13.9..14.0)
        AlarmReceiverUtils().onReceive(TestApp.app, shadowOf(alarm.operation).savedIntent)
        val posted = notificationTexts().joinToString()
        assertTrue(posted, "Fenvero Riverside" in posted)
    }

    /** B4: the app's messaging service turns a push into a notification. */
    @Test
    fun pushMessageIsPosted() {
        Checkout.startUp()
        val push = RemoteMessage(Bundle().apply { putString("gcm.n.title", "Late show added"); putString("gcm.n.body", "Blue Hour at 23:00") })
        Robolectric.setupService(A1MessagingService::class.java).onMessageReceived(push)
        val posted = notificationTexts().joinToString()
        assertTrue(posted, "Late show added: Blue Hour at 23:00" in posted)
    }
}
