package com.cydalin.ui.doorlock.dao;

import com.cydalin.spotmau.db.DatabaseManager;
import com.cydalin.spotmau.db.bean.TempPwd;
import com.cydalin.spotmau.db.bean.TempPwdDao;

import java.util.List;

public class TempPwdCache {

    private static TempPwdDao dao = DatabaseManager.getInstance().getTempPwdDao();

    public static long countPwds(int uid, String devId) {
        return dao.queryBuilder()
                .where(TempPwdDao.Properties.UserId.eq(uid),
                        TempPwdDao.Properties.DeviceId.eq(devId))
                .count();
    }

    /**
     * pwdId is compared with the Pwd property, so the entry to delete is chosen by its stored
     * password value.
     */
    public static void deletePwd(int uid, String devId, String pwdId) {
        dao.queryBuilder()
                .where(TempPwdDao.Properties.UserId.eq(uid),
                        TempPwdDao.Properties.DeviceId.eq(devId),
                        TempPwdDao.Properties.Pwd.eq(pwdId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public static void deleteAll(int uid, String devId) {
        dao.queryBuilder()
                .where(TempPwdDao.Properties.UserId.eq(uid),
                        TempPwdDao.Properties.DeviceId.eq(devId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public static void saveAll(List<TempPwd> tempPwds) {
        dao.insertInTx(tempPwds);
    }

    public static String findPwd(int uid, String devId) {
        TempPwd tempPwd = dao.queryBuilder()
                .where(TempPwdDao.Properties.UserId.eq(uid),
                        TempPwdDao.Properties.DeviceId.eq(devId))
                .orderAsc(TempPwdDao.Properties.I)
                .limit(1)
                .unique();
        return tempPwd != null ? tempPwd.getPwd() : null;
    }
}
