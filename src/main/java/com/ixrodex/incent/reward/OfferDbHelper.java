/*
 * A SQLiteOpenHelper singleton behind static methods. saveOffer writes one row per campaign,
 * queryOffersByStatus reads rows back as OfferModel objects in row order, and deleteOffers removes
 * them by campaign. The table name comes from OfferModel's Table annotation, so it matches the
 * name that model declares.
 */
package com.ixrodex.incent.reward;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Table;
import com.ixrodex.incent.model.OfferModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The offers kept on the phone, in SQLite under OfferModel's table name, until they are uploaded:
 * status 0 and 1 wait for upload, 2 were uploaded.
 */
public class OfferDbHelper extends SQLiteOpenHelper {
  private static final String DB_NAME = "offers.db";
  /**
   * getAnnotation returns null when the annotation is missing, so OfferModel must keep its Table
   * annotation for this class to load.
   */
  private static final String TABLE = OfferModel.class.getAnnotation(Table.class).name();
  private static OfferDbHelper instance;

  private OfferDbHelper(Context context) {
    // Keeps the application context, so the singleton never holds a screen alive.
    super(context.getApplicationContext(), DB_NAME, null, 1);
  }

  /**
   * synchronized so two threads cannot create two helpers. getWritableDatabase hands back the
   * already open database after the first call.
   */
  private static synchronized SQLiteDatabase db(Context context) {
    if (instance == null) {
      instance = new OfferDbHelper(context);
    }
    return instance.getWritableDatabase();
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // campaign_id is the primary key, which is what lets saveOffer replace by campaign and
    // deleteOffers match by it.
    db.execSQL("CREATE TABLE " + TABLE + " (campaign_id TEXT PRIMARY KEY, trackurl TEXT, status INTEGER,"
        + " times INTEGER, time INTEGER, startTime TEXT, preview_url TEXT, trace_app_id TEXT)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /** Keeps the offer, replacing the one of its campaign. */
  public static void saveOffer(OfferModel offer, Context context) {
    ContentValues values = new ContentValues();
    values.put("campaign_id", offer.getCampaign_id());
    values.put("trackurl", offer.getTrackurl());
    values.put("status", offer.getStatus());
    values.put("times", offer.getTimes());
    values.put("time", offer.getTime());
    values.put("startTime", offer.getStartTime());
    values.put("preview_url", offer.getPreview_url());
    values.put("trace_app_id", offer.getTrace_app_id());
    // CONFLICT_REPLACE deletes the old row and inserts a new one. A replaced offer therefore gets
    // a new rowid and moves to the end of the query order.
    db(context).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }

  public static List<OfferModel> queryOffersByStatus(Context context, int status) {
    List<OfferModel> offers = new ArrayList<>();
    // Ordered by rowid, which is insertion order. The try-with-resources closes the cursor even
    // when getColumnIndexOrThrow throws on a missing column.
    try (Cursor cursor = db(context).query(TABLE, null, "status = ?", new String[]{String.valueOf(status)}, null, null, "rowid")) {
      while (cursor.moveToNext()) {
        OfferModel offer = new OfferModel();
        offer.setCampaign_id(cursor.getString(cursor.getColumnIndexOrThrow("campaign_id")));
        offer.setTrackurl(cursor.getString(cursor.getColumnIndexOrThrow("trackurl")));
        offer.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
        offer.setTimes(cursor.getInt(cursor.getColumnIndexOrThrow("times")));
        offer.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
        offer.setStartTime(cursor.getString(cursor.getColumnIndexOrThrow("startTime")));
        offer.setPreview_url(cursor.getString(cursor.getColumnIndexOrThrow("preview_url")));
        offer.setTrace_app_id(cursor.getString(cursor.getColumnIndexOrThrow("trace_app_id")));
        offers.add(offer);
      }
    }
    return offers;
  }

  public static void deleteOffers(Context context, List<OfferModel> offers) {
    SQLiteDatabase db = db(context);
    for (OfferModel offer : offers) {
      // One delete per offer, with no transaction. An offer not in the table is passed over
      // without error.
      db.delete(TABLE, "campaign_id = ?", new String[]{offer.getCampaign_id()});
    }
  }
}
