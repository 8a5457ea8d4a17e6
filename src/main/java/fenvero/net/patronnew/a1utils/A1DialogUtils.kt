/*
 * Builds and shows the app's custom alert dialogs for an activity: error, confirm, booking
 * confirmed, seat legend, card validation, loyalty card validation, performance information and
 * loading. Each builder inflates its own layout, sets the card's corner radius and elevation,
 * picks text colours through A1Utils().getSuggestedColor against a white background, styles
 * buttons from the A1Circuit, and clears the window background so only the card draws. Button taps
 * go to caller-supplied interfaces, which decide when to dismiss; only the seat legend closes
 * itself. Nothing is built unless the context is an A1Activity, and no dialog is shown while that
 * activity is finishing. The performance popup lays out attribute chips at absolute margins, using
 * row counters kept in this instance's fields.
 */
package fenvero.net.patronnew.a1utils

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1adapters.LoyaltyCardSelectorAdapter
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1customcomponents.A1Button
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Circuit
import fenvero.net.patronnew.a1objects.A1Event
import fenvero.net.patronnew.a1objects.A1LoyaltyCard
import fenvero.net.patronnew.a1objects.A1Performance
import fenvero.net.patronnew.a1objects.A1Special
import fenvero.net.patronnew.database.AppExecutors

import android.app.AlertDialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

/**
 * Holds no dialog references between calls; its only state is the chip layout counters further
 * down, which showPerformanceInformationPopup and its helpers read and change.
 */
class A1DialogUtils {

    /**
     * Callback for showErrorDialog's single button; the dialog is passed in because the button
     * does not dismiss it, so the implementation must.
     */
    interface DialogUtilsInterface {
        fun dismissDialog(alertDialog: AlertDialog)
    }

