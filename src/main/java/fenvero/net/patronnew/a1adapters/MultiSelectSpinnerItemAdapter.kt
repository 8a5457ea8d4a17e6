/*
 * Shows each string in items as a checkbox row and sends check changes to checkboxInterface along
 * with that row's text. The starting checked state comes from selection at the same index, so
 * selection needs at least as many entries as items. The adapter only reads selection and never
 * writes it.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1customcomponents.A1MultiSelectionSpinner

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

class MultiSelectSpinnerItemAdapter(private val items: ArrayList<String>, private val selection: BooleanArray, private val context: Context,private val checkboxInterface: A1MultiSelectionSpinner.CheckboxInterface): RecyclerView.Adapter<MultiSelectSpinnerItemAdapter.MultiSelectSpinnerItemViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiSelectSpinnerItemViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.a1_multi_select_item, parent, false)
        return MultiSelectSpinnerItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: MultiSelectSpinnerItemViewHolder, position: Int) {
        val item = items[position]
        holder.itemCheckBox.text = item
        // The listener is attached before isChecked is set. Setting isChecked afterwards calls
        // onCheckboxSelectionChanged whenever the bound value differs from the recycled box's
        // current state.
        holder.itemCheckBox.setOnCheckedChangeListener { _, isChecked ->
            checkboxInterface.onCheckboxSelectionChanged(isChecked, item)
        }

        // For example, with selection = [true, false], row 0 is bound checked and row 1 unchecked.
        holder.itemCheckBox.isChecked = selection[position]

    }

    override fun getItemCount(): Int {
        return items.size
    }

    class MultiSelectSpinnerItemViewHolder(view: View): RecyclerView.ViewHolder(view){
        val itemCheckBox: CheckBox = view.findViewById(R.id.itemCheckbox)

    }
}
