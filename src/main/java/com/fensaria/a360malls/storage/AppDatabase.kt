/*
 * Provides one shared Room database, stored under the name "malls" with order and product tables,
 * and exposes a DAO for each. getDatabase builds the instance on first call and returns the same
 * one afterwards. Two chained migrations add columns to info_order, so a version 1 or 2 database
 * reaches version 3 with its rows kept. Main-thread queries are allowed, so DAO calls may run on
 * the UI thread.
 */
package com.fensaria.a360malls.storage

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.fensaria.a360malls.model.entity.InfoOrderEntity
import com.fensaria.a360malls.model.entity.InfoProductEntity
import com.fensaria.a360malls.model.dao.InfoOrderEntityDao
import com.fensaria.a360malls.model.dao.InfoProductEntityDao

@Database(
    entities = [InfoOrderEntity::class, InfoProductEntity::class],
    version = 3,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun orderEntityDao(): InfoOrderEntityDao
    abstract fun productEntityDao(): InfoProductEntityDao

    companion object {
        /**
         * Volatile lets a thread checking outside the lock see an instance another thread has just
         * built.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null
        fun getDatabase(context: Context): AppDatabase {
            val migration1_2=object :Migration(1,2) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // Rows that already exist get isFresh = 1.
                    database.execSQL("ALTER TABLE info_order ADD COLUMN isFresh INTEGER DEFAULT 1 NOT NULL")
                }
            }
            val migration2_3=object :Migration(2,3) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // Rows that already exist get 0 in both new columns.
                    database.execSQL("ALTER TABLE info_order ADD COLUMN isErkeCounting INTEGER DEFAULT 0 NOT NULL")
                    database.execSQL("ALTER TABLE info_order ADD COLUMN isFoc INTEGER DEFAULT 0 NOT NULL")
                }
            }
            if (INSTANCE == null) {
                synchronized(this) {
                    // This second check inside the lock stops two threads that both passed the
                    // outer check from building two databases.
                    if (INSTANCE == null) INSTANCE =
                        Room.databaseBuilder(
                            context.applicationContext,
                            AppDatabase::class.java,
                            "malls"
                        ).addMigrations(migration1_2,migration2_3).allowMainThreadQueries().build()
                }
            }
            return INSTANCE!!
        }
    }
}
