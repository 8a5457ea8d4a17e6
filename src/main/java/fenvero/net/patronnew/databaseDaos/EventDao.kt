/*
 * Declares the Room reads and writes for the event table, implemented by EventDao_Impl.
 * getAllEvents and getEventByCode ignore siteCode, while the lookups by a list of codes or by
 * event type also match one siteCode.
 */
package fenvero.net.patronnew.databaseDaos

import fenvero.net.patronnew.a1objects.A1Event

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface EventDao {
    @Query("SELECT * FROM event")
    fun getAllEvents(): List<A1Event>
    /**
     * Declared non-null for A1Performance.event(), but returns null when no event has this code.
     */
    @Query("SELECT * FROM event WHERE code = :code")
    fun getEventByCode(code: String): A1Event
    @Query("SELECT * FROM event WHERE code IN (:codes) AND siteCode = :siteCode")
    fun getEventsByCode(codes: List<String>, siteCode: String): List<A1Event>
    @Query("SELECT * FROM event WHERE eventType = :eventType AND siteCode = :siteCode")
    fun getEventsByEventType(eventType: Int, siteCode: String): List<A1Event>
    /**
     * REPLACE overwrites a stored event that clashes on its key instead of throwing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEvent(item: A1Event)
    @Delete
    fun deleteEvent(item: A1Event)
}
