/*
 * Stores log, crash and report entries in one SQLite table whose rows hold an autoincrement id, a
 * numeric type, a timestamp and a JSON text body. Writes go through insert, which can drop a row
 * when an identical text of the same type was stored less than an hour away. Reads select by type,
 * order by timestamp and cap the row count, then parse each text as JSON and add fields before
 * handing it back. deleteByIds removes rows by the ids those reads return. Any schema version
 * change, up or down, drops the table and recreates it empty, so stored entries are lost.
 */
package com.galnotra.sdk.logger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.LLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

class LogSQLiteHelper extends SQLiteOpenHelper {

    private static final String TAG = "LogSQLiteHelper";
    /**
     * Codes stored in the type column; the wrappers below use 0, 1 and 2, while the others can be
     * passed to insert and queryLLHReportByType directly.
     */
    static final int LOG_TYPE_LOG = 0;
    static final int LOG_TYPE_CRASH = 1;
    static final int LOG_TYPE_REPORT = 2;
    public static final int LOG_TYPE_REPORT_INIT = 3;
    public static final int LOG_TYPE_REPORT_GET_VERSION = 4;
    public static final int LOG_TYPE_REPORT_BEGIN_LOGIN = 5;
    public static final int LOG_TYPE_REPORT_END_LOGIN = 6;
    public static final int LOG_TYPE_REPORT_DOWNLOAD = 7;
    public static final int LOG_TYPE_REPORT_PRE_PAY = 8;
    public static final int LOG_TYPE_REPORT_PAY_FAILED = 9;
    public static final int LOG_TYPE_REPORT_ERROR_LOG = 10;
    public static final int LOG_TYPE_REPORT_PAY_SUCESS = 11;
    private static final String SEQ_TYPE_ASC = "ASC";
    private static final String SEQ_TYPE_DESC = "DESC";

    private static final String TABLE_LOG = "log";
    private static final String COLUMN_LOG_ID = "id";
    private static final String COLUMN_LOG_TYPE = "type";
    private static final String COLUMN_LOG_TEXT = "text";
    private static final String COLUMN_LOG_TIMESTAMP = "timestamp";

    /**
     * Column order is id, type, timestamp, text, matching the arguments formatted in onCreate.
     */
    private static final String SQL_CREATE_LOG_TABLE = "CREATE TABLE IF NOT EXISTS %s(%s INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER,%s INTEGER,%s TEXT)";
    private static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS %s";
    /**
     * Only the type value is bound as a parameter; the sort direction and the row limit are
     * substituted into the SQL text by String.format.
     */
    private static final String SQL_QUERY_LOG_BY_TYPE = "SELECT %s,%s,%s FROM %s WHERE %s = ? ORDER BY %s %s LIMIT %s";
    private static final String SQL_QUERY_LOG = "SELECT %s,%s,%s,%s FROM %s WHERE %s = ? OR %s = ? ORDER BY %s DESC LIMIT %s";
    private static final String SQL_QUERY_COUNT = "SELECT COUNT(*) FROM %s";
    private static final String SQL_QUERY_COUNT_BY_TYPE = "SELECT COUNT(*) FROM %s WHERE %s = ?";
    /**
     * Matches rows on both type and exact text, so the gap check applies only to repeats of the
     * same entry.
     */
    private static final String SQL_QUERY_LAST_REPORT = "SELECT %s FROM %s WHERE %s = ? and %s = ? ORDER BY %s DESC LIMIT %s";
    private static final String SQL_DELETE = "%s = ?";

    /**
     * 1000 * 60 * 60 = 3,600,000 ms, one hour.
     */
    private static final long MIN_REPORT_GAP = 1000 * 60 * 60;

