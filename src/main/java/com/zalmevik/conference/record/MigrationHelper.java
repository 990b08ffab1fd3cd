/*
 * Called during a schema upgrade with the DAO classes whose rows must survive; the listener's drop
 * and create methods do the rebuild. All copies are made before anything is dropped, and rows come
 * back by column name. Columns added by the new schema get their default or NULL, and columns it
 * removed are lost.
 */
package com.zalmevik.conference.record;

import android.database.Cursor;
import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Schema upgrade that keeps the rows: each table is copied to a temporary table, all tables are
 * dropped and created again, and the columns the old and the new table share are copied back.
 */
public final class MigrationHelper {

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    private static final String TEMP_SUFFIX = "_TEMP";

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> saved = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            // DaoConfig supplies the table name the DAO maps to.
            String table = new DaoConfig(db, daoClass).tablename;
            // A table absent from the old database is not copied and ends up empty after the
            // rebuild.
            if (tableExists(db, table)) {
                // An existing table with the temporary name would make the CREATE below fail, so
                // it is dropped first.
                db.execSQL("DROP TABLE IF EXISTS \"" + table + TEMP_SUFFIX + "\"");
                // CREATE ... AS SELECT copies the column names and rows but not keys or
                // constraints.
                db.execSQL("CREATE TEMPORARY TABLE \"" + table + TEMP_SUFFIX
                        + "\" AS SELECT * FROM \"" + table + "\"");
                saved.add(table);
            }
        }
        listener.onDropAllTables(db, true);
        listener.onCreateAllTables(db, false);
        for (String table : saved) {
            String temp = table + TEMP_SUFFIX;
            // A new ArrayList is needed because Arrays.asList is fixed-size and retainAll would
            // throw on removal. For example, new columns A,B,C and old columns A,B,D leave A,B to
            // copy.
            List<String> common = new ArrayList<>(columns(db, table));
            common.retainAll(columns(db, temp));
            // With no shared columns nothing is inserted, but the copy is still dropped.
            if (!common.isEmpty()) {
                String cols = "\"" + TextUtils.join("\",\"", common) + "\"";
                db.execSQL("INSERT INTO \"" + table + "\" (" + cols + ") SELECT " + cols
                        + " FROM \"" + temp + "\"");
            }
            db.execSQL("DROP TABLE \"" + temp + "\"");
        }
    }

    private static boolean tableExists(Database db, String table) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{table});
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    private static List<String> columns(Database db, String table) {
        // A zero-row query is enough to read the column names from the cursor.
        Cursor c = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null);
        try {
            return Arrays.asList(c.getColumnNames());
        } finally {
            c.close();
        }
    }
}
