/*
 * Keeps one process-wide handle to the encrypted meeting history database and offers the app's
 * queries and changes on its MEETING_RECORD table. Methods built with the query builder go through
 * MeetingRecordDao, and their queries return full entities with the newest DATE first. The raw-SQL
 * methods read the cursor themselves and return MeetingRecord objects with only meetingId, and
 * sometimes meetingTheme, set. sharedInstance must be called before any query. After
 * destroyInstance, an instance obtained earlier still points at the closed database.
 */
package com.zalmevik.conference.record;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;

public class MeetingRecorder {
    /**
     * The database file name handed to the open helper.
     */
    private final String DATABASE_NAME = "meeting_history";
    @NonNull
    private DaoSession daoSession;

    /**
     * Created lazily on the first sharedInstance call, which the engine's thread and the screens may
     * make at once: one of them opens (and on first use creates) the database.
     */
    private static MeetingRecorder meetingRecorder;

    public static synchronized MeetingRecorder sharedInstance(Context context) {
        if (meetingRecorder == null) {
            // Holding the application context keeps the singleton from pinning whichever screen
            // asked for it first.
            meetingRecorder = new MeetingRecorder(context.getApplicationContext());
        }
        return meetingRecorder;
    }

    /**
     * Closes the database and drops the reference. The next sharedInstance opens a new helper and session.
     */
    public static void destroyInstance() {
        if (meetingRecorder != null) {
            // The session's database is closed before the reference is dropped, so the next open
            // starts from a new helper.
            meetingRecorder.daoSession.getDatabase().close();
            meetingRecorder = null;
        }
    }

