/*
 * Reads and writes the premium status through DBHelper, treating the first stored row as the only
 * purchase record. getPurchaseStatus parses that row's details as JSON and maps a purchaseState of
 * 0 to PREMIUM. Any other state, an empty table or unparsable JSON gives NORMAL.
 * updatePurchaseStatus inserts a row when the table is empty and otherwise overwrites the first
 * row.
 */
package com.garmefen.plc2relayonoff.utils;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHelper {
    public static Banner getPurchaseStatus(Context context) {
        //Purchase state. 0 for purchased.
        try {
            JSONObject returnObj = null;
            DBHelper db = new DBHelper(context);
            Cursor cursor = db.getPurchaseDetails();
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // Index 2 is the purchaseDetails column, in the order DBHelper's CREATE TABLE
                    // defines.
                    returnObj = new JSONObject(cursor.getString(2));
                }
                db.close();
                cursor.close();
                int purchaseState = returnObj.getInt("purchaseState");
                if (purchaseState == 0) {
                    return Banner.PREMIUM;
                } else {
                    return Banner.NORMAL;
                }
            }
        } catch (JSONException e) {
            return Banner.NORMAL;
        }
        return Banner.NORMAL;
    }

    public static void updatePurchaseStatus(Context context, int isPurchased, String purchaseDetails) {
        DBHelper db = new DBHelper(context);
        Cursor cursor = db.getPurchaseDetails();
        if (cursor.getCount() == 0) {
            db.addPurchase(isPurchased, purchaseDetails);
        } else {
            int id;
            if (cursor.moveToFirst()) {
                // Index 0 is the id, so the existing row is overwritten and no second row is
                // added.
                id = cursor.getInt(0);
                db.updatePurchase(id, isPurchased, purchaseDetails);
            }
        }
        db.close();
        cursor.close();
    }
}
