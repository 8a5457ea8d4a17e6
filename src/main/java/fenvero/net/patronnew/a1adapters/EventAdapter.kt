/*
 * Shows events as cards, with an optional spinner row at the end. The list holds nullable entries:
 * addNullData appends one null while more data loads, removeNullData takes it out, and
 * getItemViewType maps null to the spinner layout. Each card loads its poster and rating image
 * with Picasso, styles its two buttons for the circuit and reports clicks to the listener. The
 * showShowtimes flag comes from the latest addData call and applies to every card bound after it.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1customcomponents.A1Button
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Circuit
import fenvero.net.patronnew.a1objects.A1Event
import fenvero.net.patronnew.a1strings.A1RequestStrings
import fenvero.net.patronnew.a1utils.A1Utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

/**
 * One card per event; a null entry stands for the loading row.
 */
class EventAdapter(private val context: A1Activity, private val listener: A1Activity.EventClickListener, private val circuit: A1Circuit, private val cinema: A1Cinema, private val strings: Map<String, String>) : RecyclerView.Adapter<EventAdapter.CustomViewHolder>() {
    /**
     * onCreateViewHolder inflates the card only for VIEWTYPEITEM and the spinner for any other
     * value.
     */
    private val VIEWTYPELOADING = 1
    private val VIEWTYPEITEM = 0

    /**
     * Holds at most one null, because addNullData checks for one before adding.
     */
    private val events: ArrayList<A1Event?> = ArrayList()
    private var showShowtimes = true

    open class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ProgressViewHolder(itemView: View) : CustomViewHolder(itemView) {
        val progressSpinner: ImageView = itemView.findViewById(R.id.recyclerViewSpinner)
    }

    class EventViewHolder(view: View) : CustomViewHolder(view) {
        val eventName: TextView = view.findViewById(R.id.eventName)
        val eventSubtitle: TextView = view.findViewById(R.id.eventSubtitle)
        val eventImage: ImageView = view.findViewById(R.id.eventImage)
        val ratingImage: ImageView = view.findViewById(R.id.ratingImage)
        val moreInfoBtn: A1Button = view.findViewById(R.id.moreInfoBtn)
        val viewShowingsBtn: A1Button = view.findViewById(R.id.viewShowingsBtn)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        return if (viewType == VIEWTYPEITEM) {
            EventViewHolder(LayoutInflater.from(context).inflate(R.layout.a1event_card, parent, false))
        } else {
            ProgressViewHolder(LayoutInflater.from(context).inflate(R.layout.a1_progress_spinner, parent, false))
        }
    }

    override fun getItemCount(): Int = events.size

    override fun getItemViewType(position: Int): Int = if (events[position] != null) VIEWTYPEITEM else VIEWTYPELOADING

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // The spinner animation is restarted on every bind of a loading row.
        if (holder is ProgressViewHolder) {
            A1Utils().rotateImage(holder.progressSpinner)
        }
        val event = events[position]
        // Loading rows have nothing more to bind.
        if (holder !is EventViewHolder || event == null) {
            return
        }
        holder.eventName.text = event.title
        holder.eventSubtitle.text = A1Utils().getEventSubtitle(event)
        // The same drawable serves as the placeholder and as the error image.
        val downloadHolder = A1Utils().createDownloadHolder(context, circuit)
        // imageURL stays empty unless the event has a poster, so such events get the placeholder
        // instead of a URL load.
        if (event.imageURL.isEmpty()) {
            Picasso.get().load(-1).placeholder(downloadHolder).into(holder.eventImage)
        } else {
            Picasso.get().load(event.imageURL).placeholder(downloadHolder).error(downloadHolder).into(holder.eventImage)
        }
        Picasso.get().load(A1RequestStrings().getRatingImageURL(cinema, event)).into(holder.ratingImage)

        // A key missing from strings gives null text, which the button shows as empty.
        holder.moreInfoBtn.text = strings["app_moreinfo"]
        A1Utils().drawFillButton(context, holder.moreInfoBtn, true, circuit)
        holder.moreInfoBtn.setOnClickListener { listener.onMoreInfoClick(event) }
        // Tapping the poster does the same as the more-info button.
        holder.eventImage.setOnClickListener { listener.onMoreInfoClick(event) }

        holder.viewShowingsBtn.text = strings["app_viewshowings"]
        A1Utils().drawFillButton(context, holder.viewShowingsBtn, false, circuit)
        holder.viewShowingsBtn.setOnClickListener { listener.onShowTimesClick(event) }
        // Visibility is set on every bind because holders are recycled between rows.
        holder.viewShowingsBtn.visibility = if (showShowtimes) View.VISIBLE else View.GONE
    }

    /**
     * Also drops the loading row, if there is one.
     */
    fun removeAllData() {
        events.clear()
        notifyDataSetChanged()
    }

    fun addNullData() {
        if (!events.contains(null)) {
            events.add(null)
            notifyItemInserted(events.size - 1)
        }
    }

    fun removeNullData() {
        // indexOf returns -1 when there is no loading row, and then nothing changes.
        val position = events.indexOf(null)
        if (position >= 0) {
            events.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * showShowtimes is false for coming-soon events, which have no showtimes to book.
     */
    fun addData(data: ArrayList<A1Event>, showShowtimes: Boolean) {
        this.showShowtimes = showShowtimes
        // New events go after whatever is already listed, so a loading row that is still present
        // stays ahead of them.
        events.addAll(data)
        notifyDataSetChanged()
    }
}
