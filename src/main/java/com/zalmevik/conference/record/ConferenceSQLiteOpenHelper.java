/*
 * Opens the meeting history database through greenDAO's DevOpenHelper and overrides its upgrade
 * step, so that a schema version change goes through MigrationHelper.
 */
package com.zalmevik.conference.record;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;

public class ConferenceSQLiteOpenHelper extends DaoMaster.DevOpenHelper {

    public ConferenceSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // MeetingRecordDao is the only table class passed in; the two callbacks give
        // MigrationHelper DaoMaster's drop-all and create-all steps.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, MeetingRecordDao.class);
    }
}
