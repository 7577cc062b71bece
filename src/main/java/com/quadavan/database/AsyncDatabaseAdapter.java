/*
 * Runs SQLite reads and writes on one background worker thread and delivers each outcome to a
 * DatabaseCallback on the thread that built the adapter. Each public method packs its arguments
 * into a DbRequest, wraps it with an operation number in a DbTask and submits it to the
 * single-thread executor, so tasks run one at a time in submission order. A task opens the
 * database, mostly inside a transaction, builds a DbResult with rows, a status byte and the
 * caller's request code, closes the database and posts the result through resultHandler, which
 * calls the callback. Some public methods wait on the task's Future until it finishes; the rest
 * return at once.
 */
package com.quadavan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.quadavan.AppSessionState;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.NamedThreadFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The database name, version and table list come from the DB_NAME, DB_VERSION and TABLES members
 * of BaseDatabaseHelper when the adapter is built through getInstance; the constructor passes its
 * own arguments straight through.
 */
public class AsyncDatabaseAdapter extends BaseDatabaseHelper {

	/**
	 * Built at field initialization with no Looper argument, so it binds to the Looper of the
	 * thread that constructs the adapter, and callbacks run on that thread. Constructing the
	 * adapter on a thread without a Looper throws. Every value the tasks post, 0 to 4, reaches the
	 * callback the same way.
	 */
	private final static class ResultHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The callback gets rows, status and request code unchanged; a result whose callback
			// is null is dropped without notice, so fire-and-forget callers may pass null.
			switch (msg.what) {
			case 0:
				DbResult result = (DbResult) msg.obj;
				if (result.getCallback() != null) {
					result.getCallback().onResult(result.getRows(), result.getStatus(), result.getRequestCode());
				}
				break;
			case 1:
				result = (DbResult) msg.obj;
				if (result.getCallback() != null) {
					result.getCallback().onResult(result.getRows(), result.getStatus(), result.getRequestCode());
				}
				break;

			case 2:
			case 3:
			case 4:
				result = (DbResult) msg.obj;
				if (result.getCallback() != null) {
					result.getCallback().onResult(result.getRows(), result.getStatus(), result.getRequestCode());
				}
				break;
			}
		}

	}

	/**
	 * Each constructor fills only the fields its operation reads, and the rest stay null;
	 * whereArgs is assigned directly by the enclosing class after construction, which the private
	 * access rules allow.
	 */
	public static class DbRequest {
		private String tableName;
		private String whereClause;
		private String whereColumn;
		private ContentValues values;
		private String rawSql;
		private List<ContentValues> rows;
		/**
		 * Values bound in order to the "?" placeholders of rawSql or whereClause; null means the
		 * SQL has no placeholders.
		 */
		private String[] whereArgs;
		private final int requestCode;
		/**
		 * Read only by insertRow; false by default, which gives a plain insert.
		 */
		private boolean replaceOnConflict;

		public List<ContentValues> getRows() {
			return rows;
		}

		public String[] getWhereArgs() {
			return whereArgs;
		}

		public int getRequestCode() {
			return requestCode;
		}

		public String getRawSql() {
			return rawSql;
		}

		public String getTableName() {
			return tableName;
		}

		public String getWhereClause() {
			return whereClause;
		}

		public String getWhereColumn() {
			return whereColumn;
		}

		public void setReplaceOnConflict(boolean replaceOnConflict) {
			this.replaceOnConflict = replaceOnConflict;
		}

		public ContentValues getValues() {
			return values;
		}

		/**
		 * Fills tableName and values; used for single-row inserts and, with an empty
		 * ContentValues, for whole-table counts.
		 */
		public DbRequest(final String tableName, final ContentValues values, final int requestCode) {
			super();
			this.tableName = tableName;
			this.values = values;
			this.requestCode = requestCode;
		}

		/**
		 * Fills tableName and rows; used by the batch operations that loop over each ContentValues
		 * in the list.
		 */
		public DbRequest(final String tableName, final ArrayList<ContentValues> rows, final int requestCode) {
			super();
			this.tableName = tableName;
			this.rows = rows;
			this.requestCode = requestCode;
		}

		/**
		 * Fills tableName and whereClause; used by delete, where a null whereClause means every
		 * row of the table.
		 */
		public DbRequest(final String tableName, final String whereClause, final int requestCode) {
			super();
			this.tableName = tableName;
			this.whereClause = whereClause;
			this.requestCode = requestCode;
		}

		/**
		 * Fills only rawSql; used by query and both execSql variants.
		 */
		public DbRequest(final String rawSql, final int requestCode) {
			super();
			this.rawSql = rawSql;
			this.requestCode = requestCode;
		}

		/**
		 * Fills tableName, whereClause and values; used by update and by the filtered count, which
		 * passes an empty ContentValues.
		 */
		public DbRequest(final String tableName, final String whereClause, final ContentValues values, final int requestCode) {
			super();
			this.tableName = tableName;
			this.whereClause = whereClause;
			this.values = values;
			this.requestCode = requestCode;
		}
	}

	// status is 0 on success and 1 on failure
	private static class DbResult {
		/**
		 * Null for every write, for a failed read and for a query that matched nothing; callers
		 * tell these apart by status.
		 */
		private final ArrayList<ContentValues> rows;
		private final byte status;
		private final DatabaseCallback callback;
		private final int requestCode;

		public DbResult(final ArrayList<ContentValues> rows, final byte status, final DatabaseCallback callback, final int requestCode) {
			super();
			this.rows = rows;
			this.status = status;
			this.callback = callback;
			this.requestCode = requestCode;
		}

		public DatabaseCallback getCallback() {
			return callback;
		}

		public ArrayList<ContentValues> getRows() {
			return rows;
		}

		public int getRequestCode() {
			return requestCode;
		}

		public byte getStatus() {
			return status;
		}
	}

	/**
	 * One submitted operation; run reads opType, 0 to 11, and calls the matching private method,
	 * each of which ends by posting exactly one Message.
	 */
	private static class DbTask implements Runnable {
		private final DbRequest request;
		/**
		 * Held weakly, so a queued task does not keep an adapter alive; getInstance keeps a strong
		 * reference in the static field shared.
		 */
		private final WeakReference<AsyncDatabaseAdapter> adapterRef;
		private final DatabaseCallback callback;
		private byte opType = -1;

		public DbTask(final byte opType, final DbRequest request, final DatabaseCallback callback, final AsyncDatabaseAdapter adapter) {
			super();
			this.opType = opType;
			this.request = request;
			this.callback = callback;
			this.adapterRef = new WeakReference<AsyncDatabaseAdapter>(adapter);
		}

		/**
		 * Runs rawSql with whereArgs bound to its placeholders on a readable database and hands
		 * the cursor to extractRows; status 0 with null rows means the query matched nothing,
		 * status 1 means it threw.
		 */
		private synchronized void queryRows(AsyncDatabaseAdapter adapter) {
			Message msg = new Message();
			msg.what = 0;
			SQLiteDatabase db = null;
			Cursor cur = null;
			try {
				db = adapter.getReadableDatabase();
				cur = db.rawQuery(request.getRawSql(), request.getWhereArgs());
				if (cur != null) {
					// getCount makes the cursor run the query, so SQL errors in rawSql usually
					// surface here and fall into the catch blocks.
					if (cur.getCount() != 0) {
						ArrayList<ContentValues> rows = adapter.extractRows(cur);
						msg.obj = new DbResult(rows, (byte) 0, callback, request.getRequestCode());
					} else {
						msg.obj = new DbResult(null, (byte) 0, callback, request.getRequestCode());
					}
				} else {
					msg.obj = new DbResult(null, (byte) 0, callback, request.getRequestCode());
				}
			} catch (SQLException e) {
				e.printStackTrace();
				msg.obj = new DbResult(null, (byte) 1, callback, request.getRequestCode());
			} catch (Exception e) {
				e.printStackTrace();
				msg.obj = new DbResult(null, (byte) 1, callback, request.getRequestCode());
			} finally {
				// The message is sent from finally so the callback fires on success and on every
				// caught failure alike.
				if (db != null) {
					db.close();
				}
				if (cur != null) {
					cur.close();
				}
				adapter.resultHandler.sendMessage(msg);
			}
		}

		/**
		 * Builds a one-row result holding the key "count" with the row count of tableName,
		 * filtered by whereClause when one is set; getCount reads it back.
		 */
		private void countRows(final AsyncDatabaseAdapter adapter) {
			Message msg = new Message();
			msg.what = 0;
			SQLiteDatabase db = null;
			try {
				db = adapter.getReadableDatabase();
				long count;
				String whereClause = request.getWhereClause();
				if (whereClause == null) {
					count = DatabaseUtils.queryNumEntries(db, request.getTableName());
				} else {
					// The where clause goes in with null selection arguments, so it must not
					// contain "?" placeholders.
					count = DatabaseUtils.queryNumEntries(db, request.getTableName(), whereClause, null);
				}
				ContentValues counterValues = new ContentValues();
				counterValues.put("count", count);
				ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
				rows.add(counterValues);
				msg.obj = new DbResult(rows, (byte) 0, callback, request.getRequestCode());
			} catch (Exception e) {
				e.printStackTrace();
				msg.obj = new DbResult(null, (byte) 1, callback, request.getRequestCode());
			} finally {
				if (db != null) {
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
				adapter.resultHandler.sendMessage(msg);
			}
		}

		/**
		 * Inserts request.values, or each entry of request.rows when that list is set, in one
		 * transaction; only the id of the last insert decides the status.
		 */
		private void insertRow(final AsyncDatabaseAdapter adapter) {
			Message msg = new Message();
			msg.what = 1;
			BKUtilLogger.showDebugLog("bk_test", "insert tablename::::" + request.getTableName());
			SQLiteDatabase db = null;
			try {
				db = adapter.getWritableDatabase();
				db.beginTransaction();
				long id = -1;
				// DbRequest's constructors fill either values or rows, so a null rows list means
				// the single-row form.
				if (request.getRows() == null) {
					if (request.replaceOnConflict) {
						// With the flag set, a row that violates a constraint replaces the stored
						// one instead of failing the statement.
						id = db.insertWithOnConflict(request.getTableName(), null, request.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
					} else {
						id = db.insert(request.getTableName(), null, request.getValues());
					}
				} else {
					for (int i = 0; i < request.getRows().size(); i++) {
						ContentValues row = request.getRows().get(i);
						if (request.replaceOnConflict) {
							id = db.insertWithOnConflict(request.getTableName(), null, row, SQLiteDatabase.CONFLICT_REPLACE);
						} else {
							id = db.insert(request.getTableName(), null, row);
						}
					}
				}
				// In the list form id reflects only the last row: rows A then B where B fails
				// gives status 1 even though A was written, and the reverse order gives 0.
				if (id != -1) {
					msg.obj = new DbResult(null, (byte) 0, callback, request.getRequestCode());
				} else {
					msg.obj = new DbResult(null, (byte) 1, callback, request.getRequestCode());
				}
				// Reached even when id is -1, so any rows that did insert are committed; only an
				// exception skips this and makes endTransaction roll the whole batch back.
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				BKUtilLogger.showErrorLog("bk_test", "session Exception ==" + e.getMessage());
				msg.obj = new DbResult(null, (byte) 1, callback, request.getRequestCode());
			} catch (Exception e) {
				e.printStackTrace();
				BKUtilLogger.showErrorLog("bk_test", "session Exception ==" + e.getMessage());
				msg.obj = new DbResult(null, (byte) 1, callback, request.getRequestCode());
			} finally {
				if (db != null) {
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
				adapter.resultHandler.sendMessage(msg);
			}
		}

		/**
		 * Inserts every row in one transaction; insert returns -1 on a failed row rather than
		 * throwing, and the results are not read, so status is 0 whenever the loop completes.
		 */
		private void insertAll(final AsyncDatabaseAdapter adapter) {
			Message msg = new Message();
			msg.what = 1;
			SQLiteDatabase db = null;
			try {
				db = adapter.getWritableDatabase();
				db.beginTransaction();
				for (int i = 0; i < request.getRows().size(); i++) {
					ContentValues row = request.getRows().get(i);
					db.insert(request.getTableName(), null, row);
				}
				msg.obj = new DbResult(null, (byte) 0, callback, request.getRequestCode());
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				msg.obj = new DbResult(null, (byte) 1, callback, request.getRequestCode());
			} finally {
				if (db != null) {
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
				adapter.resultHandler.sendMessage(msg);
			}
		}

		/**
		 * For each row, updates the stored row matching the row's own SessionID and EventID; the
		 * message is overwritten on every pass, so the status reflects only the last row.
		 */
		private void updateSessions(final AsyncDatabaseAdapter adapter) {
			Message msg = new Message();
			msg.what = 1;
			SQLiteDatabase db = null;
			try {
				db = adapter.getWritableDatabase();
				db.beginTransaction();
				String where;
				if (request.getRows() != null) {
					for (int i = 0; i < request.getRows().size(); i++) {
						ContentValues row = request.getRows().get(i);
						where = "SessionID=? AND EventID = ?";
						// String.valueOf turns a missing key into the text "null", which then
						// matches no stored row and yields status 1 for that row.
						String[] whereArgs = new String[] { String.valueOf(row.get("SessionID")), String.valueOf(row.get("EventID")) };
						BKUtilLogger.showInfoLog("bk_test", " session updater update query ==" + where);
						if (db.update(request.getTableName(), row, where, whereArgs) > 0) {
							msg.obj = new DbResult(null, (byte) 0, callback, request.getRequestCode());
						} else {
							msg.obj = new DbResult(null, (byte) 1, callback, request.getRequestCode());
						}
					}
				}
				// A null or empty rows list leaves msg.obj unset, so it is reported as status 1.
				if (msg.obj == null) {
					msg.obj = new DbResult(null, (byte) 1, callback, request.getRequestCode());
				}
				// The transaction commits even when some or all rows matched nothing.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				msg.obj = new DbResult(null, (byte) 1, callback, request.getRequestCode());
			} finally {
				if (db != null) {
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
				adapter.resultHandler.sendMessage(msg);
			}
		}

		/**
		 * Merges incoming user-info rows by fieldKey, appuid and fieldType, keeping whichever copy
		 * has the later updatedTime, and returns the rows the caller should adopt: incoming rows
		 * beaten by a newer stored copy, plus stored fields of the user that the incoming list
		 * lacks. Every row must carry fieldType and updatedTime, or the unboxing throws and the
		 * result is status 1.
		 */
		private void syncUserInfo(final AsyncDatabaseAdapter adapter) {
			Message msg = new Message();
			msg.what = 1;
			SQLiteDatabase db = null;
			try {
				db = adapter.getWritableDatabase();
				db.beginTransaction();
				List<ContentValues> rows = request.getRows();
				ArrayList<ContentValues> insertionrows = new ArrayList<ContentValues>();
				boolean isRecordNotInserted = false;
				if (rows != null) {
					for (int i = 0; i < rows.size(); i++) {
						ContentValues row = rows.get(i);
						String key = row.getAsString("fieldKey");
						String appuid = row.getAsString("appuid");
						Integer fieldType = row.getAsInteger("fieldType");
						Long updatedTime = row.getAsLong("updatedTime");

						// The update applies only when the stored copy is older: stored 100 and
						// incoming 150 updates, stored 150 and incoming 100 matches nothing and
						// count is 0.
						String whereClause = "fieldKey = ? AND appuid = ? AND fieldType = " + fieldType.intValue() + " AND updatedTime < " + updatedTime.longValue();
						String[] whereArgs = new String[] { String.valueOf(key), String.valueOf(appuid) };
						int count = db.update(request.getTableName(), row, whereClause, whereArgs);
						BKUtilLogger.showErrorLog("bk_test", "check row:" + count + "where clause:" + whereClause);
						// Ends true when the update missed and either a row already exists or the
						// insert failed; a successful insert resets it to false.
						boolean isInsert = count == 0;
						if (count == 0) {
							// insert only when no row exists for this key and user
							String selectionClause = "fieldKey = ? AND appuid = ?";
							long rowCount = DatabaseUtils.queryNumEntries(db, request.getTableName(), selectionClause, whereArgs);
							if (rowCount == 0) {
								long result = db.insert(request.getTableName(), null, row);
								isRecordNotInserted |= result == -1;
								isInsert = result == -1;
							}

						}

						if (isInsert) {
							insertionrows.add(row);
						}
					}
				}
				// Marked successful before the result is built, so the updates and inserts commit
				// even if the read-back below throws or reports status 1.
				db.setTransactionSuccessful();
				// Any failed insert gives status 1 with no rows.
				if (isRecordNotInserted) {
					msg.obj = new DbResult(null, (byte) 1, callback, request.getRequestCode());
				} else {
					ArrayList<ContentValues> extractedRows = new ArrayList<ContentValues>();

					String appuid = AppSessionState.getInstance().appUid;
					for (ContentValues contentValues : rows) {

						String key = contentValues.getAsString("fieldKey");
						// After the loop appuid holds the last row's appuid, which the query below
						// uses. The AppSessionState value is used only when rows is empty.
						appuid = contentValues.getAsString("appuid");
						Integer fieldType = contentValues.getAsInteger("fieldType");
						Long updatedTime = contentValues.getAsLong("updatedTime");

						// Finds stored rows newer than the incoming one: incoming updatedTime 100
						// against stored 150 yields a copy of the incoming row with updatedTime
						// replaced by 150.
						String whereClause = "fieldKey = ? AND appuid = ? AND fieldType = " + fieldType + " AND updatedTime > " + updatedTime;
						String sql = "SELECT * FROM UserInfo WHERE " + whereClause;
						Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(key), String.valueOf(appuid) });
						try {
							if (cur.getCount() > 0) {
								cur.moveToFirst();
								while (!cur.isAfterLast()) {
									updatedTime = cur.getLong(cur.getColumnIndex("updatedTime"));
									ContentValues cv = new ContentValues(contentValues);
									cv.put("updatedTime", updatedTime);
									extractedRows.add(cv);
									cur.moveToNext();
								}

							}
						} finally {
							cur.close();
						}
					}
					// also return the stored fields of this user that the given rows don't contain

					String whereClause = "fieldKey NOT IN ('timeZone','systemLocaleCode','carrier','localeCountry','localeLanguage','vendorId','timeZoneAbbreviation','timeZoneDaylight','location','time') AND appuid = ?";

					String sql = "SELECT * FROM UserInfo WHERE " + whereClause;
					// Reads every stored field of the last row's appuid except the excluded keys;
					// rows whose fieldKey appears in the incoming list are skipped below, so only
					// fields the caller did not send are added.
					Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(appuid) });
					try {
						if (cur.getCount() > 0) {
							cur.moveToFirst();
							int keyIndex = cur.getColumnIndex("fieldKey");
							int appuidIndex = cur.getColumnIndex("appuid");
							int fieldTypeIndex = cur.getColumnIndex("fieldType");
							int fieldDataTypeIndex = cur.getColumnIndex("fieldDataType");
							int fieldDataIndex = cur.getColumnIndex("fieldValue");
							int uploadTimeIndex = cur.getColumnIndex("serverUploadTime");
							int updatedTimeIndex = cur.getColumnIndex("updatedTime");

							while (!cur.isAfterLast()) {

								final String key = cur.getString(keyIndex);
								boolean isContains = false;
								// A linear scan over the incoming rows for each stored row, so the
								// cost grows with the product of both counts.
								for (ContentValues cv : rows) {

									String localkey = cv.getAsString("fieldKey");
									if (key.equals(localkey)) {
										isContains = true;
										break;
									}
								}

								if (isContains == false) {
									String storedAppuid = cur.getString(appuidIndex);
									int fieldType = cur.getInt(fieldTypeIndex);
									int fieldDataType = cur.getInt(fieldDataTypeIndex);
									String data = cur.getString(fieldDataIndex);
									long uploadTime = cur.getLong(uploadTimeIndex);
									long updatedTime = cur.getLong(updatedTimeIndex);
									ContentValues cv = new ContentValues();
									cv.put("fieldKey", key);
									cv.put("appuid", storedAppuid);
									cv.put("fieldType", fieldType);
									cv.put("fieldDataType", fieldDataType);
									cv.put("fieldValue", data);
									cv.put("serverUploadTime", uploadTime);
									cv.put("updatedTime", updatedTime);
									extractedRows.add(cv);
								}
								cur.moveToNext();

							}
						}
					} finally {
						cur.close();
					}
					msg.obj = new DbResult(extractedRows, (byte) 0, callback, request.getRequestCode());

				}

			} catch (SQLException e) {
				e.printStackTrace();
				BKUtilLogger.showErrorLog("bk_test", "session sqlException ==" + e.getMessage());
				msg.obj = new DbResult(null, (byte) 1, callback, request.getRequestCode());
			} catch (Exception e) {
				e.printStackTrace();
				BKUtilLogger.showErrorLog("bk_test", "session Exception ==" + e.getMessage());
				msg.obj = new DbResult(null, (byte) 1, callback, request.getRequestCode());
			} finally {
				if (db != null) {
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
				adapter.resultHandler.sendMessage(msg);
			}
		}

		/**
		 * Writes each row only when its value differs from the stored one, inserting it when no
		 * row exists yet for that fieldKey and appuid.
		 */
		private synchronized void updateOrInsert(final AsyncDatabaseAdapter adapter) {
			Message msg = new Message();
			msg.what = 1;
			SQLiteDatabase db = null;
			try {
				db = adapter.getWritableDatabase();
				db.beginTransaction();
				long id = -1;
				if (request.getRows() != null) {
					for (int i = 0; i < request.getRows().size(); i++) {
						ContentValues row = request.getRows().get(i);
						Object value = row.get("fieldValue");
						String key = row.getAsString("fieldKey");
						String appuid = String.valueOf(row.get("appuid"));
						String whereClause;
						String[] whereArgs;
						// Numeric values are placed into the SQL text directly; any other value is
						// bound as a "?" argument and so compared as text.
						if (value instanceof Integer || value instanceof Long) {
							whereClause = "fieldKey = ? AND fieldValue != " + row.get("fieldValue") + " AND appuid = ?";
							whereArgs = new String[] { String.valueOf(key), appuid };
						} else {
							// For the key "token" the update runs whatever the stored value is.
							if (key.equals("token")) {
								whereClause = "fieldKey = ? AND appuid = ?";
								whereArgs = new String[] { key, appuid };
							} else {
								whereClause = "fieldKey = ? AND fieldValue != ? AND appuid = ?";
								whereArgs = new String[] { key, String.valueOf(row.get("fieldValue")), appuid };
							}

						}
						int count = db.update(request.getTableName(), row, whereClause, whereArgs);
						BKUtilLogger.showDebugLog("bk_test", "check row:" + count + "where clause:" + whereClause);
						// A count of 0 means either no stored row or an unchanged value; the
						// existence check separates the two so unchanged values are not inserted a
						// second time.
						if (count == 0) {
							// insert only when no row exists for this key and user
							String selectionClause = "fieldKey = ? AND appuid = ?";
							long rowCount = DatabaseUtils.queryNumEntries(db, request.getTableName(), selectionClause, new String[] { String.valueOf(key), appuid });
							if (rowCount == 0) {
								id = db.insert(request.getTableName(), null, row);
							}
						}
					}
				}
				// id changes only when an insert runs, so a batch made only of updates or
				// unchanged values reports status 1; status 0 needs the last insert that ran to
				// succeed.
				if (id != -1) {
					msg.obj = new DbResult(null, (byte) 0, callback, request.getRequestCode());
				} else {
					msg.obj = new DbResult(null, (byte) 1, callback, request.getRequestCode());
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				BKUtilLogger.showErrorLog("bk_test", "session sqlException ==" + e.getMessage());
				msg.obj = new DbResult(null, (byte) 1, callback, request.getRequestCode());
			} catch (Exception e) {
				e.printStackTrace();
				BKUtilLogger.showErrorLog("bk_test", "session Exception ==" + e.getMessage());
				msg.obj = new DbResult(null, (byte) 1, callback, request.getRequestCode());
			} finally {
				if (db != null) {
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
				adapter.resultHandler.sendMessage(msg);
			}
		}

		/**
		 * Updates the rows matched by whereClause with request.values in one transaction; null
		 * whereClause updates every row of the table.
		 */
		private synchronized void updateRow(final AsyncDatabaseAdapter adapter) {
			Message msg = new Message();
			msg.what = 1;
			SQLiteDatabase db = null;
			try {
				db = adapter.getWritableDatabase();
				db.beginTransaction();
				// The where clause takes the request's whereArgs, if any. Matching no rows reports
				// status 1.
				if (db.update(request.getTableName(), request.getValues(), request.getWhereClause(), request.getWhereArgs()) > 0) {
					msg.obj = new DbResult(null, (byte) 0, callback, request.getRequestCode());
				} else {
					msg.obj = new DbResult(null, (byte) 1, callback, request.getRequestCode());
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				BKUtilLogger.showErrorLog("bk_test", "sqlException ==" + e.getMessage());
				e.printStackTrace();
				msg.obj = new DbResult(null, (byte) 1, callback, request.getRequestCode());
			} catch (Exception e) {
				BKUtilLogger.showErrorLog("bk_test", "exception ==" + e.getMessage());
				e.printStackTrace();
				msg.obj = new DbResult(null, (byte) 1, callback, request.getRequestCode());
			} finally {
				if (db != null) {
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
				adapter.resultHandler.sendMessage(msg);
			}
		}

		/**
		 * Runs rawSql through execSQL in a transaction and posts with what 3; only SQLException is
		 * caught here.
		 */
		private synchronized void execRawSqlSync(final AsyncDatabaseAdapter adapter) {
			Message msg = new Message();
			msg.what = 3;
			SQLiteDatabase db = null;
			try {
				db = adapter.getWritableDatabase();
				db.beginTransaction();
				// execSQL runs one statement and returns no rows, so a SELECT belongs in query
				// instead.
				db.execSQL(request.getRawSql());
				msg.obj = new DbResult(null, (byte) 0, callback, request.getRequestCode());
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				msg.obj = new DbResult(null, (byte) 1, callback, request.getRequestCode());
			} finally {
				if (db != null) {
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
				adapter.resultHandler.sendMessage(msg);
			}
		}

		/**
		 * Same steps as execRawSqlSync but posts with what 4; the handler treats both values
		 * alike.
		 */
		private void execRawSql(final AsyncDatabaseAdapter adapter) {
			Message msg = new Message();
			msg.what = 4;
			SQLiteDatabase db = null;
			try {
				db = adapter.getWritableDatabase();
				db.beginTransaction();
				db.execSQL(request.getRawSql());
				msg.obj = new DbResult(null, (byte) 0, callback, request.getRequestCode());
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				msg.obj = new DbResult(null, (byte) 1, callback, request.getRequestCode());
			} finally {
				if (db != null) {
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
				adapter.resultHandler.sendMessage(msg);
			}
		}

		/**
		 * Deletes by an IN list over whereColumn when whereArgs is set, else by whereClause, else
		 * every row of the table; status is 0 whether or not any row matched.
		 */
		private synchronized void deleteRows(final AsyncDatabaseAdapter adapter) {
			Message msg = new Message();
			msg.what = 2;
			SQLiteDatabase db = null;
			try {
				db = adapter.getWritableDatabase();
				db.beginTransaction();
				if (request.getWhereArgs() != null) {
					String[] whereArgs = request.getWhereArgs();
					// one "?" placeholder per argument
					String whereClause = request.getWhereColumn() + " IN (" + new String(new char[whereArgs.length - 1]).replace("\0", "?,") + "?)";
					db.delete(request.getTableName(), whereClause, whereArgs);
				} else if (request.getWhereClause() != null) {
					int rows = db.delete(request.getTableName(), request.getWhereClause(), null);
					BKUtilLogger.showDebugLog("bk_test", "deleted rows==" + rows);
				} else {
					db.delete(request.getTableName(), null, null);
				}
				msg.obj = new DbResult(null, (byte) 0, callback, request.getRequestCode());
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				msg.obj = new DbResult(null, (byte) 1, callback, request.getRequestCode());
			} catch (Exception e) {
				e.printStackTrace();
				msg.obj = new DbResult(null, (byte) 1, callback, request.getRequestCode());
			} finally {
				// The extra try keeps an exception from closing the database from escaping the
				// worker, though the message is then not sent.
				try {
					if (db != null) {
						if (db.inTransaction()) {
							db.endTransaction();
						}
						db.close();
					}
					adapter.resultHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		/**
		 * Uses replace, which deletes any row conflicting on a unique key and inserts the new one;
		 * per-row results are not read, so status is 0 whenever the loop completes.
		 */
		private synchronized void replaceAll(final AsyncDatabaseAdapter adapter) {
			Message msg = new Message();
			msg.what = 1;
			SQLiteDatabase db = null;
			try {
				db = adapter.getWritableDatabase();
				db.beginTransaction();
				for (int i = 0; i < request.getRows().size(); i++) {
					ContentValues row = request.getRows().get(i);
					db.replace(request.getTableName(), null, row);
				}
				msg.obj = new DbResult(null, (byte) 0, callback, request.getRequestCode());
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				msg.obj = new DbResult(null, (byte) 1, callback, request.getRequestCode());
			} catch (Exception e) {
				e.printStackTrace();
				msg.obj = new DbResult(null, (byte) 1, callback, request.getRequestCode());
			} finally {
				if (db != null) {
					if (db.inTransaction()) {
						db.endTransaction();
					}
					db.close();
				}
				adapter.resultHandler.sendMessage(msg);
			}
		}

		@Override
		public void run() {
			// If the adapter has been collected the task returns without posting, and its callback
			// never fires.
			AsyncDatabaseAdapter adapter = adapterRef.get();
			if (adapter == null) {
				return;
			}
			// An opType outside 0 to 11 does nothing and posts no message.
			switch (opType) {
			case 0:
				queryRows(adapter);
				break;
			case 1:
				insertRow(adapter);
				break;
			case 2:
				updateRow(adapter);
				break;
			case 3:
				replaceAll(adapter);
				break;
			case 4:
				deleteRows(adapter);
				break;
			case 5:
				updateOrInsert(adapter);
				break;
			case 6:
				insertAll(adapter);
				break;
			case 7:
				updateSessions(adapter);
				break;
			case 8:
				execRawSqlSync(adapter);
				break;
			case 9:
				execRawSql(adapter);
				break;
			case 10:
				countRows(adapter);
				break;
			case 11:
				syncUserInfo(adapter);
				break;
			}
		}
	}

	/**
	 * Created during field initialization, so the adapter must be constructed on a thread with a
	 * Looper.
	 */
	private final Handler resultHandler = new ResultHandler();

	/**
	 * One worker thread, so tasks never overlap and each sees the database as left by the one
	 * submitted before it.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(1, new NamedThreadFactory("BKDBAdapter"));

	/**
	 * Replaced whenever getInstance is given a different application context; older instances keep
	 * their own executor and handler.
	 */
	private static AsyncDatabaseAdapter shared;

	public AsyncDatabaseAdapter(Context context, String name, int version, String[] tables) {
		super(context, name, version, tables);
	}

	/**
	 * The adapter every SDK database job shares, one per application. The first call must come
	 * from a thread with a Looper (the main thread), where the callbacks then run.
	 */
	public static synchronized AsyncDatabaseAdapter getInstance(Context context) {
		// Using the application context means activity contexts passed in do not trigger a new
		// instance and are not retained.
		Context appContext = context.getApplicationContext();
		if (shared == null || shared.context != appContext) {
			shared = new AsyncDatabaseAdapter(appContext, DB_NAME, DB_VERSION, TABLES);
		}
		return shared;
	}

	/** As query below, with no ? placeholders in rawSql. */
	public void query(final String rawSql, final int requestCode, final DatabaseCallback callback) {
		query(rawSql, null, requestCode, callback);
	}

	/**
	 * Blocks the caller until the query has run; when called on the handler's thread the callback
	 * is already queued but runs only after this method returns.
	 */
	public void query(final String rawSql, final String[] args, final int requestCode, final DatabaseCallback callback) {
		DbRequest request = new DbRequest(rawSql, requestCode);
		request.whereArgs = args;
		Future<?> taskFuture = executor.submit(new DbTask((byte) 0, request, callback, this));
		try {
			// Interruption and task failure are only printed, and the method returns either way.
			taskFuture.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the value countRows stores under "count"; null rows from a failed count give 0, and an
	 * empty list would throw.
	 */
	public static long getCount(ArrayList<ContentValues> rows) {
		if (rows == null)
			return 0;
		else {
			return rows.get(0).getAsLong("count");
		}
	}

	/**
	 * Counts every row of tableName and waits for the task to finish before returning.
	 */
	public void count(final String tableName, final int requestCode, final DatabaseCallback callback) {
		DbRequest request = new DbRequest(tableName, new ContentValues(), requestCode);
		Future<?> taskFuture = executor.submit(new DbTask((byte) 10, request, callback, this));
		try {
			taskFuture.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts one row and waits for the task; a constraint violation is reported through status 1.
	 */
	public void insert(final String tableName, final ContentValues values, final int requestCode, final DatabaseCallback callback) {
		DbRequest request = new DbRequest(tableName, values, requestCode);
		Future<?> taskFuture = executor.submit(new DbTask((byte) 1, request, callback, this));
		try {
			taskFuture.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts the rows matching whereClause, which must contain no "?" placeholders, and waits for
	 * the result.
	 */
	public void count(final String tableName, final String whereClause, final int requestCode, final DatabaseCallback callback) {
		DbRequest request = new DbRequest(tableName, whereClause, new ContentValues(), requestCode);
		Future<?> taskFuture = executor.submit(new DbTask((byte) 10, request, callback, this));
		try {
			taskFuture.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Waits for the merge to finish; the callback's rows are the merge result described on the
	 * task method.
	 */
	public void syncUserInfo(final String tableName, final ArrayList<ContentValues> rows, final int requestCode, final DatabaseCallback callback) {
		DbRequest request = new DbRequest(tableName, rows, requestCode);
		Future<?> taskFuture = executor.submit(new DbTask((byte) 11, request, callback, this));
		try {
			taskFuture.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With replaceOnConflict true, a conflicting stored row is replaced rather than the insert
	 * failing.
	 */
	public void insert(final String tableName, final ContentValues values, final int requestCode, final DatabaseCallback callback, final boolean replaceOnConflict) {
		DbRequest request = new DbRequest(tableName, values, requestCode);
		request.setReplaceOnConflict(replaceOnConflict);
		Future<?> taskFuture = executor.submit(new DbTask((byte) 1, request, callback, this));
		try {
			taskFuture.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns at once despite the name; ordering with other calls comes only from the single
	 * worker thread.
	 */
	public void execSqlSynchronized(final String rawSql, final int requestCode, final DatabaseCallback callback) {
		DbRequest request = new DbRequest(rawSql, requestCode);
		executor.submit(new DbTask((byte) 8, request, callback, this));
	}

	/**
	 * Returns at once; the writes happen later in submission order.
	 */
	public void updateOrInsert(final String tableName, final ArrayList<ContentValues> rows, final int requestCode, final DatabaseCallback callback) {
		DbRequest request = new DbRequest(tableName, rows, requestCode);
		executor.submit(new DbTask((byte) 5, request, callback, this));
	}

	/**
	 * Returns at once; all rows are written in one transaction on the worker.
	 */
	public void insertAll(final String tableName, final ArrayList<ContentValues> rows, final int requestCode, final DatabaseCallback callback) {
		DbRequest request = new DbRequest(tableName, rows, requestCode);
		executor.submit(new DbTask((byte) 6, request, callback, this));
	}

	/** As update below, with no ? placeholders in whereClause. */
	public void update(final String tableName, final String whereClause, final ContentValues values, final int requestCode, final DatabaseCallback callback) {
		update(tableName, whereClause, null, values, requestCode, callback);
	}

	/**
	 * Waits until the update has run; status 1 means no row matched or the update threw.
	 */
	public void update(final String tableName, final String whereClause, final String[] whereArgs, final ContentValues values, final int requestCode, final DatabaseCallback callback) {
		DbRequest request = new DbRequest(tableName, whereClause, values, requestCode);
		request.whereArgs = whereArgs;
		Future<?> taskFuture = executor.submit(new DbTask((byte) 2, request, callback, this));
		try {
			taskFuture.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns at once; a null whereClause deletes every row of the table.
	 */
	public void delete(final String tableName, final String whereClause, final int requestCode, final DatabaseCallback callback) {
		DbRequest request = new DbRequest(tableName, whereClause, requestCode);
		executor.submit(new DbTask((byte) 4, request, callback, this));
	}

	/**
	 * Returns at once and runs one SQL statement in a transaction; same behaviour as
	 * execSqlSynchronized apart from the message code.
	 */
	public void execSql(final String rawSql, final int requestCode, final DatabaseCallback callback) {
		DbRequest request = new DbRequest(rawSql, requestCode);
		executor.submit(new DbTask((byte) 9, request, callback, this));
	}
}
