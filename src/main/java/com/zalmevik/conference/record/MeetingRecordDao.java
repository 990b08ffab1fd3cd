/*
 * Maps MeetingRecord objects to the MEETING_RECORD SQLite table for greenDAO. It creates and drops
 * the table, binds an entity's fields to insert and update statements, and rebuilds entities from
 * cursor rows. The Properties ordinals fix each column's position: the cursor reads use offset
 * plus ordinal, and the bind calls use ordinal plus one. After an insert, the generated row id is
 * written back into the entity, so the same object can later be updated or deleted by key.
 */
package com.zalmevik.conference.record;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class MeetingRecordDao extends AbstractDao<MeetingRecord, Long> {

    public static final String TABLENAME = "MEETING_RECORD";

    /**
     * Properties of entity MeetingRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Cursor column k and bind index k+1 belong to the property with ordinal k, so changing an
         * ordinal means changing createTable, both bindValues methods and both readEntity methods.
         */
        public final static Property RecordId = new Property(0, Long.class, "recordId", true, "_id");
        public final static Property CustomerId = new Property(1, String.class, "customerId", false, "CUSTOMER_ID");
        public final static Property MeetingId = new Property(2, Long.class, "meetingId", false, "MEETING_ID");
        public final static Property CallerId = new Property(3, Long.class, "callerId", false, "CALLER_ID");
        public final static Property CallerNickname = new Property(4, String.class, "callerNickname", false, "CALLER_NICKNAME");
        public final static Property Date = new Property(5, java.util.Date.class, "date", false, "DATE");
        public final static Property MeetingTheme = new Property(6, String.class, "meetingTheme", false, "MEETING_THEME");
    }


    public MeetingRecordDao(DaoConfig config) {
        super(config);
    }
    
    public MeetingRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the table and index statements do nothing when those objects
        // already exist.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CUSTOMER_ID, MEETING_ID and DATE are NOT NULL. Because _id is an INTEGER PRIMARY KEY,
        // inserting it as NULL makes SQLite assign a row id.
        db.execSQL("CREATE TABLE " + constraint + "\"MEETING_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: recordId
                "\"CUSTOMER_ID\" TEXT NOT NULL ," + // 1: customerId
                "\"MEETING_ID\" INTEGER NOT NULL ," + // 2: meetingId
                "\"CALLER_ID\" INTEGER," + // 3: callerId
                "\"CALLER_NICKNAME\" TEXT," + // 4: callerNickname
                "\"DATE\" INTEGER NOT NULL ," + // 5: date
                "\"MEETING_THEME\" TEXT);"); // 6: meetingTheme
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_MEETING_RECORD_DATE_DESC ON \"MEETING_RECORD\"" +
                " (\"DATE\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEETING_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MeetingRecord entity) {
        // Clearing first matters because nullable fields are skipped when null, and a binding left
        // over from the previous entity would otherwise be written in their place.
        stmt.clearBindings();
 
        Long recordId = entity.getRecordId();
        // Leaving the key unbound inserts NULL, so SQLite picks the row id.
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }
        stmt.bindString(2, entity.getCustomerId());
        // getMeetingId is unboxed, so null throws NullPointerException.
        stmt.bindLong(3, entity.getMeetingId());
 
        Long callerId = entity.getCallerId();
        if (callerId != null) {
            stmt.bindLong(4, callerId);
        }
 
        String callerNickname = entity.getCallerNickname();
        if (callerNickname != null) {
            stmt.bindString(5, callerNickname);
        }
        // The date is written as epoch milliseconds; a null date throws here.
        stmt.bindLong(6, entity.getDate().getTime());

        String meetingTheme = entity.getMeetingTheme();
        if(meetingTheme != null){
            stmt.bindString(7, meetingTheme);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MeetingRecord entity) {
        stmt.clearBindings();
 
        Long recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }
        stmt.bindString(2, entity.getCustomerId());
        stmt.bindLong(3, entity.getMeetingId());
 
        Long callerId = entity.getCallerId();
        if (callerId != null) {
            stmt.bindLong(4, callerId);
        }
 
        String callerNickname = entity.getCallerNickname();
        if (callerNickname != null) {
            stmt.bindString(5, callerNickname);
        }
        stmt.bindLong(6, entity.getDate().getTime());

        String meetingTheme = entity.getMeetingTheme();
        if(meetingTheme != null){
            stmt.bindString(7, meetingTheme);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is the index of this entity's first column, which is 0 for a plain query on this
        // table.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MeetingRecord readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull, while NOT NULL ones are read directly. With
        // offset 0, a value of 1000 in column 5 becomes a Date 1000 ms after the epoch.
        MeetingRecord entity = new MeetingRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // recordId
            cursor.getString(offset + 1), // customerId
            cursor.getLong(offset + 2), // meetingId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // callerId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // callerNickname
            new java.util.Date(cursor.getLong(offset + 5)), // date
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // meetingTheme
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MeetingRecord entity, int offset) {
        // Fills an existing object in place instead of allocating a new one.
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCustomerId(cursor.getString(offset + 1));
        entity.setMeetingId(cursor.getLong(offset + 2));
        entity.setCallerId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setCallerNickname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDate(new java.util.Date(cursor.getLong(offset + 5)));
        entity.setMeetingTheme(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MeetingRecord entity, long rowId) {
        // Stores the row id from the insert on the entity and returns it as the key.
        entity.setRecordId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MeetingRecord entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(MeetingRecord entity) {
        // Unlike getKey, a null entity throws NullPointerException here.
        return entity.getRecordId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