    /**
     * Error dialog with one button; the button reads buttonText, or strings["app_ok"] when
     * buttonText is empty. circuit may be null here and is handed on to drawFillButton as is.
     * Unlike the other builders, the whole body runs later, inside a task queued on the executor
     * from AppExecutors' mainThread().
     */
    fun showErrorDialog(context: Context, title: String, message:String, circuit:A1Circuit?, onConfirmListener: DialogUtilsInterface, buttonText: String = "", strings: Map<String, String>){

        // Everything below, including the A1Activity check and show(), happens inside this queued
        // task, so the call returns before the dialog exists.
        AppExecutors.getInstance().mainThread().execute {

            // For any other Context type the task does nothing and no error is shown.
            if (context is A1Activity) {

                val builder = AlertDialog.Builder(context)
                val inflater: LayoutInflater = context.layoutInflater
                val dialogLayout: View = inflater.inflate(R.layout.dialog_error, null)
                builder.setView(dialogLayout)
                // With cancelable false, the back key and outside taps leave the dialog open, so
                // the listener below is the only way out.
                builder.setCancelable(false)

                val dialogActualLayout: CardView = dialogLayout.findViewById(R.id.dialogView)
                // Converts 8 dp to pixels for the current screen; for example, at a display
                // density of 2.0 the radius becomes 16 px.
                dialogActualLayout.radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, context.resources.displayMetrics)
                dialogActualLayout.cardElevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, context.resources.displayMetrics)

                val dialogHeader: TextView = dialogLayout.findViewById(R.id.dialogHeader)
                dialogHeader.text = title
                // The colour is chosen between black and white for a white background, so it does
                // not follow the circuit's colours.
                dialogHeader.setTextColor(A1Utils().getSuggestedColor(Color.WHITE, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))
                // An empty title hides the header completely instead of leaving a blank line above
                // the message.
                if (title.isEmpty()) {
                    dialogHeader.visibility = View.GONE
                }

                val dialogMessageTextView: TextView = dialogLayout.findViewById(R.id.dialogText)
                dialogMessageTextView.text = message
                dialogMessageTextView.setTextColor(A1Utils().getSuggestedColor(Color.WHITE, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))

                val dialogButton: A1Button = dialogLayout.findViewById(R.id.dialogButton)
                if (buttonText.isEmpty()) {
                    dialogButton.text = strings["app_ok"]
                } else {
                    dialogButton.text = buttonText
                }
                // Colours the button from the circuit; the false argument is passed the same way
                // in every builder in this class.
                A1Utils().drawFillButton(context, dialogButton, false, circuit)
                val alertDialog: AlertDialog = builder.create()
                // Clearing the window's own background stops the default dialog frame from drawing
                // behind the rounded card.
                if (alertDialog.window != null) {
                    alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                }
                // The tap only forwards the dialog; whether and when it closes is up to
                // onConfirmListener.
                dialogButton.setOnClickListener {
                    onConfirmListener.dismissDialog(alertDialog)
                }
                // Showing is skipped for an activity that is closing, so no dialog gets attached
                // to a window that is going away.
                if (!context.isFinishing) {
                    alertDialog.show()
                }
            }
        }

    }

    /**
     * Two-button callback shared by the confirm, booking confirmed, validation and performance
     * dialogs. editText is non-null only from showValidationDialog; the other builders pass null.
     */
    interface ConfirmDialogInterface {
        fun onConfirmTapped(alertDialog: AlertDialog, editText: EditText? = null)
        fun onCancelTapped(alertDialog: AlertDialog)
    }

    /**
     * Two-button confirm dialog built directly on the calling thread, so unlike showErrorDialog it
     * must be called on the UI thread. The confirm button is filled and the cancel button
     * outlined, both coloured from the circuit.
     */
    fun showConfirmDialog(context: Context, message: String, title: String, confirmText: String, cancelText: String, circuit: A1Circuit, confirmDialogInterface:ConfirmDialogInterface) {

        if (context is A1Activity) {

            val builder = AlertDialog.Builder(context)
            val inflater: LayoutInflater = context.layoutInflater
            val dialogLayout: View = inflater.inflate(R.layout.dialog_confirm, null)
            builder.setView(dialogLayout)
            builder.setCancelable(false)

            val dialogActualLayout: CardView = dialogLayout.findViewById(R.id.dialogView)
            dialogActualLayout.radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics)
            dialogActualLayout.cardElevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, context.resources.displayMetrics)

            builder.setCancelable(false)

            val dialogHeader: TextView = dialogLayout.findViewById(R.id.dialogHeader)
            dialogHeader.text = title
            dialogHeader.setTextColor(A1Utils().getSuggestedColor(Color.WHITE, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))
            if (title.isEmpty()) {
                dialogHeader.visibility = View.GONE
            }

            val dialogMessageTextView: TextView = dialogLayout.findViewById(R.id.dialogText)
            dialogMessageTextView.text = message
            dialogMessageTextView.setTextColor(A1Utils().getSuggestedColor(Color.WHITE, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))

            val dialogButton: A1Button = dialogLayout.findViewById(R.id.dialogButtonConfirm)
            dialogButton.text = confirmText
            A1Utils().drawFillButton(context, dialogButton, false, circuit)

            val dialogCancelButton: A1Button = dialogLayout.findViewById(R.id.dialogButtonCancel)
            dialogCancelButton.text = cancelText
            // The cancel button gets the outline style with white passed as the colour, which
            // keeps it visually below the filled confirm button.
            A1Utils().drawOutlineButton(context, ContextCompat.getColor(context, R.color.white), dialogCancelButton, circuit)

            val alertDialog: AlertDialog = builder.create()
            if (alertDialog.window != null) {
                alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            // Passes null for the EditText because this layout has no input field.
            dialogButton.setOnClickListener {
                confirmDialogInterface.onConfirmTapped(alertDialog, null)
            }

            dialogCancelButton.setOnClickListener {
                confirmDialogInterface.onCancelTapped(alertDialog)
            }

            if (!context.isFinishing) {
                alertDialog.show()
            }
        }

    }

    /**
     * Same flow and callbacks as showConfirmDialog but inflates the booking-confirmed layout. The
     * header stays visible even when title is empty.
     */
    fun showBookingConfirmedDialog(context: Context, message: String, title: String, confirmText: String, cancelText: String, circuit: A1Circuit, confirmDialogInterface:ConfirmDialogInterface) {
        if (context is A1Activity) {

            val builder = AlertDialog.Builder(context)
            val inflater: LayoutInflater = context.layoutInflater
            val dialogLayout: View = inflater.inflate(R.layout.dialog_bookingconfirmed, null)
            builder.setView(dialogLayout)
            builder.setCancelable(false)

            val dialogActualLayout: CardView = dialogLayout.findViewById(R.id.dialogView)
            dialogActualLayout.radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics)
            dialogActualLayout.cardElevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, context.resources.displayMetrics)

            builder.setCancelable(false)

            // No empty-title check here, so an empty title leaves the header view in place with no
            // text.
            val dialogHeader: TextView = dialogLayout.findViewById(R.id.dialogHeader)
            dialogHeader.text = title
            dialogHeader.setTextColor(A1Utils().getSuggestedColor(Color.WHITE, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))

            val dialogMessageTextView: TextView = dialogLayout.findViewById(R.id.dialogText)
            dialogMessageTextView.text = message
            dialogMessageTextView.setTextColor(A1Utils().getSuggestedColor(Color.WHITE, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))

            val dialogButton: A1Button = dialogLayout.findViewById(R.id.dialogButtonConfirm)
            dialogButton.text = confirmText
            A1Utils().drawFillButton(context, dialogButton, false, circuit)

            val dialogCancelButton: A1Button = dialogLayout.findViewById(R.id.dialogButtonCancel)
            dialogCancelButton.text = cancelText
            A1Utils().drawOutlineButton(context, ContextCompat.getColor(context, R.color.white), dialogCancelButton, circuit)

            val alertDialog: AlertDialog = builder.create()
            if (alertDialog.window != null) {
                alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            dialogButton.setOnClickListener {
                confirmDialogInterface.onConfirmTapped(alertDialog, null)
            }

            dialogCancelButton.setOnClickListener {
                confirmDialogInterface.onCancelTapped(alertDialog)
            }

            if (!context.isFinishing) {
                alertDialog.show()
            }
        }

    }

    /**
     * Read-only legend explaining the seat plan's icon colours. backgroundColor should be the seat
     * plan's background, because the "available" icon is chosen to contrast with it.
     */
    fun showSeatPlanLegend(context: Context, backgroundColor: Int, circuit: A1Circuit, strings: Map<String, String>) {
        if (context is A1Activity) {

            val builder = AlertDialog.Builder(context)
            val inflater: LayoutInflater = context.layoutInflater
            val dialogLayout: View = inflater.inflate(R.layout.dialog_seat_legend, null)
            builder.setView(dialogLayout)
            builder.setCancelable(false)

            val dialogActualLayout: CardView = dialogLayout.findViewById(R.id.dialogView)
            dialogActualLayout.radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics)
            dialogActualLayout.cardElevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, context.resources.displayMetrics)

            builder.setCancelable(false)

            val selectedImage: ImageView = dialogLayout.findViewById(R.id.selectedImage)
            // Selected, taken, different-area and unavailable icons all reuse the one filled seat
            // drawable with a different tint.
            selectedImage.setImageDrawable(A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, R.drawable.seat_legend_color), ContextCompat.getColor(context, R.color.primary)))

            val availableImage: ImageView = dialogLayout.findViewById(R.id.availableImage)
            // When the suggested contrast colour is black, the available icon is a black filled
            // seat; for any other result it uses the plain outline drawable, which carries no
            // tint.
            val seatColour = A1Utils().getSuggestedColor(backgroundColor, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white))
            if (seatColour == ContextCompat.getColor(context, R.color.black)) {
                availableImage.setImageDrawable(A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, R.drawable.seat_legend_color), seatColour))
            }
            else {
                availableImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.seat_legend_outline))
            }

            val takenImage: ImageView = dialogLayout.findViewById(R.id.takenImage)
            takenImage.setImageDrawable(A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, R.drawable.seat_legend_color), ContextCompat.getColor(context, R.color.soldOut)))

            val differentSeatingImage: ImageView = dialogLayout.findViewById(R.id.differentSeatingImage)
            differentSeatingImage.setImageDrawable(A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, R.drawable.seat_legend_color), ContextCompat.getColor(context, R.color.soldOutWithAlpha)))

            val unavailableSeatingImage: ImageView = dialogLayout.findViewById(R.id.unavailableSeatingImage)
            unavailableSeatingImage.setImageDrawable(A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, R.drawable.seat_legend_color), ContextCompat.getColor(context, android.R.color.holo_red_dark)))


            val dialogButton: A1Button = dialogLayout.findViewById(R.id.btnConfirm)
            A1Utils().drawFillButton(context, dialogButton, false, circuit)

            val eventTitle: TextView = dialogLayout.findViewById(R.id.eventTitle)
            val subtitle: TextView = dialogLayout.findViewById(R.id.subtitleLbl)

            val selectedLbl: TextView = dialogLayout.findViewById(R.id.selectedLbl)
            val availableLbl: TextView = dialogLayout.findViewById(R.id.availableLbl)
            val takenLbl: TextView = dialogLayout.findViewById(R.id.takenLbl)
            val differentSeatingLbl: TextView = dialogLayout.findViewById(R.id.differentSeatingLbl)
            val unavailableLbl: TextView = dialogLayout.findViewById(R.id.unavailableLbl)
            // Locked and restricted rows only get their labels here; no icon is set for them in
            // this method.
            val lockedLbl: TextView = dialogLayout.findViewById(R.id.lockedLbl)
            val restrictedLbl: TextView = dialogLayout.findViewById(R.id.restrictedLbl)

            // A key missing from strings gives null, and a TextView shows null text as empty, so
            // the label is blank.
            eventTitle.text = strings["app_seatinglegend"]
            selectedLbl.text = strings["app_selected"]
            availableLbl.text = strings["app_available"]
            takenLbl.text = strings["app_taken"]
            differentSeatingLbl.text = strings["app_differentseatingarea"]
            unavailableLbl.text = strings["app_unavailable"]
            lockedLbl.text = strings["app_lockedisolated"]
            restrictedLbl.text = strings["app_restrictedviewing"]
            subtitle.text = strings["app_pinchtozoommessageandroid"]

            dialogButton.text = strings["app_ok"]
            val alertDialog: AlertDialog = builder.create()
            if (alertDialog.window != null) {
                alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            // Unlike the other dialogs, OK dismisses directly and reports nothing back to the
            // caller.
            dialogButton.setOnClickListener { alertDialog.dismiss() }

            if (!context.isFinishing) {
                alertDialog.show()
            }
        }
    }
    /**
     * Single-field dialog whose input hint comes from strings["app_cardnumber"]; the EditText
     * itself goes to onConfirmTapped.
     */
    fun showValidationDialog(context: Context, title: String, confirmText: String, cancelText: String, circuit: A1Circuit, confirmDialogInterface: ConfirmDialogInterface, strings: Map<String, String>) {
        if (context is A1Activity) {

            val builder = AlertDialog.Builder(context)
            val inflater: LayoutInflater = context.layoutInflater
            val dialogLayout: View = inflater.inflate(R.layout.dialog_validation, null)
            builder.setView(dialogLayout)
            builder.setCancelable(false)

            val dialogActualLayout: CardView = dialogLayout.findViewById(R.id.dialogView)
            dialogActualLayout.radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics)
            dialogActualLayout.cardElevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, context.resources.displayMetrics)

            builder.setCancelable(false)

            val dialogHeader: TextView = dialogLayout.findViewById(R.id.dialogHeader)
            dialogHeader.text = title
            dialogHeader.setTextColor(A1Utils().getSuggestedColor(Color.WHITE, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))

            val editText: EditText = dialogLayout.findViewById(R.id.editText)
            editText.hint = strings["app_cardnumber"]
            editText.setTextColor(A1Utils().getSuggestedColor(Color.WHITE, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))

            val dialogButton: A1Button = dialogLayout.findViewById(R.id.dialogButtonConfirm)
            dialogButton.text = confirmText
            A1Utils().drawFillButton(context, dialogButton, false, circuit)

            val dialogCancelButton: A1Button = dialogLayout.findViewById(R.id.dialogButtonCancel)
            dialogCancelButton.text = cancelText
            A1Utils().drawOutlineButton(context, ContextCompat.getColor(context, R.color.white), dialogCancelButton, circuit)

            val alertDialog: AlertDialog = builder.create()
            if (alertDialog.window != null) {
                alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            // The live EditText is passed, not its text, so the listener reads whatever is typed
            // at the moment of the tap.
            dialogButton.setOnClickListener {
                confirmDialogInterface.onConfirmTapped(alertDialog, editText)
            }

            dialogCancelButton.setOnClickListener {
                confirmDialogInterface.onCancelTapped(alertDialog)
            }

            if (!context.isFinishing) {
                alertDialog.show()
            }
        }

    }

    /**
     * Confirm receives the input views and the save checkbox rather than their values, plus the
     * card picked from the list, which is null when the user is entering a new card.
     */
    interface LoyaltyValidationInterface {
        fun onConfirmTapped(alertDialog: AlertDialog, validationParam: EditText, lastName: EditText, saveCardCheckBox: CheckBox, loyaltyCard: A1LoyaltyCard?)
        fun onCancelTapped(alertDialog: AlertDialog)
    }

    /**
     * Callback through which the card list reports which saved card the user chose.
     */
    interface LoyaltySelectorInterface {
        fun onLoyaltyCardSelected(loyaltyCard: A1LoyaltyCard)
    }

    /**
     * Loyalty card dialog that either lets the user pick a saved card from a list or enter a new
     * one. newCard forces new-card entry, isRemoval hides the new-card option, and
     * overrideHideSave (used only with newCard) ticks and hides the save option. The confirm and
     * cancel taps are forwarded to loyaltyValidationInterface without closing the dialog.
     */
    fun showLoyaltyValidationDialog(context: Context, title: String, confirmText: String, cancelText: String, circuit: A1Circuit, newCard: Boolean, loyaltyValidationInterface: LoyaltyValidationInterface, loyaltyCards: ArrayList<A1LoyaltyCard>, isRemoval: Boolean, overrideHideSave: Boolean = false, strings: Map<String, String>) {

        if (context is A1Activity) {

            val builder = AlertDialog.Builder(context)
            val inflater: LayoutInflater = context.layoutInflater
            val dialogLayout: View = inflater.inflate(R.layout.dialog_schemevalidation, null)
            builder.setView(dialogLayout)
            builder.setCancelable(false)

            val dialogActualLayout: CardView = dialogLayout.findViewById(R.id.dialogView)
            dialogActualLayout.radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics)
            dialogActualLayout.cardElevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, context.resources.displayMetrics)

            builder.setCancelable(false)

            val dialogHeader: TextView = dialogLayout.findViewById(R.id.dialogHeader)
            dialogHeader.text = title
            dialogHeader.setTextColor(A1Utils().getSuggestedColor(Color.WHITE, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))

            val newCardCheckbox: CheckBox = dialogLayout.findViewById(R.id.newCardCheckbox)

            newCardCheckbox.typeface = ResourcesCompat.getFont(context, R.font.quicksand_medium)
            newCardCheckbox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)

            val saveCheckbox: CheckBox = dialogLayout.findViewById(R.id.saveCheckbox)
            saveCheckbox.typeface = ResourcesCompat.getFont(context, R.font.quicksand_medium)
            saveCheckbox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)

            val loyaltyCardEdittext: EditText = dialogLayout.findViewById(R.id.validationParamEdit)

            loyaltyCardEdittext.hint = strings["app_emailcardnumber"]
            loyaltyCardEdittext.setTextColor(A1Utils().getSuggestedColor(Color.WHITE, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))

            val lastNameEdittext: EditText = dialogLayout.findViewById(R.id.lastNameEdit)

            lastNameEdittext.hint = strings["app_lastname"]
            lastNameEdittext.setTextColor(A1Utils().getSuggestedColor(Color.WHITE, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))

            val dialogButton: A1Button = dialogLayout.findViewById(R.id.dialogButtonConfirm)
            dialogButton.text = confirmText
            A1Utils().drawFillButton(context, dialogButton, false, circuit)

            val dialogCancelButton: A1Button = dialogLayout.findViewById(R.id.dialogButtonCancel)
            dialogCancelButton.text = cancelText
            A1Utils().drawOutlineButton(context, ContextCompat.getColor(context, R.color.white), dialogCancelButton, circuit)

            val alertDialog: AlertDialog = builder.create()
            if (alertDialog.window != null) {
                alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            // Shared by the confirm listener, the list callback and the new-card checkbox; each
            // confirm tap sends whatever value it holds at that moment.
            var selectedCard: A1LoyaltyCard? = null

            dialogButton.setOnClickListener {
                loyaltyValidationInterface.onConfirmTapped(alertDialog, loyaltyCardEdittext, lastNameEdittext, saveCheckbox, selectedCard)
            }

            dialogCancelButton.setOnClickListener {
                loyaltyValidationInterface.onCancelTapped(alertDialog)
            }

            // Both input fields follow the circuit's corner style: square backgrounds when
            // straightCorners is set, rounded ones otherwise.
            val inputBackground = if(circuit.straightCorners) {
                R.drawable.straight_view_gray
            }else {
                R.drawable.corner_rounded_view_gray
            }
            loyaltyCardEdittext.setBackgroundResource(inputBackground)
            lastNameEdittext.setBackgroundResource(inputBackground)

            val list:RecyclerView = dialogLayout.findViewById(R.id.rcyLoyaltyCards)
            list.layoutManager=LinearLayoutManager(context)

            // Declared first as a nullable var so the selection callback created in the same
            // expression can refer back to the adapter.
            var adapter: LoyaltyCardSelectorAdapter? = null
            adapter = LoyaltyCardSelectorAdapter(context, loyaltyCards, object :
                LoyaltySelectorInterface {
                override fun onLoyaltyCardSelected(loyaltyCard: A1LoyaltyCard) {
                    // Records the chosen card, marks it on the adapter, then assigns the adapter
                    // to the list again so every row is redrawn with the new selection.
                    selectedCard = loyaltyCard

                    adapter?.selectedLoyaltyCard = selectedCard
                    list.adapter = adapter
                }
            })

            list.adapter = adapter

            // Ticking "new card" shows the save option and both inputs and forgets any card picked
            // from the list; unticking hides them and clears the save tick, so a hidden save box
            // never reports true.
            newCardCheckbox.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    saveCheckbox.visibility = View.VISIBLE
                    loyaltyCardEdittext.visibility = View.VISIBLE
                    lastNameEdittext.visibility = View.VISIBLE
                    selectedCard = null
                } else {
                    saveCheckbox.visibility = View.GONE
                    loyaltyCardEdittext.visibility = View.GONE
                    lastNameEdittext.visibility = View.GONE
                    saveCheckbox.isChecked = false
                }
            }

            // The checkbox listener is attached before this point, so ticking the box here runs it
            // whenever the state changes, revealing the inputs and clearing selectedCard.
            if (newCard) {
                list.visibility = View.GONE
                newCardCheckbox.isChecked = true
                // Made unclickable so the user cannot untick it and fall back to a card list that
                // is hidden in this mode.
                newCardCheckbox.isClickable = false
                // With overrideHideSave the card is always saved: the box is ticked and hidden, so
                // confirm receives a checked CheckBox.
                if (overrideHideSave) {
                    saveCheckbox.isChecked = true
                    saveCheckbox.visibility = View.GONE
                } else {
                    saveCheckbox.isChecked = false
                    saveCheckbox.visibility = View.VISIBLE
                }

            } else {
                // Removal mode hides the new-card checkbox as well, leaving only the saved card
                // list to pick from.
                if (isRemoval) {
                    saveCheckbox.visibility = View.GONE
                    newCardCheckbox.visibility = View.GONE
                    loyaltyCardEdittext.visibility = View.GONE
                    lastNameEdittext.visibility = View.GONE
                } else {
                    // Outside removal mode the new-card checkbox stays visible; the inputs appear
                    // only once it is ticked.
                    saveCheckbox.visibility = View.GONE
                    loyaltyCardEdittext.visibility = View.GONE
                    lastNameEdittext.visibility = View.GONE
                }
            }

            if (!context.isFinishing) {
                alertDialog.show()
            }
        }

    }


    /**
     * Zero-based row index of the chip being placed in the performance popup; calculateLeftPadding
     * moves it on when a chip would not fit.
     */
    private var currentRow = 0

    /**
     * Row index from before the most recent wrap, read by calculateTopPadding.
     */
    private var previousRow = 0

    /**
     * Number of chips already placed in the current row; a wrap resets it to 1 for the chip that
     * starts the new row.
     */
    private var currentRowPosition = 0

    private var previousWidth = 0

    /**
     * Shows event title, time and hall, an optional age warning, and a row of tappable chips for
     * wheelchair access, 3D and attached specials. Tapping a chip shows its text in a shared
     * description view. The chip counters in this class's fields are not reset at the start, so a
     * later call on the same instance continues from the row and position an earlier call left.
     */
    fun showPerformanceInformationPopup(context: Context, event: A1Event, performance: A1Performance, specials: ArrayList<A1Special>, cinema: A1Cinema, circuit: A1Circuit, confirmDialogInterface: ConfirmDialogInterface, strings: Map<String, String>) {
        if (context is A1Activity) {
            val builder = AlertDialog.Builder(context)
            val inflater: LayoutInflater = context.layoutInflater
            val dialogLayout: View = inflater.inflate(R.layout.dialog_performanceinformation, null)
            builder.setView(dialogLayout)
            builder.setCancelable(false)

            val eventTitle: TextView = dialogLayout.findViewById(R.id.eventTitle)
            eventTitle.text = event.title
            eventTitle.typeface = ResourcesCompat.getFont(context, R.font.quicksand_bold)
            eventTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            eventTitle.setTextColor(A1Utils().getSuggestedColor(Color.WHITE, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))

            val divider: ConstraintLayout = dialogLayout.findViewById(R.id.dialogDivider)
            divider.setBackgroundColor(A1Utils().getSuggestedColor(Color.WHITE, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))

            val time: TextView = dialogLayout.findViewById(R.id.performanceTime)
            time.text = performance.time
            time.typeface = ResourcesCompat.getFont(context, R.font.quicksand_bold)
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f)
            time.setTextColor(A1Utils().getSuggestedColor(Color.WHITE, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))

            val hall: TextView = dialogLayout.findViewById(R.id.performanceScreen)
            hall.text = performance.hall
            hall.typeface = ResourcesCompat.getFont(context, R.font.quicksand_medium)
            hall.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            hall.setTextColor(A1Utils().getSuggestedColor(Color.WHITE, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))

            val typeView: FrameLayout = dialogLayout.findViewById(R.id.performanceTypeLayoutHolder)

            val description: TextView = dialogLayout.findViewById(R.id.specialDescription)
            description.setTextColor(A1Utils().getSuggestedColor(Color.WHITE, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))

            // Counts the chips actually added; the chip container stays in its layout default
            // visibility unless this ends above zero.
            var typesCalculated = 0

            // The warning shows only when the cinema has age restriction enabled and A1Utils
            // judges this event restricted for that cinema.
            if (cinema.ageRestrictionEnabled && A1Utils().eventIsAgeRestricted(event, cinema)) {
                val ageRestrictedBannerView: TextView = dialogLayout.findViewById(R.id.ageRestrictionBanner)
                ageRestrictedBannerView.typeface = ResourcesCompat.getFont(context, R.font.quicksand_medium)
                ageRestrictedBannerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                ageRestrictedBannerView.setTextColor(ContextCompat.getColor(context, R.color.white))
                ageRestrictedBannerView.text = strings["app_ageverificationrequired"]

                val ageRestrictedTextView: TextView = dialogLayout.findViewById(R.id.ageRestrictionText)
                // Every "%@" in the warning template is replaced with the event's rating
                // (case-sensitive); if the key is missing the text is null and shows empty.
                ageRestrictedTextView.text = strings["app_agerestrictionwarning"]?.replace("%@", event.rating,false)
                ageRestrictedTextView.typeface = ResourcesCompat.getFont(context, R.font.quicksand_medium)
                ageRestrictedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                ageRestrictedTextView.setTextColor(A1Utils().getSuggestedColor(Color.WHITE, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))

                ageRestrictedTextView.visibility = View.VISIBLE
                ageRestrictedBannerView.visibility = View.VISIBLE
            }

            val button = dialogLayout.findViewById<A1Button>(R.id.btnConfirm)
            A1Utils().drawFillButton(context, button, false, circuit)
            button.text = strings["app_continue"]

            val cancelButton = dialogLayout.findViewById<A1Button>(R.id.btnCancel)
            A1Utils().drawOutlineButton(context, ContextCompat.getColor(context, R.color.white), cancelButton, circuit)
            cancelButton.text = strings["app_cancel"]

            val alertDialog: AlertDialog = builder.create()
            if (alertDialog.window != null) {
                alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

            button.setOnClickListener {
                confirmDialogInterface.onConfirmTapped(alertDialog, null)
            }

            cancelButton.setOnClickListener {
                confirmDialogInterface.onCancelTapped(alertDialog)
            }

            // Chips are built only after show(), because their placement uses the activity's decor
            // view width read on the next line.
            if (!context.isFinishing) {
                alertDialog.show()
                val screenWidth = context.window.decorView.width
                // This one padding value is both the left start of every row and the top of the
                // first row.
                val padding = context.resources.getDimension(R.dimen.padding).toInt()
                var nextLeftPadding = padding
                var nextTopPadding = padding

                if (performance.accessible) {
                    // A probe chip with no content, used only so the layout helpers can read its
                    // size and margins; it is never added to the container.
                    val viewRoot = createPerformanceTypeAttributeView(context, inflater, padding, false, nextLeftPadding, nextTopPadding, "", "", null, circuit)
                    // Left is computed first because calculateLeftPadding may start a new row, and
                    // calculateTopPadding then needs both the updated counters and the new left
                    // value.
                    nextLeftPadding = calculateLeftPadding(viewRoot, padding, screenWidth, nextLeftPadding)
                    nextTopPadding = calculateTopPadding(viewRoot, padding, screenWidth, nextLeftPadding)

                    // When strings lacks this label, let is skipped, view stays null, and no chip
                    // or click handling is set up.
                    val view = strings["app_wheelchairaccessible"]?.let {
                        createPerformanceTypeAttributeView(context, inflater, padding, true, nextLeftPadding, nextTopPadding, it, "", ContextCompat.getDrawable(context, R.drawable.ic_mobile_icon_wheelchair), circuit)
                    }

                    // Tapping when the description is hidden shows this chip's text; when it
                    // already shows another chip's text it switches; when it shows this chip's own
                    // text it hides.
                    view?.setOnClickListener {
                        if (description.visibility == View.VISIBLE) {
                            if (description.text != strings["app_wheelchairaccessible"]) {
                                description.text = strings["app_wheelchairaccessible"]
                            } else {
                                description.visibility = View.GONE
                            }
                        } else {
                            description.text = strings["app_wheelchairaccessible"]
                            description.visibility = View.VISIBLE
                        }
                    }

                    // A chip whose label is missing from strings is left out.
                    if (view != null) {
                        typeView.addView(view)
                        typesCalculated += 1
                    }
                }
                // Same placement and toggle steps as the wheelchair chip, using the 3D label and
                // icon.
                if (performance.threedee) {
                    val viewRoot = createPerformanceTypeAttributeView(context, inflater, padding, false, nextLeftPadding, nextTopPadding, "", "", null, circuit)
                    nextLeftPadding = calculateLeftPadding(viewRoot, padding, screenWidth, nextLeftPadding)
                    nextTopPadding = calculateTopPadding(viewRoot, padding, screenWidth, nextLeftPadding)
                    val view = strings["app_threedee"]?.let {createPerformanceTypeAttributeView(context, inflater, padding, true, nextLeftPadding, nextTopPadding, it, "", ContextCompat.getDrawable(context, R.drawable.ic_mobile_icons_3d), circuit)}
                    view?.setOnClickListener {
                        if (description.visibility == View.VISIBLE) {
                            if (description.text != strings["app_threedee"]) {
                                description.text = strings["app_threedee"]
                            } else {
                                description.visibility = View.GONE
                            }
                        } else {
                            description.text = strings["app_threedee"]
                            description.visibility = View.VISIBLE
                        }
                    }
                    if (view != null) {
                        typeView.addView(view)
                        typesCalculated += 1
                    }
                }
                // attachedSpecials is a comma-separated list of special IDs; an empty string adds
                // no special chips.
                if (performance.attachedSpecials.isNotEmpty()) {
                    val specialsSplit = performance.attachedSpecials.split(",")
                    // Chips follow the order of the specials list, not the ID order in
                    // attachedSpecials; for example, "3,7" with specials listed as 7 then 3 places
                    // 7 first. An ID repeated in the string adds that special's chip again.
                    for (special in specials) {
                        for (attachedSpecialID in specialsSplit) {
                            // IDs are compared as exact strings with no trimming, so with "3, 7"
                            // the second entry " 7" does not equal "7".
                            if (attachedSpecialID == special.specialID.toString()) {
                                // A special whose filters contain this cinema's code gets no chip
                                // at this cinema.
                                if (!special.filters.contains(cinema.code)) {
                                    val viewRoot = createPerformanceTypeAttributeView(context, inflater, padding, false, nextLeftPadding, nextTopPadding, "", "", null, circuit)
                                    nextLeftPadding = calculateLeftPadding(viewRoot, padding, screenWidth, nextLeftPadding)
                                    nextTopPadding = calculateTopPadding(viewRoot, padding, screenWidth, nextLeftPadding)
                                    // Special chips pass no drawable, so their icon comes from
                                    // special.image or falls back to the specials icon; the
                                    // description shown on tap is special.description.
                                    val view = createPerformanceTypeAttributeView(context, inflater, padding, true, nextLeftPadding, nextTopPadding, special.name, special.image, null, circuit)
                                    view.setOnClickListener {
                                        if (description.visibility == View.VISIBLE) {
                                            if (description.text != special.description) {
                                                description.text = special.description
                                            } else {
                                                description.visibility = View.GONE
                                            }
                                        } else {
                                            description.text = special.description
                                            description.visibility = View.VISIBLE
                                        }
                                    }
                                    typeView.addView(view)
                                    typesCalculated += 1
                                }
                            }
                        }
                    }
                }

                if (typesCalculated > 0) {
                    typeView.visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * Returns the top margin for the next chip from the row counters that calculateLeftPadding has
     * just updated. Each row lies chip height plus top margin below the last; for example, with
     * padding 16, height 100 and top margin 16, row 1 starts at 16 + 116 × 1 = 132.
     */
    private fun calculateTopPadding(viewRoot: View, padding: Int, screenWidth: Int, viewNextLeftPadding: Int): Int {
        // Overflow test: the left value plus one chip width per chip already in the row plus the
        // left margin; for example 16 + 300 × 1 + 16 = 332 is within a 1080-pixel width.
        if (viewNextLeftPadding + (viewRoot.layoutParams.width * currentRowPosition) + ((viewRoot.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) > screenWidth) {
            // When the row just changed, the chip sits on the new row; otherwise it stays on
            // previousRow.
            if (currentRow != previousRow) {
                return padding + (viewRoot.layoutParams.height + ((viewRoot.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)) * (currentRow)
            } else {
                return padding + (viewRoot.layoutParams.height + ((viewRoot.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)) * (previousRow)
            }
        } else {
            // Row 0 always sits at plain padding from the top.
            if (currentRow == 0) {
                return padding
            }
            return padding + (viewRoot.layoutParams.height + ((viewRoot.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)) * (currentRow)

        }
    }

    /**
     * Returns the left margin for the next chip and advances the shared row counters. With padding
     * 16, chip width 300, left margin 16 and width 1080: chip one gets 16 (position becomes 1),
     * chip two gets 16 + 316 × 1 = 332 (position 2), and for chip three the test gives 300 + 16 +
     * 16 + 332 + 600 + 16 = 1280 ≥ 1080, so it wraps to row 1 at left 16.
     */
    private fun calculateLeftPadding(viewRoot: View, padding: Int, screenWidth: Int, viewNextLeftPadding: Int): Int {
        var nextLeftPadding = viewNextLeftPadding
        // The test counts the chip's own width and margin, the padding, the previous left value
        // and one width per chip already in the row; reaching screenWidth exactly also wraps.
        if (viewRoot.layoutParams.width + ((viewRoot.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) + padding + nextLeftPadding + (viewRoot.layoutParams.width * currentRowPosition) + ((viewRoot.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) >= screenWidth) {
            // On a wrap the old row is kept for calculateTopPadding, and position is set to 1
            // because the wrapping chip takes the first slot of the new row.
            previousRow = currentRow
            currentRow = previousRow + 1
            nextLeftPadding = padding
            currentRowPosition = 1
        } else {
            // Position 0 means nothing has been placed yet, so the first chip starts at padding.
            if (currentRowPosition == 0) {
                nextLeftPadding = padding
                currentRowPosition += 1
            } else {
                // Later chips sit one chip width plus left margin further right for each chip
                // already in the row.
                nextLeftPadding = padding + (viewRoot.layoutParams.width + ((viewRoot.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)) * currentRowPosition
                currentRowPosition += 1
            }
        }
        return nextLeftPadding
    }

    /**
     * Inflates one chip, sizes and styles it, and, when inflateChild is true, fills in its label
     * and icon and places it at leftPadding and topPadding. With inflateChild false it returns an
     * empty probe whose layout params the placement helpers measure.
     */
    private fun createPerformanceTypeAttributeView(context: A1Activity, inflater: LayoutInflater, padding: Int, inflateChild: Boolean, leftPadding: Int, topPadding: Int, text: String, image: String, drawable: Drawable?, circuit: A1Circuit): View {
        val viewRoot: View = inflater.inflate(R.layout.dialog_performanceattribute, null)
        // Chip corners follow the circuit, matching the input fields in the loyalty dialog.
        if(circuit.straightCorners) {
            viewRoot.background = ContextCompat.getDrawable(context, R.drawable.straight_view)
        }else {
            viewRoot.background = ContextCompat.getDrawable(context, R.drawable.corner_rounded_view)
        }

        // Every chip is one and a half button widths wide and one button high; for example, a
        // 100-pixel button width gives a 150-pixel chip.
        val layoutParams = FrameLayout.LayoutParams((context.resources.getDimension(R.dimen.buttonWidth).toInt() * 1.5).toInt(), context.resources.getDimension(R.dimen.buttonHeight).toInt())
        // Probes keep padding on top and left, which is the margin the placement helpers read.
        layoutParams.setMargins(padding, padding, 0, 0)
        viewRoot.layoutParams = layoutParams
        if (inflateChild) {
            val typeTextView: TextView = viewRoot.findViewById(R.id.performanceAttributeText)
            typeTextView.text = text
            typeTextView.typeface = ResourcesCompat.getFont(context, R.font.quicksand_medium)
            typeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            typeTextView.setTextColor(ContextCompat.getColor(context, R.color.black))

            val imageView: ImageView = viewRoot.findViewById(R.id.performanceAttributeImageView)
            // An explicit drawable wins and is tinted black; otherwise a non-empty image URL is
            // loaded with Picasso, with the specials icon as placeholder and on error; otherwise
            // the specials icon is used and tinted black.
            if (drawable != null) {
                imageView.setImageDrawable(drawable)
                imageView.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black))
            } else {
                if (image.isNotEmpty()) {
                    Picasso.get().load(image).placeholder(R.drawable.ic_mobile_icon_specials).error(R.drawable.ic_mobile_icon_specials).into(imageView)
                    // The tint is cleared so the loaded image keeps its own colours.
                    imageView.imageTintList = null

                } else {
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_mobile_icon_specials))
                    imageView.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black))
                }
            }
            // Real chips replace the probe margins with their computed position inside the
            // FrameLayout, which places children by margin.
            layoutParams.setMargins(leftPadding, topPadding, 0, 0)
            viewRoot.layoutParams = layoutParams
        }

        return viewRoot
    }

    /**
     * Builds a non-cancelable loading dialog with a spinning icon and returns it without showing
     * it; the caller shows and later dismisses it. Returns null when the context is not an
     * A1Activity.
     */
    fun showLoadingDialog(context: Context, message: String): AlertDialog? {
        if (context is A1Activity) {
            val builder = AlertDialog.Builder(context)
            val inflater: LayoutInflater = context.layoutInflater
            val dialogLayout: View = inflater.inflate(R.layout.dialog_loading, null)
            builder.setView(dialogLayout)
            builder.setCancelable(false)

            val dialogMessageTextView: TextView = dialogLayout.findViewById(R.id.dialogText)
            dialogMessageTextView.text = message
            dialogMessageTextView.setTextColor(A1Utils().getSuggestedColor(Color.WHITE, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))

            val spinner: ImageView = dialogLayout.findViewById(R.id.loadingSpinner)
            // The loading icon is tinted with the app's primary colour, the same tint as the
            // legend's selected seat.
            spinner.setImageDrawable(A1Utils().recoloredDrawable(ContextCompat.getDrawable(context, R.drawable.ic_app_loading), ContextCompat.getColor(context, R.color.primary)))

            // The rotation is started on the spinner view before the dialog is created or shown.
            A1Utils().rotateImage(spinner)

            val alertDialog: AlertDialog = builder.create()
            if (alertDialog.window != null) {
                alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            // The isFinishing check the other builders do is left to the caller, since this method
            // never calls show().
            return alertDialog
        }
        return null
    }
}
