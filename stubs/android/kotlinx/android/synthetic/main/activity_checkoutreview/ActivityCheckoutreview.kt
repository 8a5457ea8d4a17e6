// Stand-in for the Kotlin Android Extensions compiler plugin: the views of layout activity_checkoutreview that
// CheckoutReviewActivity reaches through kotlinx.android.synthetic, each looked up by its id.
package kotlinx.android.synthetic.main.activity_checkoutreview

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import fenvero.net.patronnew.R

/**
 * Only an Activity receiver exists here, and every read runs findViewById again; the plugin also
 * generates these properties for fragments and keeps each view in a per-activity cache after its
 * first lookup.
 */
val Activity.acDivider get() = findViewById<ConstraintLayout>(R.id.acDivider)
val Activity.acHeader get() = findViewById<TextView>(R.id.acHeader)
val Activity.additionalChargesHolder get() = findViewById<ConstraintLayout>(R.id.additionalChargesHolder)
val Activity.bottomCardView get() = findViewById<CardView>(R.id.bottomCardView)
val Activity.confirmSelectionBtn get() = findViewById<Button>(R.id.confirmSelectionBtn)
val Activity.dateLbl get() = findViewById<TextView>(R.id.dateLbl)
val Activity.dateTextLbl get() = findViewById<TextView>(R.id.dateTextLbl)
val Activity.gcDivider get() = findViewById<ConstraintLayout>(R.id.gcDivider)
val Activity.gcHeader get() = findViewById<TextView>(R.id.gcHeader)
val Activity.giftCardHolder get() = findViewById<ConstraintLayout>(R.id.giftCardHolder)
val Activity.headerView get() = findViewById<ConstraintLayout>(R.id.headerView)
val Activity.layoutHolder get() = findViewById<ConstraintLayout>(R.id.layoutHolder)
val Activity.performanceHeader get() = findViewById<TextView>(R.id.performanceHeader)
val Activity.progressBar get() = findViewById<ConstraintLayout>(R.id.progressBar)
val Activity.rcyAdditionalCharges get() = findViewById<RecyclerView>(R.id.rcyAdditionalCharges)
val Activity.rcyGiftCards get() = findViewById<RecyclerView>(R.id.rcyGiftCards)
val Activity.rcyTickets get() = findViewById<RecyclerView>(R.id.rcyTickets)
val Activity.rcyTreats get() = findViewById<RecyclerView>(R.id.rcyTreats)
val Activity.reviewCard get() = findViewById<CardView>(R.id.reviewCard)
val Activity.scrollerLayout get() = findViewById<LinearLayout>(R.id.scrollerLayout)
val Activity.seatingDivider get() = findViewById<ConstraintLayout>(R.id.seatingDivider)
val Activity.seatingHeader get() = findViewById<TextView>(R.id.seatingHeader)
val Activity.seatingHolder get() = findViewById<ConstraintLayout>(R.id.seatingHolder)
val Activity.seatLbl get() = findViewById<TextView>(R.id.seatLbl)
val Activity.seatTextLbl get() = findViewById<TextView>(R.id.seatTextLbl)
val Activity.subtotalPointsText get() = findViewById<TextView>(R.id.subtotalPointsText)
val Activity.subtotalPriceText get() = findViewById<TextView>(R.id.subtotalPriceText)
val Activity.ticketDivider get() = findViewById<ConstraintLayout>(R.id.ticketDivider)
val Activity.ticketHolder get() = findViewById<ConstraintLayout>(R.id.ticketHolder)
val Activity.ticketsHeader get() = findViewById<TextView>(R.id.ticketsHeader)
val Activity.timeLbl get() = findViewById<TextView>(R.id.timeLbl)
val Activity.timeTextLbl get() = findViewById<TextView>(R.id.timeTextLbl)
val Activity.titleText get() = findViewById<TextView>(R.id.titleText)
val Activity.treatsDivider get() = findViewById<ConstraintLayout>(R.id.treatsDivider)
val Activity.treatsHeader get() = findViewById<TextView>(R.id.treatsHeader)
val Activity.treatsHolder get() = findViewById<ConstraintLayout>(R.id.treatsHolder)
