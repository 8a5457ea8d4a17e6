package fenvero.net.patronnew.databaseDaos

import fenvero.net.patronnew.a1objects.A1User

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface UserDao {
    @Query("SELECT * FROM `user` LIMIT 1")
    fun getUser(): A1User?
    @Query("SELECT * FROM `user`")
    fun getAllUsers(): List<A1User>
    /**
     * The user always has id 1, so saving it again replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUser(user: A1User)
}
