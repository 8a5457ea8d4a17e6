// Stand-in for the Kotlin Android Extensions compiler plugin: the views of layout activity_showtimes that
// ShowtimesActivity reaches through kotlinx.android.synthetic, each looked up by its id.
package kotlinx.android.synthetic.main.activity_showtimes

import android.app.Activity
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1customcomponents.A1MultiSelectionSpinner

/**
 * No cache here: each read looks the view up again, unlike the plugin, which stores it per
 * activity.
 */
val Activity.dateSpinner get() = findViewById<Spinner>(R.id.dateSpinner)
val Activity.headerView get() = findViewById<ConstraintLayout>(R.id.headerView)
val Activity.hiddenView get() = findViewById<ConstraintLayout>(R.id.hiddenView)
val Activity.holderCardBackground get() = findViewById<CardView>(R.id.holderCardBackground)
val Activity.layoutHolder get() = findViewById<ConstraintLayout>(R.id.layoutHolder)
val Activity.mainActivityLayout get() = findViewById<ConstraintLayout>(R.id.mainActivityLayout)
val Activity.noPerfsLbl get() = findViewById<TextView>(R.id.noPerfsLbl)
val Activity.performanceList get() = findViewById<RecyclerView>(R.id.performanceList)
val Activity.progressBar get() = findViewById<ConstraintLayout>(R.id.progressBar)
val Activity.scrollerLayout get() = findViewById<LinearLayout>(R.id.scrollerLayout)
val Activity.showingTypeSpinner get() = findViewById<A1MultiSelectionSpinner>(R.id.showingTypeSpinner)
val Activity.titleLbl get() = findViewById<TextView>(R.id.titleLbl)
