package fenvero.net.patronnew.a1classes

import android.graphics.drawable.Drawable

/**
 * A drawer row. Headers have parentID -1; items take their header's id as parentID. itemUrl is a
 * remote icon for specials, "" for the bundled one.
 */
data class MenuItem(val id: Int, val parentID: Int, val title: String, val icon: Drawable?, val isHeader: Boolean, val itemUrl: String = "")
