/*
 * Formats a string spinner's entries: when isDateSpinner is set, each entry except the localized
 * all-dates label is rewritten by fullDateIncDay, in the closed view and the drop-down alike.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1utils.A1DateUtils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class SpinnerAdapter (context: Context, resource: Int, items: List<String>) :
    ArrayAdapter<String>(context, resource, items) {

    var isDateSpinner: Boolean = true

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // super binds the raw item text on every call, so a recycled view is never formatted
        // twice.
        val view =  super.getView(position, convertView, parent) as TextView

        if (isDateSpinner && view.text.toString() != this.context.resources.getString(R.string.APP_ALLDATES)) {
            view.text = A1DateUtils().fullDateIncDay(view.text.toString())
        }

        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view =  super.getDropDownView(position, convertView, parent) as TextView

        if (isDateSpinner && view.text.toString() != this.context.resources.getString(R.string.APP_ALLDATES)) {
            view.text = A1DateUtils().fullDateIncDay(view.text.toString())
        }

        return view
    }
}
