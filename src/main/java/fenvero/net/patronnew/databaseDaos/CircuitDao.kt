/*
 * Declares the circuit-table operations CircuitDao_Impl carries out: a one-shot lookup by
 * circuitCode that yields null when absent, an observable form of that query, and a replacing
 * insert.
 */
package fenvero.net.patronnew.databaseDaos

import fenvero.net.patronnew.a1objects.A1Circuit

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CircuitDao {
    @Query("SELECT * FROM circuit WHERE circuitCode = :circuitCode")
    fun getCircuit(circuitCode: String): A1Circuit?
    @Query("SELECT * FROM circuit WHERE circuitCode = :circuitCode")
    fun getCircuitObservable(circuitCode: String): LiveData<A1Circuit>
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCircuit(item: A1Circuit)
}
