/*
 * Keeps the card list in the Card table, one encrypted JSON blob per card Id. saveCards replaces
 * the whole table from a response shaped as an object with a "List" array. loadCards rebuilds that
 * same shape and marks each card that has a matching row in the Action table as dirty.
 */
package com.prilavik.one.storage;

import android.content.ContentValues;

import com.prilavik.one.logging.AppLogger;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardDal extends BaseDal {

    /**
     * Wraps the array as {"List": [...]}. If the put fails, the error is logged and "{}" is
     * returned.
     */
    private String wrapList(JSONArray arr) {
        JSONObject wrapper = new JSONObject();
        try {
            wrapper.put("List", arr);
        } catch (JSONException e) {
            AppLogger.info("Error creating SyncData from DB", e);
        }
        return wrapper.toString();
    }

    public void saveCards(String response) {
        try {
            clearTable();

            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase(DatabaseHelper.encryptionKey);
            JSONObject jsonObject = new JSONObject(response);
            JSONArray cardsArray = jsonObject.getJSONArray("List");

            // All inserts share one transaction. If a card is not an object or lacks an Id, the
            // exception skips setTransactionSuccessful, endTransaction rolls the inserts back, and
            // the outer catch only logs it.
            try {
                db.beginTransaction();
                for (int i = 0; i < cardsArray.length(); i++) {
                    jsonObject = cardsArray.getJSONObject(i);

                    String cardId = jsonObject.getString("Id");
                    String cardJson = jsonObject.toString();

                    byte[] encoded = encodeData(cardJson);

                    ContentValues values = new ContentValues();
                    values.put("Id", cardId);
                    values.put("JsonData", encoded);

                    db.insertWithOnConflict("Card", "Id", values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        } catch (Exception ex) {
            AppLogger.info(ex.getMessage());
        }
    }

    public String loadCards() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase(DatabaseHelper.encryptionKey);
        Cursor cursor = null;
        JSONArray result = null;

        // The left join keeps every card, and Action.Id is null unless an action row has the same
        // Id. For example, cards A and B with an action for B yield B with IsDirty true.
        String rawQuery = "SELECT Action.Id, Card.JsonData "
                + "FROM Card "
                + "LEFT OUTER JOIN Action "
                + "ON Card.Id = Action.Id;";

        try {
            cursor = db.rawQuery(rawQuery, null);

            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                result = new JSONArray();

                while (!cursor.isAfterLast()) {
                    String id = cursor.getString(0);
                    String json = decodeData(cursor.getBlob(1));
                    JSONObject jsonObj = null;

                    try {
                        // A blob that fails to decrypt gives null JSON, which cannot be parsed, so
                        // such rows are logged and left out of the result.
                        jsonObj = new JSONObject(json);
                        // Cards with a pending action are marked as dirty
                        if (id != null && !id.isEmpty()) jsonObj.put("IsDirty", true);
                    } catch (Exception e) {
                        AppLogger.info("CardDal - Could not create JsonObject from JsonString: " + json, e);
                    }

                    if (jsonObj != null)
                        result.put(jsonObj);

                    cursor.moveToNext();
                }

            }
        } catch (Exception ex) {
            AppLogger.info("CardDal - Error getting cards", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Null means there are no cards, or the query failed before the first row was read.
        return result != null ? wrapList(result) : null;
    }

    @Override
    protected String getTableName() {
        return "Card";
    }
}
