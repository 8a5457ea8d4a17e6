/*
 * Room data access for ticket types: save a row, replacing any row it conflicts with; update or
 * delete one; clear the table; read all rows, rows by a list of codes, rows by seat code and
 * codes, or one row by code.
 */
package fenvero.net.patronnew.databaseDaos

import fenvero.net.patronnew.a1objects.A1TicketType

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface TicketTypeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTicketType(item: A1TicketType)
    @Delete
    fun deleteTicketTYpe(item: A1TicketType)
    @Update
    fun updateTicketType(item: A1TicketType)
    @Query("delete from ticketType")
    fun deleteAllTicketTypes()
    @Query("select * from ticketType")
    fun getAllTicketTypes(): List<A1TicketType>
    /**
     * A row must match the seat code and also be one of the listed ticket type codes.
     */
    @Query("select * from ticketType where seatCode = :code and ticketTypeCode in (:ticketTypes)")
    fun getTicketTypeBySeatTypeAndPerformance(code: String, ticketTypes: List<String>): List<A1TicketType>
    @Query("select * from ticketType where ticketTypeCode in (:ticketTypeCodes)")
    fun getTicketTypesByCodes(ticketTypeCodes: List<String>): List<A1TicketType>
    @Query("select * from ticketType where ticketTypeCode = :ticketTypeCode")
    fun getTicketTypeByCode(ticketTypeCode: String): A1TicketType?
}
