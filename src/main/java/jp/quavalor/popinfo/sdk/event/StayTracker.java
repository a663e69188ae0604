/*
 * Tracks beacon stays in the stay_list table. onDeviceDetected looks up the device's stay record
 * and starts a stay when the whitelist has a matching entry. While the stay is open, it refreshes
 * the record as long as RSSI is at or above the stored rssi_out, and ends the stay when RSSI drops
 * below it. Starting and ending a stay each add a tracking event ("_<category>.in" or
 * "_<category>.out"), and expireStays ends stays whose updated time falls outside the timeout
 * window. sendPendingLogs separately loads a WhitelistRequest, and failures throughout are logged
 * rather than thrown.
 */
package jp.quavalor.popinfo.sdk.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoCallbackDispatcher;
import jp.quavalor.popinfo.sdk.device.PopinfoDevice;
import jp.quavalor.popinfo.sdk.net.WhitelistRequest;

/**
 * 滞在イベントの実体
 */
public final class StayTracker {

	/**
	 * 位置ログを送信する
	 * @param context
	 */
	public static void sendPendingLogs(Context context){
		/*
		 * 位置ログ送信処理
		 */
		WhitelistRequest req = new WhitelistRequest(context);
		try {
			// An IOException from the request is only logged, so callers get no signal that
			// loading failed.
			req.load();
		} catch(IOException e) {
			PLog.e(e);
		}
	}
	
