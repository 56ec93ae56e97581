/*
 * Builds the feed store by its file name through Room's builder and hands out a FeedDataDao for
 * queries.
 */
package com.wellavio.android.model.database

import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context

abstract class FeedDatabase : RoomDatabase(){

    companion object {
        const val DATABASE_NAME = "feed-database"

        fun initFeedDatabase(context: Context): FeedDatabase {
            // Each call builds a new database object on the same file.
            return Room.databaseBuilder(context, FeedDatabase::class.java, DATABASE_NAME).build()
        }
    }

    abstract fun feedDataDao(): FeedDataDao

}
