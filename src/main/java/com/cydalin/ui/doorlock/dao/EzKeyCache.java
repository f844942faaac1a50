/*
 * Saves, looks up and deletes key records for a pair of user id and device id, through one DAO
 * held in a static field and shared by every call. findKey returns the key string of the single
 * matching record, or null when none matches, and deleteByDevice removes all records for that
 * pair.
 */
package com.cydalin.ui.doorlock.dao;

import com.cydalin.spotmau.db.DatabaseManager;
import com.cydalin.spotmau.db.bean.EZKey;
import com.cydalin.spotmau.db.bean.EZKeyDao;

public class EzKeyCache {

    private static EZKeyDao dao = DatabaseManager.getInstance().getKeyDao();

    public static void save(EZKey key) {
        dao.insert(key);
    }

    public static String findKey(int uid, String devId) {
        EZKey key = dao.queryBuilder()
                .where(EZKeyDao.Properties.UserId.eq(uid),
                        EZKeyDao.Properties.DeviceId.eq(devId))
                .unique();
        return key == null ? null : key.getKey();
    }

    public static void deleteByDevice(int uid, String devId) {
        dao.queryBuilder()
                .where(EZKeyDao.Properties.UserId.eq(uid),
                EZKeyDao.Properties.DeviceId.eq(devId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
}