    public LogSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(String.format(SQL_CREATE_LOG_TABLE, TABLE_LOG, COLUMN_LOG_ID, COLUMN_LOG_TYPE, COLUMN_LOG_TIMESTAMP, COLUMN_LOG_TEXT));
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade is handled like an upgrade: the table is dropped with all its rows and
        // rebuilt.
        db.execSQL(String.format(SQL_DROP_TABLE, TABLE_LOG));
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(String.format(SQL_DROP_TABLE, TABLE_LOG));
        onCreate(db);
    }

    /**
     * Shared reader for the single-type queries; returns at most count items of the given type
     * ordered by timestamp in the seq direction.
     */
    private List<LogItem> queryByType(int type, int count, String seq) {
        List<LogItem> result = new ArrayList<>();

        if (count <= 0) {
            return result;
        }

        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();

            // If write-ahead logging can't be turned on, the query is skipped and an empty list
            // comes back.
            if (!db.enableWriteAheadLogging()) {
                return result;
            }

            cursor = db.rawQuery(String.format(SQL_QUERY_LOG_BY_TYPE, COLUMN_LOG_ID, COLUMN_LOG_TIMESTAMP, COLUMN_LOG_TEXT, TABLE_LOG, COLUMN_LOG_TYPE, COLUMN_LOG_TIMESTAMP, seq, count + ""),
                    new String[]{type + ""});

            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                long timestamp = cursor.getLong(1);
                String text = cursor.getString(2);
                // Each text must parse as a JSON object; a row that fails throws, the loop stops,
                // and the items already added are still returned.
                JSONObject jsonObject = new JSONObject(text);
                // The stored timestamp is copied into the JSON as the string field "ts".
                jsonObject.put("ts", timestamp + "");
                result.add(new LogItem(id, type, timestamp, jsonObject.toString()));
            }


        } catch (Exception e) {
            LLog.w(TAG, "warning:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 查询日志
     * - 按timestamp
     * - 升序
     *
     * @param count if count <= 0 return nothing
     * @return logs
     */
    public List<LogItem> queryLogs(int count) {
        return queryByType(LOG_TYPE_LOG, count, SEQ_TYPE_ASC);
    }

    /**
     * 查询崩溃日志
     * - 按timestamp
     * - 升序
     *
     * @param count if count <= 0 return nothing
     * @return crashes
     */
    public List<LogItem> queryCrashes(int count) {
        return queryByType(LOG_TYPE_CRASH, count, SEQ_TYPE_ASC);
    }

    /**
     * 查询上报日志
     * - 按timestamp
     * - 升序
     *
     * @param count if count <= 0 return nothing
     * @return reports
     */
    public List<LogItem> queryReports(int count) {
        return queryByType(LOG_TYPE_REPORT, count, SEQ_TYPE_ASC);
    }

    /**
     * 查询最后上报的日志
     * - 按timestamp
     * - 降序
     *
     * @param count if count <= 0 return nothing
     * @return reports
     */
    public List<LogItem> queryReportsDesc(int count) {
        return queryByType(LOG_TYPE_REPORT, count, SEQ_TYPE_DESC);
    }

    /**
     * 查询日志/崩溃
     * - 按timestamp
     * - 降序
     *
     * @param count if count <= 0 return nothing
     * @return logs/crashes
     */
    public List<LogItem> queryLogsOrCrashes(int count) {
        List<LogItem> result = new ArrayList<>();

        if (count <= 0) {
            return result;
        }

        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();

            // Both log and crash rows are returned together, newest first, up to count rows.
            cursor = db.rawQuery(String.format(SQL_QUERY_LOG, COLUMN_LOG_ID, COLUMN_LOG_TYPE, COLUMN_LOG_TIMESTAMP, COLUMN_LOG_TEXT, TABLE_LOG, COLUMN_LOG_TYPE, COLUMN_LOG_TYPE, COLUMN_LOG_TIMESTAMP, count + ""), new String[]{LOG_TYPE_LOG + "", LOG_TYPE_CRASH + ""});

            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // The type is read per row here because the result mixes two types.
                int type = cursor.getInt(1);
                long timestamp = cursor.getLong(2);
                String text = cursor.getString(3);
                JSONObject jsonObject = new JSONObject(text);
                jsonObject.put("ts", timestamp + "");
                result.add(new LogItem(id, type, timestamp, jsonObject.toString()));
            }

        } catch (Exception e) {
            LLog.w(TAG, "warning:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Returns false for empty text, for a repeat suppressed by the gap check, or when SQLite
     * reports the insert failed.
     */
    public boolean insert(long timestamp, String text, int type, boolean checkGap) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        if (checkGap) {
            // Stays 0 when no earlier matching row exists, so any timestamp at least an hour past
            // zero passes the check.
            long lastTimestamp = 0;

            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = null;

            try {
                cursor = db.rawQuery(String.format(SQL_QUERY_LAST_REPORT, COLUMN_LOG_TIMESTAMP, TABLE_LOG, COLUMN_LOG_TYPE, COLUMN_LOG_TEXT, COLUMN_LOG_TIMESTAMP, "1"), new String[]{type + "", text});

                if (cursor.moveToNext()) {
                    lastTimestamp = cursor.getLong(0);
                }
            } catch (Exception e) {
                LLog.w(TAG, "warning:", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Example: last stored at 7,000,000 and new at 10,000,000 gives a gap of 3,000,000 <
            // 3,600,000, so the row is rejected; the absolute value also rejects a timestamp up to
            // an hour before the last one.
            if (Math.abs(timestamp - lastTimestamp) < MIN_REPORT_GAP) {
                return false;
            }
        }

        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_LOG_TYPE, type);
        cv.put(COLUMN_LOG_TIMESTAMP, timestamp);
        cv.put(COLUMN_LOG_TEXT, text);

        long rowId = db.insert(TABLE_LOG, null, cv);
        // SQLiteDatabase.insert returns -1 on failure, otherwise the new row id.
        return rowId != -1;
    }

    /**
     * 插入日志
     *
     * @return false on failure, true on success
     */
    public boolean insertLog(long timestamp, String text) {
        // All three wrappers pass checkGap true, so the same text of the same type is stored at
        // most once per hour.
        return insert(timestamp, text, LOG_TYPE_LOG, true);
    }

    /**
     * 插入崩溃
     *
     * @return false on failure, true on success
     */
    public boolean insertCrash(long timestamp, String text) {
        return insert(timestamp, text, LOG_TYPE_CRASH, true);
    }

    /**
     * 插入上报
     *
     * @return false on failure, true on success
     */
    public boolean insertReport(long timestamp, String text) {
        return insert(timestamp, text, LOG_TYPE_REPORT, true);
    }

    public boolean deleteByIds(Set<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return false;
        }

        SQLiteDatabase db = getReadableDatabase();

        try {
            // All deletes run in one transaction so they commit together or not at all.
            db.beginTransaction();
            for (Long id : ids) {
                db.delete(TABLE_LOG, String.format(SQL_DELETE, COLUMN_LOG_ID), new String[]{id + ""});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LLog.w(TAG, "warning:", e);
            // On failure the finally block ends the transaction without it being marked
            // successful, rolling back every delete in the set.
            return false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                LLog.w(TAG, "warning:", e);
            }

        }

        // True means the transaction committed, not that any id matched a row.
        return true;
    }

    /**
     * Returns each row of the given type, oldest first, as a flat string map of its JSON fields
     * plus the row id.
     */
    public List<Map<String, String>> queryLLHReportByType(int type, int count) {
        List<Map<String, String>> result = new ArrayList<>();

        if (count <= 0) {
            return result;
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();

            cursor = db.rawQuery(String.format(SQL_QUERY_LOG_BY_TYPE, COLUMN_LOG_ID, COLUMN_LOG_TIMESTAMP, COLUMN_LOG_TEXT, TABLE_LOG, COLUMN_LOG_TYPE, COLUMN_LOG_TIMESTAMP, SEQ_TYPE_ASC, count + ""),
                    new String[]{type + ""});

            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // The timestamp column is read but its value is not put into the map, unlike the
                // "ts" field added by queryByType.
                cursor.getLong(1);
                String text = cursor.getString(2);
                Map<String, String> map = new HashMap<>();
                JSONObject jsonObject = new JSONObject(text);
                // "seq_id" carries the row id as a string, the value deleteByIds takes.
                jsonObject.put("seq_id", id + "");
                for(Iterator<String> iter = jsonObject.keys(); iter.hasNext();) {
                    String key = iter.next().toString();
                    // Values become strings via toString, so nested objects or arrays end up as
                    // their JSON text.
                    map.put(key, jsonObject.get(key).toString());
                }
                result.add(map);
            }

        } catch (Exception e) {
            LLog.w(TAG, "warning:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public long queryCount() {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(String.format(SQL_QUERY_COUNT, TABLE_LOG), null);
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }

        } catch (Exception e) {
            LLog.w(TAG, "warning:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // 0 is returned on error as well, which looks the same as an empty table.
        return 0;
    }

    public long queryCountByType(int type) {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(String.format(SQL_QUERY_COUNT_BY_TYPE, TABLE_LOG, COLUMN_LOG_TYPE), new String[]{type + ""});
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }

        } catch (Exception e) {
            LLog.w(TAG, "warning:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }
}
