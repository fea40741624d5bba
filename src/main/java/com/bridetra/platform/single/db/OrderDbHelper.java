/*
 * Records each order this device makes in one SQLite table keyed by trade number. saveOrder
 * inserts a row with status "1", and updateOrderStatus later moves it to another status. One
 * helper is kept per application context and rebuilt when a different application context arrives.
 */
package com.bridetra.platform.single.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridetra.platform.single.model.OrderData;

/**
 * The orders this device made, and their status: "1" made, "2" failed, "3" paid, "6" cancelled.
 */
public class OrderDbHelper extends SQLiteOpenHelper {
	public static final String TABLE = "dk_order";
	private static OrderDbHelper instance;
	private final Context appContext;

	private OrderDbHelper(Context context) {
		super(context, "dk_order.db", null, 1);
		this.appContext = context;
	}

	public static synchronized OrderDbHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// The check compares the application context, so calls from different activities of one
		// app share a helper.
		if (instance == null || instance.appContext != app) {
			instance = new OrderDbHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (trade_no TEXT PRIMARY KEY, product_id TEXT, product_name TEXT,"
				+ " price TEXT, pay_channel TEXT, status TEXT, created INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The row id, or -1 when it could not be saved. */
	public long saveOrder(OrderData order) {
		ContentValues values = new ContentValues();
		// The trade number is the primary key. Saving the same trade number twice makes insert
		// return -1 and leaves the first row as it was.
		values.put("trade_no", order.getTradeNo());
		values.put("product_id", order.productId);
		values.put("product_name", order.productName);
		values.put("price", order.price);
		values.put("pay_channel", order.payChannel);
		values.put("status", "1");
		// Milliseconds since the epoch, taken on this device.
		values.put("created", System.currentTimeMillis());
		return getWritableDatabase().insert(TABLE, null, values);
	}

	public int updateOrderStatus(String tradeNo, String status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		// Returns the number of rows changed: 0 for an unknown trade number, and at most 1 because
		// trade_no is the key.
		return getWritableDatabase().update(TABLE, values, "trade_no = ?", new String[]{tradeNo});
	}
}
