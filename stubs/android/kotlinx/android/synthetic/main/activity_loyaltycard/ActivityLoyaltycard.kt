// Stand-in for the Kotlin Android Extensions compiler plugin: the views of layout activity_loyaltycard that
// LoyaltyCardActivity reaches through kotlinx.android.synthetic, each looked up by its id.
package kotlinx.android.synthetic.main.activity_loyaltycard

import android.app.Activity
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1customcomponents.A1Button

val Activity.backgroundCard get() = findViewById<CardView>(R.id.backgroundCard)
val Activity.bottomCardView get() = findViewById<CardView>(R.id.bottomCardView)
val Activity.btnRemove get() = findViewById<A1Button>(R.id.btnRemove)
val Activity.btnUpdate get() = findViewById<A1Button>(R.id.btnUpdate)
val Activity.hiddenView get() = findViewById<ConstraintLayout>(R.id.hiddenView)
val Activity.mainLoyaltyBackground get() = findViewById<ConstraintLayout>(R.id.mainLoyaltyBackground)
val Activity.noPerfsLbl get() = findViewById<TextView>(R.id.noPerfsLbl)
val Activity.rcyLoyaltyCards get() = findViewById<RecyclerView>(R.id.rcyLoyaltyCards)
val Activity.titleLbl get() = findViewById<TextView>(R.id.titleLbl)
