/*
 * Keeps scan history in a SQLite table of title, type, message, date, image path and URL rows
 * keyed by an autoincrement seq. Every public operation opens the database file, runs one
 * statement or query and closes it again in finally, so the shared database field points to a live
 * connection only during a call. The constructor creates the table and then adds the url column to
 * tables made without it. Failures are printed and swallowed, so callers get 0, an empty list or
 * no effect instead of an exception.
 */
package app.brabeLix.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.brabeLix.ContextUtil;
import app.brabeLix.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistoryDb {

    private SQLiteDatabase database = null;

    private String dbName = "iread_test.db";
    private String tableName = "history";

    public HistoryDb() {
        this.createTable();
        this.addUrlColumn();
    }

    // Checks the table's CREATE statement in sqlite_master for the column name
    private boolean hasColumn(String table, String column) {
        // Requires the database to be opened by the caller; addUrlColumn opens it first.
        boolean found = false;

        Cursor cursor = null;
        try {
            // The LIKE pattern is a substring test on the whole CREATE text, so any column whose
            // name contains the word also counts as present.
            cursor = database.rawQuery(
                    "select * from sqlite_master where name = ? and sql like ?",
                    new String[] {table, "%" + column + "%"});
            if (cursor != null && cursor.moveToFirst()) {
                found = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return found;
    }

    /**
     * Returns the number of rows removed: 1 for an existing seq, or 0 when none matches or the
     * delete throws.
     */
    public int deleteBySeq(long seq) {
        int count = 0;
        this.openDatabase();
        try {
            count = database.delete(tableName, "seq" + " = ?", new String[]{"" + seq});
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            this.closeDatabase();
        }
        return count;
    }

    /**
     * Returns the new row's seq. SQLiteDatabase.insert gives -1 when the row is rejected, and the
     * value stays 0 if an exception is thrown first.
     */
    public long insert(HistoryRecord record) {

        long seq = 0;
        this.openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("title", record.title);
            values.put("tp", record.tp);
            values.put("msg", record.msg);
            values.put("date", record.date);
            values.put("imgPath", record.imagePath);
            values.put("url", record.url);
            seq = database.insert(tableName, null, values);
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            this.closeDatabase();
        }
        return seq;
    }

    public List<HistoryRecord> queryRecords(String tp) {
        this.openDatabase();
        List<HistoryRecord> historyList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // "0010" lists records of every type. Any other value lists only tp "S" rows. Both are
            // ordered newest first by the date text and capped at ContextUtil.historyLimit rows.
            if ("0010".equals(tp)) {
                cursor = database.query(tableName, null, null, null, null, null,
                        " date DESC", " " + ContextUtil.historyLimit);
            }else{
                cursor = database.query(tableName, null, " tp = ? ", new String[]{"S"}, null, null,
                        " date DESC", " " + ContextUtil.historyLimit);
            }
            HistoryRecord record;
            while (cursor.moveToNext()) {
                // The constructor takes title, msg, tp, imgPath, date, url in that order, which is
                // not insert's column order. msg is a TEXT column read as an int, which SQLite
                // converts when the text is numeric.
                record = new HistoryRecord(
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getInt(cursor.getColumnIndex("msg")),
                        cursor.getString(cursor.getColumnIndex("tp")),
                        cursor.getString(cursor.getColumnIndex("imgPath")),
                        cursor.getString(cursor.getColumnIndex("date")),
                        cursor.getString(cursor.getColumnIndex("url"))
                );
                // seq is not a constructor argument, so it is set afterwards for later deleteBySeq
                // calls.
                record.seq = cursor.getLong(cursor.getColumnIndex("seq"));
                historyList.add(record);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            this.closeDatabase();
        }
        return historyList;
    }

    /**
     * Each call opens a new connection and stores it in database, replacing the previous
     * reference.
     */
    public void openDatabase() {
        Context appContext = ContextUtil.getInstance().getApplicationContext();
        database = SQLiteDatabase.openOrCreateDatabase(appContext.getFilesDir().getAbsolutePath()
                + File.pathSeparator + dbName, null);
    }

    /**
     * Does nothing when the connection is null or already closed; if closing throws, the reference
     * is dropped.
     */
    public void closeDatabase() {
        try {
            if (database != null && database.isOpen()) {
                database.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            database = null;
        }
    }

    public void createTable() {
        try {
            this.openDatabase();

            // IF NOT EXISTS leaves an existing table and its old schema untouched, which is why
            // addUrlColumn runs after it.
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " ( "
                    + " seq"    + " INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ",  " + "title"  + " TEXT"
                    + ",  " + "tp"     + " TEXT"
                    + ",  " + "msg"    + " TEXT"
                    + ",  " + "date"   + " TEXT"
                    + ",  " + "imgPath" + " TEXT"
                    + ",  " + "url" + " TEXT"
                    + ") ";
            database.execSQL(sql);

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            this.closeDatabase();
        }
    }

    public void addUrlColumn() {
        try {
            this.openDatabase();
            if (!this.hasColumn(tableName, "url")) {
                String sql = "ALTER TABLE " + tableName + " ADD url TEXT";
                database.execSQL(sql);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            this.closeDatabase();
        }
    }

    /**
     * Removes rows of every type; unlike trimOldRecords, it leaves image files on disk.
     */
    public void deleteAll() {
        this.openDatabase();
        try {
            database.delete(tableName, null, null);
            Logger.log("deleteAll()");
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            this.closeDatabase();
        }
    }

    public void trimOldRecords() {
        this.openDatabase();
        Cursor cursor = null;
        try {
            // Skips the newest (limit - 1) records and removes the ones after them, with their images
            cursor = database.query(tableName, null, " tp = ? ", new String[]{"S"}, null, null,
                    " date DESC", " " + (ContextUtil.historyLimit - 1) + ", " + ContextUtil.historyLimit);
            // With historyLimit 20 the query uses LIMIT 19, 20. It keeps the newest 19 "S" rows and
            // removes at most 20 older ones per call. Rows of other types are never touched.
            while (cursor.moveToNext()) {
                // Each row goes through deleteBySeq, and then the file at its imgPath is deleted.
                // A null imgPath makes new File throw, and the catch below ends the loop there.
                long seq = cursor.getLong(cursor.getColumnIndex("seq"));
                this.deleteBySeq(seq);
                String path = cursor.getString(cursor.getColumnIndex("imgPath"));
                File file = new File(path);
                file.delete();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            this.closeDatabase();
        }
    }
}
