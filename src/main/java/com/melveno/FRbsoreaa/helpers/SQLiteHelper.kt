/*
 * Gives read-only access to a prebuilt SQLite database that is copied from the app's assets into
 * local storage the first time it is needed, then read one table at a time. Each query method
 * opens the shared handle through checkDb, runs SELECT * on the named table, turns the rows into a
 * list, and closes both the cursor and the database in finally, so every call opens the database
 * again. The path and the handle live in the companion object and are shared by all instances.
 * Errors are printed and never thrown, so callers get an empty or partial list instead.
 */
package com.melveno.FRbsoreaa.helpers

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class SQLiteHelper(private val mCnx: Context?) :
    SQLiteOpenHelper(mCnx, DB_NAME, null, 1) {

    /**
     * Kept on each object, not in the companion, so newInstance only returns the same object when
     * it is called on the same receiver.
     */
    private var instance: SQLiteHelper? = null

    /**
     * The schema comes from the copied asset file, which is opened directly rather than through
     * this helper, so these callbacks have nothing to do.
     */
    override fun onCreate(db: SQLiteDatabase?) {}
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}


    companion object {
        private val DB_NAME = "CategoriesDB.db"
        /**
         * Worked out once by dbPath and then reused for the life of the process.
         */
        private var DB_PATH: String? = null
        /**
         * The one handle that checkDb, closeDb and all three query methods share.
         */
        private var db: SQLiteDatabase? = null
    }


    /**
     * @return location of local database
     */
    private fun dbPath(): String? {
        // An empty string counts as unset, so the path is built again in that case.
        if (DB_PATH == null || DB_PATH == "") {
            DB_PATH = mCnx?.filesDir?.path + DB_NAME
        }

        return DB_PATH
    }


    /**
     * Closes the db
     */
    private fun closeDb() {
        if (db != null && db!!.isOpen)
            db!!.close()
    }

    /**
     * Opens the db if it isn't open yet
     */
    fun checkDb() {

        // This branch runs on every query, because each query method closes the handle in its
        // finally block.
        if (db == null || !db!!.isOpen) {
            db = openDatabase()
        }

    }


    /**
     * Creates an instance on first use and
     * @return the cached instance
     */
    fun newInstance(): SQLiteHelper? {
        if (instance == null) {
            instance = SQLiteHelper(mCnx)
        }
        return instance
    }


    /**
     * Trying to open the db
     * @return Database stored on this device
     */
    private fun openDatabase(): SQLiteDatabase? {
        // This local shadows the shared handle; checkDb stores the returned value into the
        // companion field.
        var db: SQLiteDatabase? = null
        if (mCnx == null)
            return null

        val dbFile = File(dbPath() ?: mCnx.filesDir?.path + DB_NAME)
        // If the copy fails, the error is printed and opening is still tried, which sends control
        // into the recovery branch below.
        if (!dbFile.exists()) {
            try {
                copyDatabase(dbFile)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        try {
            db = SQLiteDatabase.openDatabase(dbFile.path, null, SQLiteDatabase.OPEN_READONLY)
        } catch (e: Exception) {
            // Recovery deletes the old file, copies the asset again and retries the open once; if
            // that also fails, null is returned and the query methods return empty lists.
            try {
                deleteCurrentDb()
                copyDatabase(dbFile)
                db = SQLiteDatabase.openDatabase(dbFile.path, null, SQLiteDatabase.OPEN_READONLY)
            } catch (s: Exception) {
                s.printStackTrace()
            }

        }

        return db
    }


    /**
     * Copy the database from assets
     */
    @SuppressLint("WrongConstant")
    private fun copyDatabase(dbFile: File) {
        // With a null context nothing is written.
        if (mCnx != null) {
            val input = mCnx.assets?.open(DB_NAME)
            val os = FileOutputStream(dbFile)

            // The asset is streamed in 1024-byte chunks until read returns -1; for example, a
            // 2500-byte asset is written as 1024, 1024 and 452 bytes.
            val buffer = ByteArray(1024)
            var length = input!!.read(buffer)
            while (length > 0) {
                os.write(buffer, 0, length)
                length = input.read(buffer)
            }

            os.flush()
            os.close()
            input.close()
        }

    }


    /**
     * Deleting the current database if it exists
     */
    private fun deleteCurrentDb() {
        if (mCnx == null) {
            return
        }
        // deleteDatabase works on the file the context registers under DB_NAME and also removes
        // that file's journal files.
        val dbFile = mCnx.getDatabasePath(DB_NAME)
        if (dbFile != null && dbFile.exists()) {
            mCnx.deleteDatabase(DB_NAME)
        }
    }


    /**
     * @param tableName table name given as a string
     * @return words (columns 0 and 1) as ArrayList<Objects.CategoriesArrayList> given from database
     */
    fun getWordsFromDB(tableName: String?): ArrayList<Objects.CategoriesArrayList>? {
        // The returned list is never null, despite the nullable return type.
        val list = ArrayList<Objects.CategoriesArrayList>()
        checkDb()
        var cursor: Cursor? = null
        try {
            try {
                // tableName is placed straight into the SQL text; a table that does not exist
                // throws here, the error is printed, and an empty list comes back.
                cursor = if (db != null) {
                    db!!.rawQuery("SELECT * FROM $tableName", null)
                } else null
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val objItemFrench = cursor.getString(0)
                    val objItemArabic = cursor.getString(1)
                    // Rows with a null in either column are skipped rather than added with missing
                    // text.
                    if (objItemFrench != null && objItemArabic != null) {
                        list.add(Objects.CategoriesArrayList(null, objItemFrench, objItemArabic))
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
            // Closing here is why the next query has to reopen the database through checkDb.
            closeDb()
        }

        return list
    }


    /**
     * Same flow as getWordsFromDB, but it pairs columns 2 and 3 of each row; a table with fewer
     * than four columns ends the loop early with whatever rows were read.
     */
    fun getExamplesFromDB(tableName: String?): ArrayList<Objects.CategoriesArrayList>? {
        val list = ArrayList<Objects.CategoriesArrayList>()
        checkDb()
        var cursor: Cursor? = null
        try {
            try {
                cursor = if (db != null) {
                    db!!.rawQuery("SELECT * FROM $tableName", null)
                } else null
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val exampleFrench = cursor.getString(2)
                    val exampleArabic = cursor.getString(3)
                    if (exampleFrench != null && exampleArabic != null) {
                        list.add(Objects.CategoriesArrayList(null, exampleFrench, exampleArabic))
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
            closeDb()
        }

        return list
    }


    /**
     * Maps each row's columns 0 to 4, in order, onto the five constructor arguments of
     * AllTestInfo.
     */
    fun getAllTest(tableName: String?): ArrayList<Objects.AllTestInfo>? {
        val list = ArrayList<Objects.AllTestInfo>()
        checkDb()
        var cursor: Cursor? = null
        try {
            try {
                cursor = if (db != null) {
                    db!!.rawQuery("SELECT * FROM $tableName", null)
                } else null
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Columns 0 to 4 are passed on as they are, nulls included. If a read throws,
                    // the rows collected so far are returned and the cursor is closed in finally.
                    val question = cursor.getString(0)
                    val option1 = cursor.getString(1)
                    val option2 = cursor.getString(2)
                    val option3 = cursor.getString(3)
                    val correctOption = cursor.getString(4)

                    list.add(Objects.AllTestInfo(question, option1, option2, option3, correctOption))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
            closeDb()
        }

        return list
    }
}
