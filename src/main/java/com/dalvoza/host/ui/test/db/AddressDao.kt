/*
 * Room DAO for the Address table: reads every row, batch-inserts while replacing rows on key
 * conflict, and deletes a row matched by its primary key.
 */
package com.dalvoza.host.ui.test.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AddressDao{

    @Query("SELECT * FROM Address")
    fun getAll(): MutableList<Address>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg address: Address)

    @Delete
    fun delete(address: Address)
}
