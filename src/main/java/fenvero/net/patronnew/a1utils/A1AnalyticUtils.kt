/*
 * Logs a purchase analytics event for an order, but only when the debugMode string resource is
 * exactly "false". On the disk executor it loads the order's stored items and sums their prices,
 * skipping gift cards. It rounds the sum to two places and sends it with the cinema's currency
 * code to Firebase Analytics.
 */
package fenvero.net.patronnew.a1utils

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1Enums.ItemType
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Order
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

class A1AnalyticUtils {
    fun sendPurchaseAnalyticEvent(context : Context, order : A1Order, cinema : A1Cinema) {
        if (context.getString(R.string.debugMode) == "false") {
            val executor = AppExecutors.getInstance().diskIO()

            executor.execute {
                // Sum the order value, leaving out gift cards
                var total = 0.0
                // The database read happens inside the executor task, so the caller's thread does
                // not wait on it.
                val items = PatronDatabaseUtils().getOrderItems(context, order.orderID)
                for (item in items) {
                    if (item.itemType != ItemType.GiftCard.id) {
                        total += item.price
                    }
                }
                val bundle = Bundle()
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, cinema.currencyCode)
                bundle.putDouble(FirebaseAnalytics.Param.VALUE, A1Utils().round(total, 2))
                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle)
            }
        }
    }
}
