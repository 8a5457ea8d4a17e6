/*
 * Room DAO for cinema rows, offering one-shot lists and lookups alongside LiveData versions that
 * emit again whenever the cinema table changes.
 */
package fenvero.net.patronnew.databaseDaos

import fenvero.net.patronnew.a1objects.A1Cinema

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery

@Dao
interface CinemaDao {
    /**
     * The caller supplies the whole SQL; observedEntities tells Room to run it again and push a
     * new list whenever the cinema table is written.
     */
    @RawQuery(observedEntities = [A1Cinema::class])
    fun loadAllCinemasbyQuery(query: SupportSQLiteQuery): LiveData<List<A1Cinema>>
    @Query("SELECT * FROM cinema")
    fun loadAllCinemas() : List<A1Cinema>
    @Query("SELECT * FROM cinema where name = :name")
    fun loadCinemaByName(name: String): A1Cinema?
    @Query("SELECT * FROM cinema where cinemaCode = :code")
    fun loadCinemaByCode(code: String): A1Cinema?
    @Query("SELECT * FROM cinema where cinemaCode = :code")
    fun loadCinemaByCodeLiveData(code: String): LiveData<A1Cinema>
    /**
     * Runs the same query as the LiveData lookup above; the value is null while no cinema has this
     * code, even though the type is non-null.
     */
    @Query("SELECT * FROM cinema where cinemaCode = :code")
    fun loadCinemaByCodeObservable(code: String): LiveData<A1Cinema>
    /**
     * REPLACE overwrites a stored cinema, as every circuit load inserts each site again.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCinema(item: A1Cinema)
    @Delete
    fun deleteCinema(item: A1Cinema)
    @Update
    fun updateCinema(item: A1Cinema)
}
