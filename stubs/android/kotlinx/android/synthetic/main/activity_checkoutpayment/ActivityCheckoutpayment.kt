// Stand-in for the Kotlin Android Extensions compiler plugin: the views of layout activity_checkoutpayment that
// CheckoutPaymentActivity reaches through kotlinx.android.synthetic, each looked up by its id.
package kotlinx.android.synthetic.main.activity_checkoutpayment

import android.app.Activity
import android.webkit.WebView
import fenvero.net.patronnew.R

val Activity.a1webview get() = findViewById<WebView>(R.id.a1webview)
