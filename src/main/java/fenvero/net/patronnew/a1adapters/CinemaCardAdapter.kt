/*
 * Shows a list of cinemas as cards, each with a switch marking the chosen cinema and a button for
 * more details. The cinemas are fixed at construction, and addData only swaps the chosen cinema
 * and rebinds every card. Checking a card's switch passes that cinema and its position to
 * CinemasActivity.cinemaUpdated, while the button passes the cinema to the click listener.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Circuit
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.activities.CinemasActivity

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

class CinemaCardAdapter(
        private val context: Context,
        private val activity: CinemasActivity,
        private val circuit: A1Circuit,
        private val cinemaClickedListener: CinemasActivity.CinemaOnChangeListener,
        private val strings: Map<String, String>,
        private val items: ArrayList<A1Cinema> = ArrayList()

) : RecyclerView.Adapter<CinemaViewHolder>() {

    /**
     * Set only through addData; null means no cinema has been chosen yet.
     */
    private var chosenCinema: A1Cinema? = null

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CinemaViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.a1cinema_card, parent, false)
        return CinemaViewHolder(view)
    }


    override fun onBindViewHolder(holder: CinemaViewHolder, position: Int) {
        val cinema = items[position]
        holder.cinemaName.text = cinema.name
        // Every comma becomes a line break and trim only clears the ends: "1 Main St" and "Town"
        // give "1 Main St\n Town", while an empty address2 leaves just "1 Main St".
        holder.cinemaAddress.text = String.format( "%s, %s", cinema.address1, cinema.address2 ).replace(",", "\n").trim()
        holder.cinemaSelectedSwitch.text = strings["app_mycinema"]
        holder.cinemaSelectedSwitch.setSwitchPadding(10)
        // Removed before setting isChecked, so restoring the checked state on a rebound card does
        // not fire cinemaUpdated.
        holder.cinemaSelectedSwitch.setOnCheckedChangeListener(null)
        holder.cinemaSelectedSwitch.isChecked = cinema.code == (chosenCinema?.code ?: "")
        // The chosen cinema's switch cannot be tapped off; a different cinema is chosen only by
        // checking its card's switch.
        holder.cinemaSelectedSwitch.isClickable = !holder.cinemaSelectedSwitch.isChecked
        holder.cinemaSelectedSwitch.setOnCheckedChangeListener({ buttonView: CompoundButton, isChecked: Boolean ->
            if (isChecked) {
                activity.cinemaUpdated(cinema, position)
            }
        })
        A1Utils().drawFillButton(context, holder.cinemaMoreInfo, false, circuit)
        holder.cinemaMoreInfo.setOnClickListener { _ -> cinemaClickedListener.onCinemaClicked(cinema) }
        holder.cinemaMoreInfo.text = strings["app_moreinfo"]
        setSwitchColours(holder.cinemaSelectedSwitch)
    }

    /**
     * The thumb stays black in both states; the track is primary when checked and the soldOut
     * colour otherwise. State sets are matched in order and the empty set matches any state, so it
     * has to come last.
     */
    private fun setSwitchColours(compat: SwitchCompat) {
        val colorBlack: Int = ContextCompat.getColor(context, R.color.black)
        val colorPrimary: Int = ContextCompat.getColor(context, R.color.primary)
        DrawableCompat.setTintList(compat.thumbDrawable, ColorStateList(arrayOf(
                intArrayOf(android.R.attr.state_checked), intArrayOf()), intArrayOf(colorBlack, colorBlack)
        ))
        DrawableCompat.setTintList(compat.trackDrawable, ColorStateList(arrayOf(
                intArrayOf(android.R.attr.state_checked), intArrayOf()), intArrayOf(colorPrimary, ContextCompat.getColor(context, R.color.soldOut))))
    }

    fun addData(chosenCinema: A1Cinema?) {
        this.chosenCinema = chosenCinema
        // Rebinds all cards so the previous choice's switch unchecks and the new one's checks.
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position gets its own view type, so a holder is never reused for a different position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