    private MeetingRecorder(Context context) {
        ConferenceSQLiteOpenHelper openHelper = new ConferenceSQLiteOpenHelper(context, DATABASE_NAME, null);
        // Opening the database writable here runs table creation or upgrade on first use; the
        // fixed string is the encryption password.
        Database db = openHelper.getEncryptedWritableDb("history");
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    /**
     * 添加会议记录
     *
     * @param record
     */
    public void addMeetingRecord(MeetingRecord record) {
        // Fills the record's recordId from the new row. A recordId that is already in use fails
        // with a constraint error.
        daoSession.getMeetingRecordDao().insert(record);
    }

    public void insertOrReplaceByMeetingId(MeetingRecord record) {
        // Removes every row with the same meetingId and then adds the record, so the table ends
        // with one row for that meeting: with three rows for meeting 42, all three go before the
        // insert. Entities already cached for those rows stay attached to the session.
        daoSession.getMeetingRecordDao().queryBuilder()
                .where(MeetingRecordDao.Properties.MeetingId.eq(record.getMeetingId()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        daoSession.getMeetingRecordDao().insert(record);
    }

    /**
     * 删除会议记录
     *
     * @param record
     */
    public void removeMeetingRecord(MeetingRecord record) {
        // The row is matched by recordId, so the record needs one.
        daoSession.getMeetingRecordDao().delete(record);
    }

    /**
     * 修改会议记录
     *
     * @param record
     */
    public void updateMeetingRecord(MeetingRecord record) {
        // Writes every column of the row whose _id equals recordId.
        daoSession.getMeetingRecordDao().update(record);
    }

    /**
     * 批量修改
     *
     * @param records
     */
    public void updateMeetingRecord(List<MeetingRecord> records) {
        // All updates run inside one transaction.
        daoSession.getMeetingRecordDao().updateInTx(records);
    }

    /**
     * 查询会议表
     *
     * @return
     */
    public List<MeetingRecord> getMeetingRecords() {
        return daoSession.getMeetingRecordDao().queryBuilder().orderDesc(MeetingRecordDao.Properties.Date).build().list();
    }

    public List<MeetingRecord> getMeetingRecordsByCustomerId(String customerId) {
        return daoSession.getMeetingRecordDao().queryBuilder()
                .orderDesc(MeetingRecordDao.Properties.Date)
                .where(MeetingRecordDao.Properties.CustomerId.eq(customerId))
                .build().list();
    }

    /**
     * 分页查询会议记录
     *
     * @param page
     * @param size
     * @return
     */
    public List<MeetingRecord> getMeetingRecords(int page, int size) {
        // Pages start at 0: page 2 with size 10 skips 20 rows and returns at most the next 10.
        List<MeetingRecord> meetingRecords = daoSession.getMeetingRecordDao().queryBuilder()
                .orderDesc(MeetingRecordDao.Properties.Date)
                .limit(size).offset(page * size).build().list();
        return meetingRecords;
    }

    /**
     * 查询会议记录（不重复）
     */
    public List<MeetingRecord> getMeetingRecordsDistinct() {
        // Returns up to 15 distinct meeting ids, listed by DATE descending; only meetingId is set
        // on the returned objects.
        String sql = "SELECT DISTINCT "
                + MeetingRecordDao.Properties.MeetingId.columnName
                + " FROM " + MeetingRecordDao.TABLENAME + " ORDER BY "
                + MeetingRecordDao.Properties.Date.columnName + " DESC LIMIT 15;";
        List<MeetingRecord> meetingRecordList = new ArrayList<>();
        // A raw query on the session's database, outside the DAO, so no identity cache is
        // involved.
        Cursor c = daoSession.getDatabase().rawQuery(sql, null);
        try {
            if (c.moveToFirst()) {
                do {
                    MeetingRecord meetingRecord = new MeetingRecord();
                    meetingRecord.setMeetingId(c.getLong(c.getColumnIndex(MeetingRecordDao.Properties.MeetingId.columnName)));
                    meetingRecordList.add(meetingRecord);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return meetingRecordList;
    }

    /**
     * 获取会议记录并且过滤掉meeting_id相同的项
     * distinct只能过滤完全相同的历史记录项
     *
     * @param size 数量
     * @param page 偏移量
     * @return
     */
    public List<MeetingRecord> getMeetingRecordsDistinct(int size, int page) {
        StringBuilder builder = new StringBuilder();
        // For each meetingId, only the row with the smallest _id is kept, and those rows are
        // ordered by DATE: rows (1, meeting 5), (2, meeting 5) and (3, meeting 7) keep _id 1 and
        // 3. page is used directly as the OFFSET row count and is not multiplied by size, so size
        // 10 with page 20 skips 20 rows.
        String sql = builder.append("SELECT ").append(MeetingRecordDao.Properties.MeetingId.columnName).
                append(",").append(MeetingRecordDao.Properties.MeetingTheme.columnName).
                append(" FROM ").append(MeetingRecordDao.TABLENAME).
                append(" WHERE ").append(MeetingRecordDao.Properties.RecordId.columnName).
                append(" IN").append(" (SELECT MIN(").
                append(MeetingRecordDao.Properties.RecordId.columnName).
                append(")").append(" AS ").append(MeetingRecordDao.Properties.RecordId.columnName)
                .append(" FROM ").append(MeetingRecordDao.TABLENAME).append(" GROUP BY ").append(MeetingRecordDao.Properties.MeetingId.columnName).append(")").
                        append(" ORDER BY ").append(MeetingRecordDao.Properties.Date.columnName).append(" DESC LIMIT ").append(size).append(" OFFSET ").append(page).append(";").toString();
        List<MeetingRecord> meetingRecordList = new ArrayList<>();
        Cursor c = daoSession.getDatabase().rawQuery(sql, null);
        try {
            if (c.moveToFirst()) {
                do {
                    MeetingRecord meetingRecord = new MeetingRecord();
                    meetingRecord.setMeetingId(c.getLong(c.getColumnIndex(MeetingRecordDao.Properties.MeetingId.columnName)));
                    // When MEETING_THEME is NULL, the theme stays null.
                    meetingRecord.setMeetingTheme(c.getString(c.getColumnIndex(MeetingRecordDao.Properties.MeetingTheme.columnName)));
                    meetingRecordList.add(meetingRecord);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return meetingRecordList;
    }

    public List<MeetingRecord> selectLikeMeetingRecord(String str) {
        // LIKE compares the meeting id as text, so the digits can match anywhere in the number.
        String sql = "SELECT DISTINCT " + MeetingRecordDao.Properties.MeetingId.columnName
                + " FROM " + MeetingRecordDao.TABLENAME
                + " WHERE " + MeetingRecordDao.Properties.MeetingId.columnName + " LIKE ?" + " ORDER BY "
                + MeetingRecordDao.Properties.Date.columnName + " DESC LIMIT 15;";
        List<MeetingRecord> meetingRecordList = new ArrayList<>();
        // The search text is bound as a parameter and wrapped in wildcards: "12" matches meeting
        // ids 512 and 1203, and a null str becomes "%null%".
        Cursor c = daoSession.getDatabase().rawQuery(sql, new String[]{"%" + str + "%"});
        try {
            if (c.moveToFirst()) {
                do {
                    MeetingRecord meetingRecord = new MeetingRecord();
                    meetingRecord.setMeetingId(c.getLong(c.getColumnIndex(MeetingRecordDao.Properties.MeetingId.columnName)));
                    meetingRecordList.add(meetingRecord);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return meetingRecordList;
    }

    /**
     * 先删除倒数第一条，然后在插入一条
     */
    public void removeAndInsert(MeetingRecord record) {
        // getMeetingRecords sorts by DATE descending, so the last element is the record with the
        // oldest date.
        List<MeetingRecord> meetingRecordList = getMeetingRecords();
        // An empty table makes this get(-1), which throws IndexOutOfBoundsException before
        // anything is inserted.
        MeetingRecord meetingRecord = meetingRecordList.get(meetingRecordList.size() - 1);
        daoSession.getMeetingRecordDao().delete(meetingRecord);
        daoSession.getMeetingRecordDao().insert(record);
    }

    public List<MeetingRecord> getMeetingRecords(String callerId, int page, int size) {
        // Paged like getMeetingRecords(page, size), but limited to rows whose CALLER_ID equals
        // callerId.
        return daoSession.getMeetingRecordDao().queryBuilder()
                .orderDesc(MeetingRecordDao.Properties.Date)
                .where(MeetingRecordDao.Properties.CallerId.eq(callerId))
                .limit(size).offset(page * size)
                .build().list();
    }

    public List<MeetingRecord> getMeetingRecords(String callerId) {
        return daoSession.getMeetingRecordDao().queryBuilder()
                .orderDesc(MeetingRecordDao.Properties.Date)
                .where(MeetingRecordDao.Properties.CallerId.eq(callerId))
                .build().list();
    }

    public void deleteMeetingRecords(String callerId) {
        // Bulk delete by CALLER_ID; cached entities for those rows stay attached to the session.
        daoSession.getMeetingRecordDao().queryBuilder()
                .where(MeetingRecordDao.Properties.CallerId.eq(callerId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void clearMeetingRecords() {
        // Empties the whole table through the DAO.
        daoSession.getMeetingRecordDao().deleteAll();
    }

    public long getCount() {
        // Returns the number of rows in the table.
        return daoSession.getMeetingRecordDao().count();
    }
}
