package com.cydalin.ui.doorlock.dao;

import com.cydalin.spotmau.db.DatabaseManager;
import com.cydalin.spotmau.db.bean.TempPwd;
import com.cydalin.spotmau.db.bean.TempPwdDao;

import java.util.List;

public class TempPwdCache {

    /**
     * Fetched once at class load and shared by all the static methods.
     */
    private static TempPwdDao dao = DatabaseManager.getInstance().getTempPwdDao();

    public static long countPwds(int uid, String devId) {
        return dao.queryBuilder()
                .a(TempPwdDao.Properties.UserId.a(uid),
                        TempPwdDao.Properties.DeviceId.a(devId))
                .f();
    }

    public static void deletePwd(int uid, String devId, String pwdId) {
        dao.queryBuilder()
                .a(TempPwdDao.Properties.UserId.a(uid),
                        TempPwdDao.Properties.DeviceId.a(devId),
                        TempPwdDao.Properties.Pwd.a(pwdId))
                .b()
                .b();
    }

    public static void deleteAll(int uid, String devId) {
        dao.queryBuilder()
                .a(TempPwdDao.Properties.UserId.a(uid),
                        TempPwdDao.Properties.DeviceId.a(devId))
                .b()
                .b();
    }

    public static void saveAll(List<TempPwd> tempPwds) {
        // insertInTx writes the whole list inside one database transaction rather than row by row.
        dao.insertInTx(tempPwds);
    }

    public static String findPwd(int uid, String devId) {
        TempPwd tempPwd = dao.queryBuilder()
                .a(TempPwdDao.Properties.UserId.a(uid),
                        TempPwdDao.Properties.DeviceId.a(devId))
                .a(TempPwdDao.Properties.I)
                .a(1)
                .e();
        // Null when no row matches the user and device, so callers must handle a missing password.
        return tempPwd != null ? tempPwd.getPwd() : null;
    }
}
