/*
 * Room access to the appStrings table: read every row, one row or several rows by stringID, and
 * insert rows one at a time.
 */
package fenvero.net.patronnew.databaseDaos;

import fenvero.net.patronnew.a1objects.A1String;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Java, so that Kotlin callers can read getAllStrings() as the property allStrings as well.
 */
@Dao
public interface A1StringDao {
    @Query("SELECT * FROM appStrings")
    ArrayList<A1String> getAllStrings();
    /**
     * Room returns null when no row matches the key.
     */
    @Query("SELECT * FROM appStrings WHERE stringID = :key")
    A1String getStringForKey(String key);
    @Query("SELECT * FROM appStrings WHERE stringID IN (:keys)")
    List<A1String> getStringForKeys(List<String> keys);
    /**
     * On a key conflict the new row replaces the stored one instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertString(A1String item);
}
