/*
 * Shows a list of dates as cards, each with a date heading and a wrapped grid of showtime buttons,
 * and can add a trailing loading row. addData replaces the dates and the full performance list
 * together. Each bound card then picks out the performances whose date string equals its own. A
 * null entry in dates stands for the loading row: getItemViewType maps it to the spinner holder,
 * and addNullData appends at most one. Tapping a time button hands that performance to the
 * supplied BuyTicketsClickListener.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1customcomponents.A1Button
import fenvero.net.patronnew.a1customcomponents.A1StandardTextView
import fenvero.net.patronnew.a1objects.A1Circuit
import fenvero.net.patronnew.a1objects.A1Performance
import fenvero.net.patronnew.a1utils.A1DateUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.activities.ShowtimesActivity

import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class ShowtimesCardAdapter(private val context: A1Activity, private val buyTicketsOnClickListener: ShowtimesActivity.BuyTicketsClickListener, private val backgroundColor : Int, private val circuit: A1Circuit) : RecyclerView.Adapter<ShowtimesCardAdapter.CustomViewHolder>() {
    private val VIEWTYPELOADING = 1
    private var VIEWTYPEITEM = 0

    /**
     * Nullable because a null entry is the loading placeholder. Dates alone set the item count,
     * while performances only feed the buttons inside each card.
     */
    private var dates: ArrayList<String?> = ArrayList()
    private var performances: ArrayList<A1Performance> = ArrayList()

    // A base class for the item and loading view holders
    open class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Holds the progress spinner shown while loading
    class ProgressViewHolder(itemView: View) : CustomViewHolder(itemView) {
        var progressSpinner: ImageView = itemView.findViewById(R.id.recyclerViewSpinner)
    }

    // For every type of view, we must declare a view holder
    class ShowtimeViewHolder(view: View) : CustomViewHolder(view) {
        val dateLbl: A1StandardTextView = view.findViewById(R.id.dateLbl)
        val layoutHolder: ConstraintLayout = view.findViewById(R.id.layoutHolder)
        val buttonHolder: FrameLayout = view.findViewById(R.id.buttonView)
        val dividerBottom: ConstraintLayout = view.findViewById(R.id.dividerBottom)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val holder : CustomViewHolder

        if (viewType == VIEWTYPEITEM) {
            val view: View = LayoutInflater.from(this.context).inflate(R.layout.a1event_showtimes, parent, false)
            holder = ShowtimeViewHolder(view)
        }
        else {
            val view: View = LayoutInflater.from(this.context).inflate(R.layout.a1_progress_spinner, parent, false)
            holder = ProgressViewHolder(view)
        }

        return holder
    }


    override fun getItemCount(): Int {
        return this.dates.size
    }

    override fun getItemViewType(position: Int): Int {
        /*
        In this method, we check if the object is null or not
        If null, we take the viewtype as 1. Else, the viewtype is 0.
         */
        return if (this.dates[position] != null) VIEWTYPEITEM else VIEWTYPELOADING

    }


    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        holder.apply {
            when (this) {
                is ShowtimeViewHolder -> {
                    dates[position]?.let {
                        this.dateLbl.text = A1DateUtils().fullDateIncDay(it)

                        // Matching is exact string equality, so performance dates must use the
                        // same format as the card dates. A date with no matching performance gets
                        // a heading and an empty button area.
                        val lstPerformances = ArrayList<A1Performance>()
                        for (prf in performances){
                            if(prf.date == it){ lstPerformances.add(prf) }
                        }

                        // Only widthPixels is read later. If the window manager or display is
                        // null, the metrics keep their default width of zero, so every button
                        // after the first would wrap onto a new row.
                        val displayMetrics = DisplayMetrics()
                        context.windowManager?.run {
                            defaultDisplay?.run {
                                getMetrics(displayMetrics)
                            }
                        }

                        // buttonX and buttonY are the left and top margins of the current button
                        // inside buttonHolder, so buttons flow left to right and wrap into rows.
                        var buttonX: Int = (context.resources.getDimension(R.dimen.padding).toInt()) //Start pos x
                        var buttonY: Int = (context.resources.getDimension(R.dimen.padding).toInt()) //Start pos y
                        val posX = (context.resources.getDimension(R.dimen.padding).toInt()) //Reset x
                        // Holders are recycled, so without this clear the buttons of a previously
                        // bound date would stay in the card.
                        this.buttonHolder.removeAllViews()
                        for (itm in lstPerformances) {
                            val screenWidth = displayMetrics.widthPixels

                            val button = A1Button(context)

                            val layoutParams = FrameLayout.LayoutParams(
                                context.resources.getDimension(R.dimen.buttonWidth).toInt(),
                                context.resources.getDimension(R.dimen.buttonHeight).toInt()
                            )

                            // Setting the margins to the padding first makes leftMargin and
                            // topMargin equal the padding, which is the gap the steps below add
                            // between buttons.
                            layoutParams.setMargins(posX,posX,0,0)
                            button.layoutParams = layoutParams

                            // Trace with padding 16, button width 100 and screen width 400: button
                            // 0 stays at x 16, button 1 moves to 16+100+16=132, and button 2 moves
                            // to 248. Button 3 would reach 364, and 100+364+16=480 exceeds 400, so
                            // it wraps.
                            if (lstPerformances.indexOf(itm) != 0){
                                //Dont add padding for first btn
                                buttonX += (button.layoutParams.width + ((button.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0))
                            }

                            // On a wrap, x returns to the padding and y drops by one button height
                            // plus one gap, e.g. from 16 to 16+height+16.
                            if (button.layoutParams.width + buttonX + ((button.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) > screenWidth) {
                                //Reset X n add padding for y
                                //Back to first column and own row
                                buttonX = posX
                                buttonY += (button.layoutParams.height + ((button.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0))
                            }

                            layoutParams.setMargins(buttonX,buttonY,0,0)
                            button.layoutParams = layoutParams

                            A1Utils().drawFillButton(context, button, false, circuit)

                            button.text = itm.time
                            // The lambda captures this iteration's performance, so each button
                            // reports its own showtime.
                            button.setOnClickListener {
                                buyTicketsOnClickListener.onBuyTicketsClick(itm)
                            }
                            this.buttonHolder.addView(button)
                        }
                    }
                    this.dividerBottom.setBackgroundColor(A1Utils().getSuggestedColor(this@ShowtimesCardAdapter.backgroundColor, ContextCompat.getColor(context, R.color.backgroundOne), ContextCompat.getColor(context, R.color.backgroundTwo)))

                    // The first card has no divider, and every later card shows one.
                    if (position > 0) {
                        this.dividerBottom.visibility = View.VISIBLE
                    }
                    else {
                        this.dividerBottom.visibility = View.GONE
                    }

                    this.dateLbl.setTextColor(A1Utils().getSuggestedColor(this@ShowtimesCardAdapter.backgroundColor,
                        ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))
                }

                is ProgressViewHolder -> {
                    // The loading row has no data to bind; it only starts the spinner's rotation.
                    A1Utils().rotateImage(this.progressSpinner)
                }

            }
        }
    }

    /**
     * Replaces rather than appends. Clearing dates also drops any null placeholder, so the loading
     * row disappears on a full refresh.
     */
    fun addData(datesArray: java.util.ArrayList<String>, performancesArray: java.util.ArrayList<A1Performance>) {
        this.dates.clear()
        this.performances.clear()
        this.dates.addAll(datesArray)
        this.performances.addAll(performancesArray)
        notifyDataSetChanged()
    }
    fun removeData(){
        // Read before clearing, because itemCount is dates.size and would be zero afterwards.
        val removedCount = this.itemCount
        this.dates.clear()
        this.performances.clear()
        notifyItemRangeRemoved(0, removedCount)
    }

    fun addNullData(){
        // The contains check keeps at most one loading row, so repeated calls while loading do not
        // stack spinners.
        if (!this.dates.contains(null)){
            this.dates.add(null)
            notifyItemInserted(this.dates.size - 1);
        }
    }
}
