/*
 * Room database holding only the Address entity, kept in the file test.db at schema version 1; the
 * companion caches the built instance.
 */
package com.dalvoza.host.ui.test.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Address::class], version = 1)
abstract class AppDatabase : RoomDatabase() {

    abstract fun addressDao(): AddressDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase =
                INSTANCE ?: synchronized(this) {
                    // The application context keeps the cached database from holding a reference
                    // to an Activity.
                    Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "test.db")
                            .build()
                            .also { INSTANCE = it }
                }
    }
}
