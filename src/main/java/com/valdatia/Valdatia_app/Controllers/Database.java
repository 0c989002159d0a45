/*
 * Gives the app one process-wide object for running raw SQL strings against the asset-backed
 * database. Each public operation opens a writable handle through DBHelper, runs its statement,
 * then closes it, so no connection is held between calls. resetDatabaseNumber is the exception: it
 * uses whatever handle is open, so it must run between open and close, as cleanTable does. Reads
 * return a String array of rows, each holding that row's column values in query order.
 */
package com.valdatia.Valdatia_app.Controllers;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Array;

public class Database extends Activity {

    private SQLiteOpenHelper openHelper;
    private SQLiteDatabase database;
    /**
     * Built on the first getInstance call and reused; the Context passed first is the one the
     * helper keeps.
     */
    private static Database instance;

    private Database(Context context) {
        this.openHelper = new DBHelper(context);
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static Database getInstance(Context context) {
        if (instance == null) {
            instance = new Database(context);
        }
        return instance;
    }

    public void open() {
        this.database = openHelper.getWritableDatabase();
    }

    public void close() {
        if  (database != null) {
            this.database.close();
        }
    }

    public int countFromDatabase(String query) {
        open();

        Cursor cursor = database.rawQuery(query, null);
        // getCount is the number of rows the query matched, so the method returns a row count.
        int columns = cursor.getCount();

        cursor.close();
        close();

        return columns;
    }

    public String[][] readFromDatabase(String query){
        String[][] Reply = null;
        String[] RowString;
        int RowIndex = 0;
        Cursor cursor = null;
        try {
            open();

            int[] cp = new int[2];
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            int columns = cursor.getColumnCount();

            // Array.newInstance with dimensions {rows, 1} creates one slot per row. Each slot is
            // later replaced by a full row array, so for 3 rows of 4 columns the String[3][1] ends
            // as three String[4] arrays.
            cp[0] = cursor.getCount();
            cp[1] = 1;
            Reply = (String[][]) Array.newInstance(String.class, cp);

            while (!cursor.isAfterLast()) {
                RowString = new String[columns];
                for (int i = 0; i < columns; i++) {
                    RowString[i] = cursor.getString(i);
                }
                cursor.moveToNext();
                Reply[RowIndex] = RowString;
                RowIndex++;
            }

            cursor.close();
            close();
        }
        catch (Exception e) {
            Log.w("Exception", e.toString());
            e.printStackTrace();
            // On any failure callers get an empty array rather than null, so a loop over the
            // result simply sees zero rows.
            Reply = new String[0][0];
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            close();
        }
        return Reply;
    }

    public void cleanTable (String sTable, String id) {
        open();
        // Every row whose id column is above -1 is deleted; the table and column names are spliced
        // straight into the SQL text.
        String query = "DELETE FROM " + sTable + " WHERE " + id + " > -1";
        database.execSQL(query);
        // Must run before close because resetDatabaseNumber relies on the handle opened above.
        resetDatabaseNumber(sTable);
        close();
    }

    public void resetDatabaseNumber(String sTable){
        // Setting the table's SQLITE_SEQUENCE entry to 0 makes its next AUTOINCREMENT id start
        // again at 1.
        String deleteSql = "UPDATE SQLITE_SEQUENCE SET SEQ = 0 WHERE NAME = ?";
        database.execSQL(deleteSql, new Object[] { sTable });
    }

    /**
     * Failures are only logged, so the caller gets no sign that the statement did not run.
     */
    public void writeToDatabase(String query){
        try {
            open();
            database.execSQL(query);
            close();
        }
        catch (Exception e) {
            Log.w("Exception", e.toString());
                e.printStackTrace();
            close();
        }
    }
}
