/*
 * Room DAO that loads, inserts, updates and deletes terms rows.
 */
package fenvero.net.patronnew.databaseDaos

import fenvero.net.patronnew.a1objects.A1Terms

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface TermsDao {
    @Query("SELECT * FROM terms")
    fun loadTerms(): List<A1Terms>
    /**
     * Uses Room's default ABORT strategy, so inserting a terms row whose key already exists
     * throws.
     */
    @Insert
    fun insertTerms(item: A1Terms)
    @Delete
    fun deleteTerms(item: A1Terms)
    @Update
    fun updateTerms(item: A1Terms)
}
