/*
 * Acts as a spinner that never opens its own drop-down: a click shows a dialog of checkboxes built
 * from items, and the spinner's one-entry adapter shows a summary of what is checked. Call
 * setSelectionItems first, because setSelection, clearSelection and the summary all need the
 * selection array it creates. The items and selection lists are parallel, index for index.
 * Checkbox changes are written into selection at once and refresh the summary. OK and Cancel only
 * pass the dialog, and on OK the checked labels, to selectionInterface.
 */
package fenvero.net.patronnew.a1customcomponents

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1adapters.MultiSelectSpinnerItemAdapter
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1objects.A1Circuit
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.activities.ShowtimesActivity

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.SpinnerAdapter

import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class A1MultiSelectionSpinner : AppCompatSpinner {
    // Renamed getter so it doesn't clash with Spinner.getAdapter()
    @get:JvmName("getAdapter_2")
    var adapter : ArrayAdapter<Any>
    var items : ArrayList<String> = ArrayList()
    /**
     * Null until setSelectionItems runs; its length matches items.
     */
    var selection : BooleanArray? = null
    var selectionInterface: ShowtimesActivity.PerformanceTypeSelectedListener? = null
    var circuit: A1Circuit? = null
    /**
     * Looked up by key for every label; missing keys fall back to English text or, in the summary,
     * an empty string.
     */
    var strings: Map<String, String>? = null

    /**
     * Both constructors go through super.setAdapter because the overridden setAdapter always
     * throws.
     */
    constructor(context: Context) : super(context) {
        adapter = ArrayAdapter(context, R.layout.a1spinner_item_custom)
        super.setAdapter(adapter)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        adapter = ArrayAdapter(context, R.layout.a1spinner_item_custom)
        super.setAdapter(adapter)
    }

    override fun performClick(): Boolean {
        // The dialog needs the activity's layoutInflater; in any other context the click is
        // consumed and nothing is shown.
        if (context !is A1Activity)
            return true
        val builder = AlertDialog.Builder(context)
        val inflater = (context as A1Activity).layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_performance_type_select, null)
        builder.setView(dialogView)
        builder.setCancelable(false)

        val recView = dialogView.findViewById<RecyclerView>(R.id.rcyTypes)
        recView.layoutManager = LinearLayoutManager(context)
        var adapter : MultiSelectSpinnerItemAdapter? = null
        // Before setSelectionItems, the list gets no adapter and the dialog shows no rows.
        if (selection != null) {
            adapter = MultiSelectSpinnerItemAdapter(items, selection!!, context, object: CheckboxInterface {

                override fun onCheckboxSelectionChanged(value: Boolean, itemStr: String) {
                    // indexOf returns the first match, so a duplicated label only toggles its
                    // first index.
                    val index = items.indexOf(itemStr)

                    if (selection != null && index < selection!!.size) {
                        selection!![index] = value
                    } else {
                        throw IllegalArgumentException("index is out of bounds on selection spinner")
                    }

                    // The summary is rebuilt on every toggle, before OK is pressed; this class
                    // does not undo the change on Cancel.
                    this@A1MultiSelectionSpinner.adapter.clear()
                    this@A1MultiSelectionSpinner.adapter.add(buildSelectedItemString())
                    Log.e("SELECTED ITEMS", selection.toString())
                }
            })
        }
        recView.adapter = adapter

        val line = dialogView.findViewById<ConstraintLayout>(R.id.dialogDivider)
        line.setBackgroundColor(A1Utils().getSuggestedColor(Color.WHITE,ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))

        val title = dialogView.findViewById<A1StandardTextView>(R.id.eventTitle)
        title.text = strings?.get("app_performancetype") ?: "Performance type"
        title.setTextColor(A1Utils().getSuggestedColor(Color.WHITE,ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))

        val btnOk = dialogView.findViewById<A1Button>(R.id.btnConfirm)
        btnOk.text = strings?.get("app_ok") ?: "OK"

        // The OK button is drawn even when circuit is null, while the Cancel outline is drawn only
        // when it is set.
        A1Utils().drawFillButton(context,btnOk,false,circuit)

        val btnCancel = dialogView.findViewById<A1Button>(R.id.btnCancel)
         btnCancel.text = strings?.get("app_cancel") ?: "Cancel"

        if (circuit!=null)
            A1Utils().drawOutlineButton(context,ContextCompat.getColor(context, R.color.white),btnCancel,circuit!!)

        // The dialog is created before the listeners so the lambdas can hand it to
        // selectionInterface.
        val dialog = builder.create()

        btnOk.setOnClickListener{
            selectionInterface?.onSelectionChanged(getSelectedItems(),dialog)
        }

        btnCancel.setOnClickListener{
            selectionInterface?.onSelectionCancelled(dialog)
        }

        // The transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        return true
    }

    /**
     * Blocking outside adapters keeps the internal summary adapter as the only source of the
     * displayed text.
     */
    override fun setAdapter(adapter: SpinnerAdapter?) {
        throw RuntimeException("setAdapter is not supported by A1MultiSelectionSpinner")
    }

    fun setSelectionItems(items: ArrayList<String>) {
        this.items = items
        selection = BooleanArray(items.size)
        adapter.clear()
        // The spinner shows a blank entry until a selection call builds a summary.
        adapter.add("")
        selection!!.fill(false)
    }

    fun setSelection(selectedItems: ArrayList<String>) {
        // Labels not found in items are ignored; a label that appears several times in items
        // checks every matching index.
        for (i in selection!!.indices) {
            selection!![i] = false
        }
        for (sel in selectedItems) {
            for (j in items.indices) {
                if (items[j] == sel) {
                    selection!![j] = true
                }
            }
        }
        adapter.clear()
        adapter.add(buildSelectedItemString())
    }

    fun clearSelection() {
        for (i in selection!!.indices) {
            selection!![i] = false
        }
        adapter.clear()
        adapter.add(buildSelectedItemString())
    }

    /**
     * For items [2D, 3D, IMAX] and selection [false, true, false], the result is "3D". For [true,
     * true, false], it builds "2D, 3D", which contains ", " and so is replaced by the
     * multiple-items text. With nothing checked, it gives the all-types text. A single label that
     * itself contains ", " is also replaced.
     */
    fun buildSelectedItemString(): String {
        val sb = StringBuilder()
        var foundOne = false

        for (i in items.indices) {
            if (selection!![i]) {
                if (foundOne) {
                    sb.append(", ")
                }
                foundOne = true
                sb.append(items[i])
            }
        }
        if (sb.toString() == "") {
            sb.append(strings?.get("app_allshowingtypes") ?: "")
        } else if (sb.toString().contains(", ")) {
            sb.clear()
            sb.append(strings?.get("app_multipleitemsselected") ?: "")
        }
        return sb.toString()
    }

    fun getSelectedItems(): ArrayList<String> {
        val itemList = ArrayList<String>()

        // Labels come back in items order; the list is empty when selection is null.
        items.indices
            .filter { selection != null && selection!![it] }
            .mapTo(itemList) { items[it] }

        return itemList
    }

    /**
     * Called by the row adapter whenever a checkbox changes.
     */
    interface CheckboxInterface{
        fun onCheckboxSelectionChanged(value: Boolean, itemStr: String)
    }
}
