/*
 * Binds each booking to an expandable card. On every bind, the order, its items and the
 * performance are read on the disk executor, then the views are filled on the main thread. The
 * holder's booking field is the link between the two steps: results reach the views only if the
 * holder still shows that booking. The card shows the event, hall and seats, the order reference
 * and a QR code or barcode built from it. A collapsible section lists the items through
 * BookingSummaryAdapter and shows a subtotal.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1objects.A1Booking
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Event
import fenvero.net.patronnew.a1objects.A1Order
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1objects.A1Performance
import fenvero.net.patronnew.a1utils.A1DateUtils
import fenvero.net.patronnew.a1utils.A1StringUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale
import kotlin.math.roundToInt

/**
 * The strings map supplies the labels "app_orderno", "app_showinfo", "app_hideinfo" and
 * "app_legacybooking". The cinema flags useAltRef and preferQR decide which reference is shown and
 * which kind of code is drawn.
 */
internal class BookingCardAdapter(private val context: Context, private val cinema: A1Cinema, private val items: ArrayList<A1Booking>, private val strings: Map<String, String>) : RecyclerView.Adapter<BookingCardAdapter.CustomViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * There is a single view type, so every row is a BookingCardViewHolder, which is the only case
     * the when in onBindViewHolder handles.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val rowView = LayoutInflater.from(context).inflate(R.layout.card_booking, parent, false)
        return BookingCardViewHolder(rowView)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        when (holder) {
            is BookingCardViewHolder -> {
                val booking : A1Booking = items[position]
                // Storing the booking on the holder before posting the disk work lets the
                // main-thread block later tell whether the holder has since been rebound.
                holder.booking = booking

                // The database reads run on the disk executor. Views are only touched inside the
                // main-thread block below, and only while the holder is still bound to this
                // booking.
                AppExecutors.getInstance().diskIO().execute {
                    // The order found by the booking's orderID supplies the key for its items and
                    // the performanceID for the performance lookup.
                    var order : A1Order = PatronDatabaseUtils().getOrderByID(context, booking.orderID)!!
                    var orderItems : ArrayList<A1OrderItem> = PatronDatabaseUtils().getOrderItems(context, order.orderID) as ArrayList<A1OrderItem>
                    // Sorting by type, then by description: types 3 "Popcorn", 1 "Child", 1
                    // "Adult" come out as Adult, Child, Popcorn, so tickets come before other
                    // items.
                    if (orderItems.size > 1) {
                        orderItems.sortWith(compareBy<A1OrderItem>({ it.itemType }, { it.description }))
                    }
                    var performance : A1Performance = PatronDatabaseUtils().getPerformance(context, order.performanceID)!!
                    var event : A1Event = performance.event(context)

                    AppExecutors.getInstance().mainThread().execute {
                        // A recycled holder may have been rebound while the reads ran. Reference
                        // identity on booking drops this stale result so it cannot overwrite the
                        // newer card.
                        if (holder.booking !== booking) return@execute
                        //order
                        holder.totalHolder.visibility = View.GONE
                        holder.v1BookingInfo.visibility = View.GONE;
                        holder.bottomTicketHolder.visibility = View.GONE
                        holder.rcyOrderItems.visibility = View.GONE
                        holder.showHideInfoImageView.rotation = 0f

                        holder.bookingTitle.text = event.title
                        val subtitle = A1Utils().getEventSubtitle(event)
                        if (subtitle.isNotEmpty()) {
                            holder.bookingSubtitle.visibility = View.VISIBLE
                            holder.bookingSubtitle.text = subtitle
                        } else {
                            holder.bookingSubtitle.visibility = View.GONE
                        }

                        // Seats are added only for reserved performances, giving "<hall> | <seat
                        // string>". Otherwise only the hall is shown.
                        if (performance.reserved) {
                            holder.bookingScreenSeats.text = String.format(Locale.getDefault(), "%s | %s", performance.hall, booking.getSeatString())
                        } else {
                            holder.bookingScreenSeats.text = performance.hall;
                        }

                        // The chosen reference feeds both the order-number text and the content of
                        // the QR code or barcode.
                        var bookingRef: String = if (cinema.useAltRef) {
                            booking.bookingAltRef
                        } else {
                            booking.bookingAudit
                        }

                        // When the screenshotMode string resource is "true", a placeholder
                        // replaces the reference in both the text and the code.
                        if (context.getString(R.string.screenshotMode) == "true"){
                            bookingRef = "XXXX-XXXX-XXXX"
                        }

                        holder.bookingOrder.text = String.format(Locale.getDefault(), "%s. %s", strings["app_orderno"], bookingRef)

                        holder.bookingDateTime.text = String.format(Locale.getDefault(), "%s | %s", A1DateUtils().fullDateIncDay(performance.date), performance.time)

                        holder.showHideInfo.text = strings["app_showinfo"]
                        // The visibility of bottomTicketHolder serves as the open/closed state. A
                        // booking whose event or performance code contains "LEGACY" shows the
                        // legacy message instead of totalHolder. The item list and the bottom
                        // section open in both cases. Collapsing hides them and turns the arrow
                        // back to 0°.
                        holder.showHideInfo.setOnClickListener {
                            if (holder.bottomTicketHolder.visibility == View.VISIBLE) {
                                if (event.code.contains("LEGACY") || performance.performanceCode.contains("LEGACY")) {
                                    holder.v1BookingInfo.visibility = View.GONE
                                }
                                holder.bottomTicketHolder.visibility = View.GONE
                                holder.rcyOrderItems.visibility = View.GONE
                                holder.totalHolder.visibility = View.GONE
                                holder.showHideInfo.text = strings["app_showinfo"]
                                holder.showHideInfoImageView.rotation = 0f
                            } else {
                                if (event.code.contains("LEGACY") || performance.performanceCode.contains("LEGACY")) {
                                    holder.v1BookingInfo.visibility = View.VISIBLE
                                    holder.v1BookingInfo.text = strings["app_legacybooking"]
                                } else {
                                    holder.totalHolder.visibility = View.VISIBLE
                                }
                                holder.rcyOrderItems.visibility = View.VISIBLE
                                holder.bottomTicketHolder.visibility = View.VISIBLE
                                holder.showHideInfo.text = strings["app_hideinfo"]
                                holder.showHideInfoImageView.rotation = 180f
                            }
                        }

                        // Converts 100 dp to pixels, for example density 2.75 gives 275 px. The
                        // same value is used for both width and height of the code image.
                        val thumbnailSize = (context.resources.displayMetrics.density * 100).roundToInt()

                        // Both branches encode generateBarcodeString(bookingRef, true). preferQR
                        // only picks the image view and the kind of code drawn.
                        if (cinema.preferQR) {
                            holder.bookingQR.visibility = View.VISIBLE
                            val uniqueID = A1Utils().generateBarcodeString(bookingRef, true)
                            A1Utils().createQRCode(uniqueID, holder.bookingQR, thumbnailSize, context)
                        } else {
                            holder.bookingBarcode.visibility = View.VISIBLE
                            val uniqueID = A1Utils().generateBarcodeString(bookingRef, true)
                            A1Utils().createStandardBarcode(uniqueID, holder.bookingBarcode, thumbnailSize, thumbnailSize)
                        }

                        //Summary
                        holder.rcyOrderItems.layoutManager = LinearLayoutManager(context)

                        val adapter = BookingSummaryAdapter(context, cinema, orderItems)

                        holder.rcyOrderItems.apply {
                            this.adapter = adapter
                        }

                        // Adds up price × quantity, the same line amounts the summary rows show.
                        // For example, 2 × 7.50 + 1 × 1.00 gives 16.00, formatted for the cinema.
                        var subtotal = 0.00

                        orderItems.forEach {
                            subtotal += (it.price * it.quantity)
                        }

                        holder.subtotalPriceText.text = A1StringUtils().priceToCurrency(subtotal, cinema)

                    }
                }
            }
        }
    }

    /**
     * An open base type, so the adapter's generic parameter can take holder subtypes. Only
     * BookingCardViewHolder is created here.
     */
    open class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Looks up the card's views once per holder. booking records which booking the holder
     * currently shows and is the check used after the disk reads.
     */
    class BookingCardViewHolder(view : View) : CustomViewHolder(view) {
        val bookingTitle : TextView = view.findViewById(R.id.bookingTitle)
        val bookingSubtitle : TextView = view.findViewById(R.id.bookingSubtitle)
        val bookingDateTime : TextView = view.findViewById(R.id.bookingDateTime)
        val bookingScreenSeats : TextView = view.findViewById(R.id.bookingScreenSeats)
        val bookingOrder : TextView = view.findViewById(R.id.bookingOrder)
        val showHideInfo : TextView = view.findViewById(R.id.showHideInfo)
        val showHideInfoImageView: ImageView = view.findViewById(R.id.showInfoImageView)

        val bottomTicketHolder: ConstraintLayout = view.findViewById(R.id.bottomTicketLayout)
        val bookingQR: ImageView = view.findViewById(R.id.bookingQR)
        val bookingBarcode: ImageView = view.findViewById(R.id.bookingBarcode)

        val rcyOrderItems : RecyclerView = view.findViewById(R.id.rcyOrderItems)
        val subtotalPriceText: TextView = view.findViewById(R.id.subtotalPriceText)

        val totalHolder: ConstraintLayout = view.findViewById(R.id.totalHolder)
        val v1BookingInfo: TextView = view.findViewById(R.id.v1BookingInfo)
        var booking: A1Booking? = null
    }
}
