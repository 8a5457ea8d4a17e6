package fenvero.net.patronnew

import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1objects.A1Event
import fenvero.net.patronnew.a1objects.A1Performance
import fenvero.net.patronnew.a1objects.A1String

/**
 * Process-wide caches, filled on the disk thread and read on the main thread.
 */
object GlobalObject {
    @Volatile var cinemas: ArrayList<A1Cinema> = ArrayList()
    @Volatile var events: ArrayList<A1Event> = ArrayList()
    @Volatile var performances: ArrayList<A1Performance> = ArrayList()
    @Volatile var strings: ArrayList<A1String> = ArrayList()
}
