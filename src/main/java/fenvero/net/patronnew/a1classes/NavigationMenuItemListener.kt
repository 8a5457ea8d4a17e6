/*
 * Handles a tap on a navigation drawer item by passing the item's id to the activity and then
 * closing the drawer.
 */
package fenvero.net.patronnew.a1classes

import fenvero.net.patronnew.R

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

class NavigationMenuItemListener(private val activity: A1Activity) : A1Activity.MenuItemInterface {

    override fun onMenuItemClick(menuItem: MenuItem) {

        activity.selectItem(menuItem.id)
        // Throws if the activity's layout has no view with the id a1drawer_layout.
        activity.findViewById<DrawerLayout>(R.id.a1drawer_layout).closeDrawer(GravityCompat.START)

    }

}
