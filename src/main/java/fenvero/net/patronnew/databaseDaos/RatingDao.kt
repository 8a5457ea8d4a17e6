/*
 * Declares Room lookups of one rating by country and code, returning null when absent, and an
 * insert that replaces any clashing row.
 */
package fenvero.net.patronnew.databaseDaos

import fenvero.net.patronnew.a1objects.A1Rating

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RatingDao {
    @Query("SELECT * FROM rating WHERE countryCode = :countryCode AND code = :code")
    fun getRating(countryCode: String, code: String): A1Rating?
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRating(item: A1Rating)
}
