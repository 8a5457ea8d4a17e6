/*
 * Shows a list of A1Terms as rows, each with a title, a description and, depending on the term's
 * type, a checkbox or a text field, plus a view button when the term has a URL. The adapter keeps
 * a list of strings, set through setData, whose entries start with a term id before the first
 * comma. Binding uses that list to restore ticks and typed text. Ticking a box, typing or opening
 * a term's URL only reports through termsChangedInterface. The restored state changes only when
 * setData supplies a new list, which rebinds every row.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1customcomponents.A1Button
import fenvero.net.patronnew.a1customcomponents.A1StandardTextView
import fenvero.net.patronnew.a1objects.A1Circuit
import fenvero.net.patronnew.a1objects.A1Terms
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.activities.TermsActivity

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class TermsAdapter(private val context: A1Activity, private val items: ArrayList<A1Terms>, private val backgroundColor: Int, private val circuit: A1Circuit, private val termsChangedInterface: TermsActivity.TermChangedInterface, private val strings: Map<String, String>) : RecyclerView.Adapter<TermsAdapter.TermsViewHolder>() {
    /**
     * Entries whose first comma-separated part is a term id. It stays empty until setData is
     * called, so before that every box binds unticked and every field binds empty.
     */
    private var orderTerms = arrayListOf<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TermsViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_terms, parent, false)
        return TermsViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder:TermsViewHolder, position: Int) {
        val term = items[position]

        // Each divider and text color comes from A1Utils choosing one of two colors according to
        // backgroundColor.
        holder.topDivider.setBackgroundColor(A1Utils().getSuggestedColor(backgroundColor, ContextCompat.getColor(context, R.color.backgroundOne), ContextCompat.getColor(context, R.color.backgroundTwo)))
        holder.headerText.setTextColor(A1Utils().getSuggestedColor(backgroundColor, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))
        holder.termsText.setTextColor(A1Utils().getSuggestedColor(backgroundColor, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))
        A1Utils().drawFillButton(context, holder.btnView, true, circuit)

        holder.btnView.text = strings["app_view"]

        holder.headerText.text = term.title
        holder.termsText.text = term.description

        // A recycled row drops the listener and tick of the term it showed before.
        holder.termsCheck.setOnCheckedChangeListener(null)
        holder.termsCheck.isChecked = false
        if (term.type == "CHECK") {
            holder.termsCheck.visibility = View.VISIBLE
            for (orderTerm in orderTerms) {
                // Only the part before the first comma is compared, so both "4" and "4,yes" tick
                // term "4". The first match ends the search.
                val splitValue = orderTerm.split(",")
                if (splitValue[0] == term.id) {
                    holder.termsCheck.isChecked = true
                    break
                }
            }
        } else {
            holder.termsCheck.visibility = View.GONE
        }

        if (term.type == "EDITTEXT") {
            holder.termsEdit.visibility = View.VISIBLE
            // The old watcher captured the term this row showed before. Left attached, the setText
            // calls below would report that term with this row's text.
            holder.termsEdit.removeTextChangedListener(holder.textWatcher)
            holder.termsEdit.setText("")
            for (orderTerm in orderTerms) {
                val splitValue = orderTerm.split(",", limit = 2)
                if (splitValue[0] == term.id) {
                    // The rest after the first comma brings back the typed text, so "9,Smith, J"
                    // refills term "9" with "Smith, J". An entry matching an EDITTEXT term must
                    // contain a comma, or index 1 does not exist.
                    holder.termsEdit.setText(splitValue[1])
                    break
                }
            }

            // A fresh watcher captures this row's term and is stored on the holder so the next
            // bind can remove it.
            holder.textWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable) {
                    // Fires after every edit and passes the whole field text, not just the change.
                    termsChangedInterface.onTermTextChanged(term, holder.termsEdit.text.toString())
                }
            }
            holder.termsEdit.addTextChangedListener(holder.textWatcher)
        } else {
            holder.termsEdit.visibility = View.GONE
        }

        if (term.url.isNotEmpty()) {
            holder.btnView.visibility = View.VISIBLE
            // Opening the link also ticks the box. Because the listener below is attached by then,
            // that tick reports onTermChanged(term, true), even for a term whose checkbox is
            // hidden.
            holder.btnView.setOnClickListener {
                context.launchInternalBrowser(term.url)
                holder.termsCheck.isChecked = true
            }
        } else {
            holder.btnView.visibility = View.GONE
        }

        // Attached last, so the ticks restored above during binding are not reported back as
        // changes.
        holder.termsCheck.setOnCheckedChangeListener{ _ , isChecked ->
            termsChangedInterface.onTermChanged(term, isChecked)
        }
    }

    fun setData(termsInOrder: ArrayList<String>) {
        // The adapter keeps the given list itself rather than a copy, so later changes by the
        // caller appear on the next bind. notifyDataSetChanged rebinds all rows.
        this.orderTerms = termsInOrder
        notifyDataSetChanged()
    }

    class TermsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val topDivider: ConstraintLayout = view.findViewById(R.id.topDivider)
        val btnView: A1Button = view.findViewById(R.id.btnView)
        val headerText: TextView = view.findViewById<A1StandardTextView>(R.id.headerText)
        val termsText: TextView = view.findViewById<A1StandardTextView>(R.id.termsText)
        val termsCheck: CheckBox = view.findViewById(R.id.termsCheckbox)
        val termsEdit: EditText = view.findViewById(R.id.termsEdit)
        /**
         * Held per row so that a rebind can detach the watcher of the term this row showed before.
         * It stays null until the row first binds an EDITTEXT term.
         */
        var textWatcher: TextWatcher? = null
    }
}
