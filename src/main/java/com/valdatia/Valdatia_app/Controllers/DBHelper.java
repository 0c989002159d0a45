/*
 * Opens the bundled SQLite database "connect2.db" at schema version 1 through SQLiteAssetHelper.
 */
package com.valdatia.Valdatia_app.Controllers;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DBHelper extends SQLiteAssetHelper {
    public DBHelper(Context context){
        super(context, "connect2.db", null, 1);
    }
}
