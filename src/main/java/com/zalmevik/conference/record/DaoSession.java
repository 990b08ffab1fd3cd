/*
 * Holds one greenDAO session whose single DAO reads and writes MeetingRecord rows, with its own
 * identity cache built from the shared configuration map.
 */
package com.zalmevik.conference.record;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {
    private final DaoConfig meetingRecordDaoConfig;

    private final MeetingRecordDao meetingRecordDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so this session's identity scope belongs to it alone and is not
        // shared with other sessions made from the same map. A map without a MeetingRecordDao
        // entry throws NullPointerException here.
        meetingRecordDaoConfig = daoConfigMap.get(MeetingRecordDao.class).clone();
        meetingRecordDaoConfig.initIdentityScope(type);

        meetingRecordDao = new MeetingRecordDao(meetingRecordDaoConfig, this);

        registerDao(MeetingRecord.class, meetingRecordDao);
    }

    /**
     * Empties the identity cache, so later reads build fresh MeetingRecord objects from the
     * database.
     */
    public void clear() {
        meetingRecordDaoConfig.clearIdentityScope();
    }

    public MeetingRecordDao getMeetingRecordDao() {
        return meetingRecordDao;
    }

}
