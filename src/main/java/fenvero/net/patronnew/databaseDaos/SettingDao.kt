/*
 * Declares Room access to the appSettings table, whose rows are looked up by id: a lone value or
 * whole row read, an upserting insert, update, and removal by object or by key.
 */
package fenvero.net.patronnew.databaseDaos

import fenvero.net.patronnew.a1objects.A1AppSetting

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface SettingDao {
    /**
     * Null when no row has the key or its value is NULL.
     */
    @Query("SELECT `value` FROM appSettings WHERE id = :key")
    fun getSettingValue(key: String): String?
    @Query("SELECT * FROM appSettings WHERE id = :key")
    fun getSetting(key: String): A1AppSetting?
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSetting(item: A1AppSetting)
    @Update
    fun updateSetting(item: A1AppSetting)
    @Delete
    fun deleteSetting(item: A1AppSetting)
    @Query("DELETE FROM appSettings WHERE id = :key")
    fun deleteSettingByKey(key: String)
}