	/**
	 * 指定したタイムアウト時間を経過した滞在レコードを削除する。
	 * タイムアウトした滞在イベントは退稲したとみなし、位置ログを保存する。
	 * 
	 * @param context
	 * @param eventCategory 
	 * @param timeout
	 */
	public static void expireStays(Context context, String eventCategory, long timeout) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = EventDatabase.getWritableDatabase(context);
			db.beginTransaction();
			// With now=100000 and timeout=30000, rows updated within 70000..100000 survive, while
			// a row updated at 60000, or at 110000 (later than now), is expired.
			long now = System.currentTimeMillis();
			String[] args = new String[]{
				eventCategory
				, String.valueOf(now - timeout)
				, String.valueOf(now)
			};
			cursor = db.query("stay_list", null, "event_category = ? AND updated NOT BETWEEN ? AND ?", args, null, null, null);
			// Each expired row gets its out event and an individual delete through finishStay
			// before the bulk delete below, which targets the same rows.
			while (cursor.moveToNext()) {
				StayRecord stay = new StayRecord(cursor);
				finishStay(context, stay);
			}
			db.delete("stay_list", "event_category = ? AND updated NOT BETWEEN ? AND ?", args);
			// If a SQLException skips this line, endTransaction in the finally block rolls the
			// transaction back.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			PLog.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.endTransaction();
			}
		}
	}
	

	/**
	 * デバイス発見時の処理。
	 * 在圏中リストにデバイスがなければWhitelistを確認し、
	 * 該当レコードがあれば滞在を開始する。
	 * 在圏中でRSSIが滞在レコードの閾値を下回れば退稲とみなす。
	 * 
	 * @param context
	 * @param device
	 */
	public static void onDeviceDetected(Context context, PopinfoDevice device) {
		
		// A failed lookup also returns null, so the device is then handled as newly seen.
		StayRecord stay = findStayRecord(context, device);
		if(( stay == null)) {
			WhitelistRecord whitelist = findWhitelistEntry(context, device);
			if(( whitelist == null)) {
				return;
			}
			// 新規発見。滞在レコードを追加
			insertStayRecord(context, device, whitelist);
		} else {
			// The comparison is strict, so an RSSI equal to rssiOut keeps the stay open.
			if(( device.getRssi() < stay.rssiOut)) {
			// 閾値割れ。退稲とみなす
			// 退稲イベントを送信し、レコードを削除
			finishStay(context, stay);
		} else {
			// 在圏中。状態をupdatedに。maxRSSIもついでに処理
			updateStayRecord(context, device, stay);
		}
	}
}

	/**
	 * 滞在レコードのアップデート。
	 * @param context
	 * @param device
	 * @param stay
	 */
	private static void updateStayRecord(Context context, PopinfoDevice device, StayRecord stay) {
		try {
			SQLiteDatabase db = EventDatabase.getWritableDatabase(context);
			long now = System.currentTimeMillis();
			// 既存のデータのMAX RSSIと今回のRSSIの大きい方で更新する。
			ContentValues cv = new ContentValues();
			// For example, a current RSSI of -70 with a stored maximum of -65 keeps -65.
			cv.put("max_rssi", Math.max(device.getRssi(), stay.maxRssi));
			cv.put("updated", now);
			// Rows are matched on event_value alone, without the category.
			db.update("stay_list", cv, "event_value = ?", new String[]{
					stay.value
				});
		} catch (SQLException e) {
			PLog.e(e);
		}
	}

	private static void insertStayRecord(Context context, PopinfoDevice device, WhitelistRecord whitelist){
		/*
		 * 入圏コールバックの呼び出し
		 */
		PopinfoCallbackDispatcher.dispatchIBeaconDeviceIn(context, device);
		String eventValue = device.getValue();
		String eventCategory = device.getCategory();
		int rssi = device.getRssi();
		// For example, category "beacon", value "v" and RSSI -60 give the label "_beacon.in" and
		// the value "v&rssi=-60".
		EventTracking.addEventTracking(context, "_" + eventCategory + ".in", eventValue + "&rssi=" + rssi);
		
		try {
			SQLiteDatabase db = EventDatabase.getWritableDatabase(context);
			long now = System.currentTimeMillis();
			// レコードがない場合、新規追加。
			ContentValues cv = new ContentValues();
			cv.put("event_value", eventValue);
			cv.put("event_category", eventCategory);
			cv.put("rssi_out", whitelist.rssiOut);
			cv.put("max_rssi", rssi);
			cv.put("updated", now);
			db.insertOrThrow("stay_list", null, cv);
		} catch (SQLException e) {
			PLog.e(e);
		}
	}
	
	/**
	 * 滞在イベントの終了。在圏レコード削除、退稲イベントの送信(位置ログ発行)を行う。
	 * @param context
	 * @param stay
	 */
	private static void finishStay(Context context, StayRecord stay) {
		// The out event carries the highest RSSI recorded during the stay, not the last one seen.
		EventTracking.addEventTracking(context, "_" + stay.category + ".out", stay.value + "&maxRssi=" + stay.maxRssi);
		
		try {
			SQLiteDatabase db = EventDatabase.getWritableDatabase(context);
			db.delete("stay_list", "event_value = ?", new String[]{
					stay.value
			});
		} catch (SQLException e) {
			PLog.e(e);
		}

	}

	
	/**
	 * 渡されたデバイスの在圏レコードを取得
	 * @param context
	 * @param device
	 * @return
	 */
	private static StayRecord findStayRecord(Context context, PopinfoDevice device) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = EventDatabase.getReadableDatabase(context);
			cursor = db.query(
					"stay_list",
					null,
					"event_value = ?",
					new String[]{
						device.getValue(),
					},
					null, null, null, "1"
				);
			// The query is limited to one row, so only the first match is returned, and a
			// SQLiteException yields null.
			if (cursor.moveToFirst()) {
				return new StayRecord(cursor);
			} else {
				return null;
			}
		} catch (SQLiteException e) {
			PLog.e(e);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * 渡されたデバイスに対応するWhitelistレコードを取得
	 * 
	 * @param context
	 * @param device
	 * @return
	 */
	private static WhitelistRecord findWhitelistEntry(Context context, PopinfoDevice device) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = EventDatabase.getReadableDatabase(context);
			// The selection comes entirely from device.getSelection() with no bound arguments,
			// limited to one row.
			cursor = db.query(
					"whitelist",
					null,
					device.getSelection(),
					null, 
					null, null, null, "1"
			);
			if (cursor.moveToFirst()) {
				return new WhitelistRecord(cursor);
			} else {
				return null;
			}
		} catch (SQLiteException e) {
			PLog.e(e);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
