/*
 * Lists menu section headers, each row holding a styled title and a nested vertical list of the
 * menu items that belong to it. An item goes under a header when its parentID equals the header's
 * id. Each nested list gets its own MenuItemAdapter with the same context and MenuItemInterface,
 * so taps on child items reach one handler. Both lists are held by reference from construction.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1classes.MenuItem
import fenvero.net.patronnew.a1utils.A1Utils

import android.content.Context
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class MenuHeaderAdapter(menuHeaderItems: ArrayList<MenuItem>, menuItems: ArrayList<MenuItem>, context: Context, menuItemInterface: A1Activity.MenuItemInterface): RecyclerView.Adapter<MenuHeaderAdapter.MenuHeaderViewHolder>() {
    private val menuHeaderItems: ArrayList<MenuItem>
    private val menuItems: ArrayList<MenuItem>
    private val context: Context
    private val menuItemInterface: A1Activity.MenuItemInterface

    init {
        this.menuHeaderItems = menuHeaderItems
        this.menuItems = menuItems
        this.context = context
        this.menuItemInterface = menuItemInterface
    }

    override fun getItemCount(): Int {
        return menuHeaderItems.count()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuHeaderViewHolder {
        var v = LayoutInflater.from(context).inflate(R.layout.adapter_menuheader, parent, false)
        return MenuHeaderViewHolder(v)
    }

    override fun onBindViewHolder(holder: MenuHeaderViewHolder, position: Int) {
        val menuHeaderItem = menuHeaderItems[position]

        // The title colour is picked in two steps through A1Utils().getSuggestedColor: first from
        // the primary colour and the two background colours, then that result chooses between
        // black and white for the text.
        val suggestedColour = A1Utils().getSuggestedColor(ContextCompat.getColor(context, R.color.primary), ContextCompat.getColor(context, R.color.backgroundOne), ContextCompat.getColor(context,R.color.backgroundTwo))
        val spannable = SpannableString(menuHeaderItem.title)
        spannable.setSpan(ForegroundColorSpan(A1Utils().getSuggestedColor(suggestedColour, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white))), 0, menuHeaderItem.title.length, 0)
        // Applies on top of the 22 sp text size set below, so the title is drawn at about 26.4 sp.
        spannable.setSpan(RelativeSizeSpan(1.2f), 0, spannable.length, 0)
        holder.menuHeader.text = spannable
        holder.menuHeader.setTypeface(ResourcesCompat.getFont(context, R.font.quicksand_bold))
        holder.menuHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)

        // A new layout manager and child adapter are made on every bind. Children keep their order
        // from menuItems, and an item whose parentID matches no header appears in no section.
        holder.rcyMenuItems.layoutManager = LinearLayoutManager(context)
        val childMenuItems = ArrayList<MenuItem>()
        for (menuItem in menuItems) {
            if (menuItem.parentID == menuHeaderItem.id) childMenuItems.add(menuItem)
        }
        holder.rcyMenuItems.adapter = MenuItemAdapter(childMenuItems, context, menuItemInterface)
        holder.rcyMenuItems.adapter?.notifyDataSetChanged()
    }

    class MenuHeaderViewHolder(v: View): RecyclerView.ViewHolder(v) {
        var rcyMenuItems: RecyclerView
        var menuHeader: TextView

        init {
            rcyMenuItems = v.findViewById(R.id.rcyMenuItems)
            menuHeader = v.findViewById(R.id.headerText)
        }
    }
}
