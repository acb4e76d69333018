/*
 * Keeps a one-table SQLite cache of purchase state: an integer id, a purchased flag and a text
 * column whose contents PurchaseHelper stores and parses as JSON. The constructor opens one
 * writable connection, and the insert, update and query methods all use it.
 */
package com.garmefen.plc2relayonoff.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "purchase_cache.db";
    private static final String TABLE_NAME = "purchase_cache";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_PURCHASED = "isPurchased";
    private static final String COLUMN_PURCHASE_DETAILS = "purchaseDetails";

    /**
     * Opened in the constructor; callers release it through close(), as PurchaseHelper does.
     */
    private SQLiteDatabase db;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening the database runs onCreate on first use, so the table exists before any method
        // here runs.
        db = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("WTF", "Creating database!");
        // Column order matters: PurchaseHelper reads index 0 as the id and index 2 as the details.
        db.execSQL(String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s INTEGER, %s TEXT)", TABLE_NAME, COLUMN_ID, COLUMN_PURCHASED, COLUMN_PURCHASE_DETAILS));
    }

    /**
     * Empty, so raising DATABASE_VERSION alone would leave the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long addPurchase(int isPurchased, String purchaseDetails) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PURCHASED, isPurchased);
        values.put(COLUMN_PURCHASE_DETAILS, purchaseDetails);
        // Returns the new row id, or -1 if the insert fails; SQLite assigns the id because the
        // column is an INTEGER PRIMARY KEY.
        return db.insert(TABLE_NAME, null, values);
    }

    public long updatePurchase(int id, int isPurchased, String purchaseDetails) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PURCHASED, isPurchased);
        values.put(COLUMN_PURCHASE_DETAILS, purchaseDetails);
        // Returns the number of rows changed, which is 0 when no row has that id.
        return db.update(TABLE_NAME, values, "id = " + id, null);
    }

    public Cursor getPurchaseDetails() {
        // Returns every row with all columns; the caller must close the cursor.
        return db.query(TABLE_NAME, null, null, null, null, null, null);
    }
}
