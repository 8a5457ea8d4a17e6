// Stand-in for the Kotlin Android Extensions compiler plugin: the views of layout activity_showing that
// ShowingActivity reaches through kotlinx.android.synthetic, each looked up by its id.
package kotlinx.android.synthetic.main.activity_showing

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import fenvero.net.patronnew.R

/**
 * Every read runs findViewById anew, whereas the plugin caches each view in the activity after the
 * first lookup.
 */
val Activity.allBtn get() = findViewById<Button>(R.id.allBtn)
val Activity.backgroundCard get() = findViewById<CardView>(R.id.backgroundCard)
val Activity.cardHeaderText get() = findViewById<TextView>(R.id.cardHeaderText)
val Activity.cardRecyclerView get() = findViewById<RecyclerView>(R.id.cardRecyclerView)
val Activity.dateStamp get() = findViewById<TextView>(R.id.dateStamp)
val Activity.hiddenView get() = findViewById<ConstraintLayout>(R.id.hiddenView)
val Activity.mainLayout get() = findViewById<ConstraintLayout>(R.id.mainLayout)
val Activity.nextBtn get() = findViewById<Button>(R.id.nextBtn)
val Activity.noPerfsLbl get() = findViewById<TextView>(R.id.noPerfsLbl)
val Activity.scrollerLayout get() = findViewById<LinearLayout>(R.id.scrollerLayout)
val Activity.tabHolder get() = findViewById<ConstraintLayout>(R.id.tabHolder)
val Activity.tabLayout get() = findViewById<ConstraintLayout>(R.id.tabLayout)
val Activity.titleLbl get() = findViewById<TextView>(R.id.titleLbl)
val Activity.todayBtn get() = findViewById<Button>(R.id.todayBtn)
