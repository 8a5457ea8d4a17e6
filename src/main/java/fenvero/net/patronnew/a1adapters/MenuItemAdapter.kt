/*
 * Shows a list of MenuItem objects as RecyclerView rows, each with a coloured title and an icon,
 * and sends taps back through menuItemInterface. onCreateViewHolder inflates the row,
 * MenuItemViewHolder looks up its three views once, and onBindViewHolder fills them for each
 * position. The icon comes from the item's own drawable when it has one. Otherwise Picasso loads
 * itemUrl, or loads a bundled drawable that is then tinted to match the title colour.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1classes.A1Activity
import fenvero.net.patronnew.a1classes.MenuItem
import fenvero.net.patronnew.a1utils.A1Utils

import android.content.Context
import android.content.res.ColorStateList
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

class MenuItemAdapter (private val menuItems : ArrayList<MenuItem>, private val context: Context, private val menuItemInterface: A1Activity.MenuItemInterface): RecyclerView.Adapter<MenuItemAdapter.MenuItemViewHolder>() {
    override fun getItemCount(): Int {
        return menuItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_menuitem, parent, false)
        return MenuItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: MenuItemViewHolder, position: Int) {
        val menuItem = menuItems[position]

        // The primary colour and the two background colours go through getSuggestedColor, and the
        // result is the base for choosing black or white for the title and the fallback icon.
        val primary = A1Utils().getSuggestedColor(ContextCompat.getColor(context, R.color.primary) , ContextCompat.getColor(context, R.color.backgroundOne), ContextCompat.getColor(context,
            R.color.backgroundTwo
        ))
        val spannable = SpannableString(menuItem.title)
        val fcs = ForegroundColorSpan(A1Utils().getSuggestedColor(primary, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))
        // The span runs from 0 to the full length, so the whole title gets the one colour.
        spannable.setSpan(fcs, 0, spannable.length,0)

        holder.menuText.text = spannable

        // The listener is set again on every bind because holders are recycled, so each tap
        // reports the item now shown, not the one a reused holder showed before.
        holder.menuItemHolder.setOnClickListener{
            menuItemInterface.onMenuItemClick(menuItem)
        }

        if(menuItem.icon != null){
            // A recycled holder may still have a Picasso load pending from a URL row, and it would
            // overwrite this drawable when it finished. Clearing the tint undoes the tint the
            // fallback branch may have left on this ImageView.
            Picasso.get().cancelRequest(holder.menuImage)
            holder.menuImage.imageTintList = null
            holder.menuImage.setImageDrawable(menuItem.icon)
        }

        if(menuItem.icon == null){
            if(menuItem.itemUrl.isNotEmpty()){
                Picasso.get()
                    .load(menuItem.itemUrl)
                    .placeholder(R.drawable.ic_mobile_icon_specials)
                    .error(R.drawable.ic_mobile_icon_specials)
                    .into(holder.menuImage)
                // Remote images keep their own colours, even on a holder last tinted by the
                // fallback branch.
                holder.menuImage.imageTintList = null

            }
            else {
                // An empty itemUrl falls back to the bundled icon, which is loaded through Picasso
                // so any earlier request on this view is replaced.
                Picasso.get()
                    .load(R.drawable.ic_mobile_icon_specials)
                    .placeholder(R.drawable.ic_mobile_icon_specials)
                    .error(R.drawable.ic_mobile_icon_specials)
                    .into(holder.menuImage)
                // The fallback icon gets the same black-or-white colour as the title text.
                holder.menuImage.imageTintList = ColorStateList.valueOf(A1Utils().getSuggestedColor(primary, ContextCompat.getColor(context,
                    R.color.black
                ), ContextCompat.getColor(context, R.color.white)))


            }


        }

    }

    /**
     * The views are looked up once per holder rather than on every bind.
     */
    class MenuItemViewHolder(view: View): RecyclerView.ViewHolder(view){
        var menuItemHolder : ConstraintLayout
        var menuImage: ImageView
        var menuText: TextView

        init {
            menuItemHolder = view.findViewById(R.id.menuItemHolder)
            menuImage = view.findViewById(R.id.menuImage)
            menuText = view.findViewById(R.id.menuText)
        }

    }
}
