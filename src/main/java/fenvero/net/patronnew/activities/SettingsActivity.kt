/*
 * Shows and edits the stored user's personal details, billing address and country, and lists the
 * chosen cinema's settings. onCreate reads the user and cinema on the disk executor, then switches
 * to the main thread to fill the fields, style the views and build the country spinner. The
 * user-details and billing sections act as an accordion: opening one closes the other. Pressing
 * back validates the email and telephone fields. Only valid input is copied into currentUser,
 * which is saved in the background before the activity is left.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1adapters.SettingsAdapter
import fenvero.net.patronnew.a1adapters.SpinnerAdapter
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1customcomponents.A1StandardTextView
import fenvero.net.patronnew.a1objects.A1User
import fenvero.net.patronnew.a1strings.A1SettingStrings
import fenvero.net.patronnew.a1utils.A1DialogUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.app.AlertDialog
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

/**
 * The activity holds no saved-instance state of its own: every field is refilled from the database
 * in onCreate. Edits reach storage only through onBackPressed.
 */
class SettingsActivity : A1Activity(){

    /*---- our properties ----*/
    private var countries : ArrayList<String> = ArrayList()
    /**
     * Country name last reported by the spinner listener. It stays empty until the listener fires,
     * and whatever it holds is written to currentUser.country on save.
     */
    private var selectedCountry : String = ""
    /*---- end ----*/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // The database reads run on the disk executor, off the main thread. All view work waits
        // for the nested main-thread task.
        AppExecutors.getInstance().diskIO().execute {
            // With no stored user, a fresh A1User is used, so the fields show that object's
            // default values.
            currentUser = PatronDatabaseUtils().getUser(this) ?: A1User()
            if (chosenCinema == null){
                // The selected cinema is only looked up when a circuit is set; otherwise
                // chosenCinema stays null and the settings list gets no adapter.
                chosenCinema = if (chosenCircuit == null) null else PatronDatabaseUtils().getSelectedCinema(this, chosenCircuit!!)
            }
            // Views may only be touched on the main thread, so everything that reads currentUser
            // or chosenCinema into the layout runs here after the background read has finished.
            AppExecutors.getInstance().mainThread().execute {
                if (strings["app_settings"] != null){
                    loadToolBar(strings["app_settings"] as String, ContextCompat.getDrawable(this, R.drawable.ic_mobile_icon_settings))
                }
                // The circuit's straightCorners flag picks square or rounded drawables for both
                // the text fields and the country spinner; with no circuit they are rounded.
                val viewBackground = if (chosenCircuit?.straightCorners == true) {R.drawable.straight_view_gray}else{R.drawable.corner_rounded_view_gray}
                val spinnerBackground = if (chosenCircuit?.straightCorners == true) {R.drawable.spinner_background_straight_gray}else{R.drawable.spinner_background_gray}
                // A 180-degree arrow marks an expanded section; the click listeners below keep
                // this pairing.
                findViewById<ImageView>(R.id.showHideUserDetailsInfo).rotation = 180f
                findViewById<EditText>(R.id.edtFirstName).setText(currentUser.firstName)
                findViewById<EditText>(R.id.edtLastName).setText(currentUser.lastName)
                findViewById<EditText>(R.id.edtEmail).setText(currentUser.emailAddress)
                findViewById<EditText>(R.id.edtTelephone).setText(currentUser.telephone)
                findViewById<EditText>(R.id.edtAddrStreet).setText(currentUser.street)
                findViewById<EditText>(R.id.edtAddrCity).setText(currentUser.city)
                findViewById<EditText>(R.id.edtAddrPostcode).setText(currentUser.postcode)
                findViewById<EditText>(R.id.edtFirstName).setBackgroundResource(viewBackground)
                findViewById<EditText>(R.id.edtLastName).setBackgroundResource(viewBackground)
                findViewById<EditText>(R.id.edtEmail).setBackgroundResource(viewBackground)
                findViewById<EditText>(R.id.edtTelephone).setBackgroundResource(viewBackground)
                findViewById<EditText>(R.id.edtAddrStreet).setBackgroundResource(viewBackground)
                findViewById<EditText>(R.id.edtAddrCity).setBackgroundResource(viewBackground)
                findViewById<EditText>(R.id.edtAddrPostcode).setBackgroundResource(viewBackground)
                findViewById<Spinner>(R.id.countrySpinner).setBackgroundResource(spinnerBackground)
                findViewById<EditText>(R.id.edtFirstName).hint = strings["app_firstname"]
                findViewById<EditText>(R.id.edtLastName).hint = strings["app_lastname"]
                findViewById<EditText>(R.id.edtEmail).hint = strings["app_emailaddress"]
                findViewById<EditText>(R.id.edtTelephone).hint = strings["app_telephone"]
                findViewById<EditText>(R.id.edtAddrStreet).hint = strings["app_street"]
                findViewById<EditText>(R.id.edtAddrCity).hint = strings["app_city"]
                findViewById<EditText>(R.id.edtAddrPostcode).hint = strings["app_postcode"]
                findViewById<A1StandardTextView>(R.id.userDetailsHeader).text = strings["app_userdetails"]
                findViewById<A1StandardTextView>(R.id.billingsDetailHeader).text = strings["app_billingaddress"]
                // Two colours are derived in a chain: the layout colour comes from the primary
                // colour, and the card colour is then derived from the layout colour, with the
                // same two background colours given as the other inputs both times.
                val hiddenViewBackground = A1Utils().getSuggestedColor(
                    ContextCompat.getColor(this, R.color.primary),
                    ContextCompat.getColor(this, R.color.backgroundOne),
                    ContextCompat.getColor(this, R.color.backgroundTwo)
                )
                val cardBackground = A1Utils().getSuggestedColor(
                    hiddenViewBackground,
                    ContextCompat.getColor(this, R.color.backgroundOne),
                    ContextCompat.getColor(this, R.color.backgroundTwo)
                )
                findViewById<ConstraintLayout>(R.id.settingsLayout).setBackgroundColor(hiddenViewBackground)
                findViewById<ConstraintLayout>(R.id.hiddenView).setBackgroundColor(cardBackground)
                findViewById<RecyclerView>(R.id.settingRcy).layoutManager = LinearLayoutManager(this)
                // A null adapter leaves the settings list empty when no cinema was found.
                findViewById<RecyclerView>(R.id.settingRcy).adapter = if (chosenCinema == null) null else SettingsAdapter(this, cardBackground, chosenCinema!!, this.strings)
                A1Utils().setupCardBackground(this, findViewById<CardView>(R.id.rcyCard), cardBackground, chosenCircuit)
                // Runs on every bounds change of the user-details holder, such as a section
                // opening or closing. It recomputes the scroll container's height each time.
                findViewById<ConstraintLayout>(R.id.userDetailsHolder).addOnLayoutChangeListener {_,_,_,_,_,_,_,_,_ -> A1Utils().adjustScrollViewHeight(findViewById<ConstraintLayout>(R.id.userDetailsHolder), findViewById<LinearLayout>(R.id.scrollerLayout))}
                // Called only after the user is loaded, because the spinner's initial selection
                // depends on currentUser.country.
                getCountries()
                // The billing section is shown only when a circuit exists and it requires billing
                // details; in every other case it is removed from the layout.
                if (chosenCircuit != null && chosenCircuit!!.requireBillingDetails){
                    findViewById<ConstraintLayout>(R.id.billingholder).visibility = CardView.VISIBLE
                }else{
                    findViewById<ConstraintLayout>(R.id.billingholder).visibility = CardView.GONE
                }
                // Accordion toggle: if billing is collapsed, it expands and user details collapse,
                // and the arrows swap. If billing is already open, it just collapses, which leaves
                // both sections closed.
                findViewById<ConstraintLayout>(R.id.billingholder).setOnClickListener {
                    if (findViewById<ConstraintLayout>(R.id.innerBillingHolder).visibility == ConstraintLayout.GONE){
                        findViewById<ConstraintLayout>(R.id.innerUserDetails).visibility = ConstraintLayout.GONE
                        findViewById<ConstraintLayout>(R.id.innerBillingHolder).visibility = ConstraintLayout.VISIBLE
                        findViewById<ImageView>(R.id.showHideBillingInfo).rotation = 180f
                        findViewById<ImageView>(R.id.showHideUserDetailsInfo).rotation = 0f
                    }else{
                        findViewById<ConstraintLayout>(R.id.innerBillingHolder).visibility = ConstraintLayout.GONE
                        findViewById<ImageView>(R.id.showHideBillingInfo).rotation = 0f
                    }
                }
                // Mirror of the billing toggle, with the roles of the two sections swapped.
                findViewById<ConstraintLayout>(R.id.userHolder).setOnClickListener {
                    if (findViewById<ConstraintLayout>(R.id.innerUserDetails).visibility == ConstraintLayout.GONE){
                        findViewById<ConstraintLayout>(R.id.innerBillingHolder).visibility = ConstraintLayout.GONE
                        findViewById<ConstraintLayout>(R.id.innerUserDetails).visibility = ConstraintLayout.VISIBLE
                        findViewById<ImageView>(R.id.showHideUserDetailsInfo).rotation = 180f
                        findViewById<ImageView>(R.id.showHideBillingInfo).rotation = 0f
                    }else{
                        findViewById<ConstraintLayout>(R.id.innerUserDetails).visibility = ConstraintLayout.GONE
                        findViewById<ImageView>(R.id.showHideUserDetailsInfo).rotation = 0f
                    }
                }
            }
        }
    }

    /**
     * Method to get all the countries from the device locale.
     */
    private fun getCountries(){
        // Each ISO code is turned into a country name in the device's display language. Names are
        // stored rather than codes, so a user's saved country only matches again while the display
        // language stays the same.
        for (iso in Locale.getISOCountries()){
            val locale = Locale("", iso)
            // Different codes can share a display name; the contains check keeps each name once.
            if (!countries.contains(locale.displayCountry)){
                countries.add(locale.displayCountry)
            }
        }
        // Names are sorted by plain String comparison, which is case-sensitive and not
        // locale-aware.
        if (countries.size > 1) {
            countries.sortBy { it }
        }
        // The adapter has to exist before setSelection can choose a position.
        createCountrySpinner()
        // The selection falls back in order: the saved country, then the device locale's country,
        // then the spinner's default first item. For example, a saved country not found in the
        // list falls through to the device's country name.
        if (currentUser.country != "" && countries.contains(currentUser.country)){
            val indexOfCountry = countries.indexOf(currentUser.country)
            findViewById<Spinner>(R.id.countrySpinner).setSelection(indexOfCountry)
        }else if (Locale.getDefault().displayCountry != "" && countries.contains(Locale.getDefault().displayCountry)){
            val indexOfDefaultLocaleCountry = countries.indexOf(Locale.getDefault().displayCountry)
            findViewById<Spinner>(R.id.countrySpinner).setSelection(indexOfDefaultLocaleCountry)
        }
    }

    /**
     * Method to create the spinner we will use to choose
     * the user's country of residence.
     */
    private fun createCountrySpinner(){
        // The adapter is given the same countries list that the listener indexes, so a spinner
        // position maps directly to a name.
        val countrySpinnerAdapter = SpinnerAdapter(this, R.layout.a1spinner_item_custom, countries)
        countrySpinnerAdapter.setDropDownViewResource(R.layout.a1spinner_item_dropdown_custom)
        countrySpinnerAdapter.isDateSpinner = false
        findViewById<Spinner>(R.id.countrySpinner).adapter = countrySpinnerAdapter
        findViewById<Spinner>(R.id.countrySpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            // Only this listener updates selectedCountry; the setSelection calls in getCountries
            // reach it through the spinner.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {selectedCountry = countries[position]}
        }
    }

    /**
     * Method to save the user's details to the database on a background thread
     * and then return the app to where it was before invoking the
     * settings activity.
     */
    private fun saveAndReturn(){
        // Field text is copied into currentUser inside this background task, together with the
        // save and the settings write.
        AppExecutors.getInstance().diskIO().execute {
            currentUser.firstName = findViewById<EditText>(R.id.edtFirstName).text.toString()
            currentUser.lastName = findViewById<EditText>(R.id.edtLastName).text.toString()
            currentUser.emailAddress = findViewById<EditText>(R.id.edtEmail).text.toString()
            currentUser.telephone = findViewById<EditText>(R.id.edtTelephone).text.toString()
            currentUser.street = findViewById<EditText>(R.id.edtAddrStreet).text.toString()
            currentUser.city = findViewById<EditText>(R.id.edtAddrCity).text.toString()
            currentUser.postcode = findViewById<EditText>(R.id.edtAddrPostcode).text.toString()
            currentUser.country = selectedCountry
            PatronDatabaseUtils().saveUser(this, currentUser)
            // Each successful save also stores false under the appFirstLoad setting.
            PatronDatabaseUtils().addBoolSetting(this, A1SettingStrings().appFirstLoad, false)
        }
        // Navigation back happens right after the task is queued, without waiting for the save to
        // complete.
        super.onBackPressed()
    }
    /**
     * Method to override the onBackPressed method. The email
     * and telephone fields are validated before the user's
     * details are saved and the activity is left.
     */
    override fun onBackPressed() {
        /*---- validate any and all possible errors ----*/
        /*---- the logic here is nested so that only one
        * error is reported at a time. Each field is validated
        * individually and the next check in the sequence
        * is only run once the current error is rectified.
        * ---*/
        if (findViewById<EditText>(R.id.edtEmail).text.isNotEmpty()){
            // The email is checked against the platform EMAIL_ADDRESS pattern. An empty email
            // skips this check and goes to the telephone branch below.
            if (Patterns.EMAIL_ADDRESS.matcher(findViewById<EditText>(R.id.edtEmail).text).matches()){
                if (findViewById<EditText>(R.id.edtTelephone).text.isNotEmpty()) {
                    // A telephone number needs more than 8 characters and must match the phone
                    // pattern. For example, "12345678" (8 characters) is rejected whatever its
                    // format, and a 9-character entry still has to match the pattern.
                    if (findViewById<EditText>(R.id.edtTelephone).text.toString().length > 8 && validatePhoneNumber(findViewById<EditText>(R.id.edtTelephone).text.toString())) {
                        saveAndReturn()
                    }else{
                        // The dialog appears only when both the message and the title strings
                        // exist. Otherwise the back press does nothing, with no feedback, and the
                        // activity stays open.
                        if (strings["app_telephoneinvaliderror"] != null && strings["app_telephoneerrortitle"] != null)
                            showErrorDialog(strings["app_telephoneinvaliderror"] as String, strings["app_telephoneerrortitle"] as String, object : A1DialogUtils.DialogUtilsInterface {override fun dismissDialog(alertDialog: AlertDialog) {alertDialog.dismiss()}}, "")
                    }
                }else{
                    // An empty telephone is allowed, so a valid email alone is enough to save.
                    saveAndReturn()
                }
            }else{
                if (strings["app_emailaddressinvaliderror"] != null && strings["app_emailaddresserrortitle"] != null)
                    showErrorDialog(strings["app_emailaddressinvaliderror"] as String, strings["app_emailaddresserrortitle"] as String, object : A1DialogUtils.DialogUtilsInterface {override fun dismissDialog(alertDialog: AlertDialog) {alertDialog.dismiss()}}, "")
            }
        }else{
            // When the email is empty, only the telephone rule applies, with the same length and
            // pattern check as above.
            if (findViewById<EditText>(R.id.edtTelephone).text.isNotEmpty()) {
                if (findViewById<EditText>(R.id.edtTelephone).text.toString().length > 8 && validatePhoneNumber(findViewById<EditText>(R.id.edtTelephone).text.toString())) {
                    saveAndReturn()
                }else{
                    if (strings["app_telephoneinvaliderror"] != null && strings["app_telephoneerrortitle"] != null)
                        showErrorDialog(strings["app_telephoneinvaliderror"] as String, strings["app_telephoneerrortitle"] as String, object : A1DialogUtils.DialogUtilsInterface {override fun dismissDialog(alertDialog: AlertDialog) {alertDialog.dismiss()}}, "")
                }
            }else{
                // Both fields empty passes validation, and the details are saved as entered.
                saveAndReturn()
            }
        }
    }

    /**
     * Matches the whole string against the platform PHONE pattern; the length limit is enforced
     * separately by the callers.
     */
    private fun validatePhoneNumber(number : String): Boolean{
        return Patterns.PHONE.matcher(number).matches()
    }
}
