/*
 * Opens the app's greenDAO SQLite database and hands out DAOs from a single session. init must run
 * before any getter, because every getter reads the session that init creates and throws
 * NullPointerException until then. OpenHelper leaves table creation to the generated schema code
 * and, on a schema version upgrade, drops the listed tables.
 */
package com.cydalin.spotmau.db;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cydalin.spotmau.db.bean.DaoMaster;
import com.cydalin.spotmau.db.bean.DaoSession;
import com.cydalin.spotmau.db.bean.EFamilyDevLogDao;
import com.cydalin.spotmau.db.bean.EZDeviceDao;
import com.cydalin.spotmau.db.bean.EZFeedbackReplyInfoDao;
import com.cydalin.spotmau.db.bean.EZKeyDao;
import com.cydalin.spotmau.db.bean.EZRecordInfoDao;
import com.cydalin.spotmau.db.bean.EZUserDao;
import com.cydalin.spotmau.db.bean.EzSMessageContactDao;
import com.cydalin.spotmau.db.bean.EzSMessageDao;
import com.cydalin.spotmau.db.bean.PopupAdvertiseMessageDao;
import com.cydalin.spotmau.db.bean.TempPwdDao;

import org.greenrobot.greendao.database.Database;

public class DatabaseManager {


    private DaoMaster daoMaster;
    private DaoSession daoSession;

    public static DatabaseManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final DatabaseManager INSTANCE = new DatabaseManager();
    }

    private DatabaseManager() {
    }

    public void init(Application context) {
        // The file name "ez-db" and the writable open mean a failing open surfaces here; calling
        // init again replaces both the master and the session.
        OpenHelper helper = new OpenHelper(context, "ez-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public EZUserDao getUserDao() {
        return daoSession.getEZUserDao();
    }

    public EZFeedbackReplyInfoDao getFeedbackReplyInfoDao() {
        return daoSession.getEZFeedbackReplyInfoDao();
    }

    public EZDeviceDao getDeviceDao() {
        return daoSession.getEZDeviceDao();
    }

    public EzSMessageDao getMessageDao() {
        return daoSession.getEzSMessageDao();
    }

    public EzSMessageContactDao getMessageContactDao() {
        return daoSession.getEzSMessageContactDao();
    }

    public PopupAdvertiseMessageDao getPopupMessageDao() {
        return daoSession.getPopupAdvertiseMessageDao();
    }

    public TempPwdDao getTempPwdDao() {
        return daoSession.getTempPwdDao();
    }

    public EZKeyDao getKeyDao() {
        return daoSession.getEZKeyDao();
    }

    /**
     * Adds only an upgrade policy to greenDAO's DaoOpenHelper; creation stays with the generated
     * code.
     */
    public static class OpenHelper extends DaoMaster.DaoOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onCreate(Database db) {
            // Delegates to DaoOpenHelper, which creates the generated tables.
            super.onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // An upgrade drops every listed table, so stored users, devices, messages, keys and
            // the other listed data are lost.
            DatabaseTables.dropAllTables(db, EZUserDao.class, EZDeviceDao.class, EZFeedbackReplyInfoDao.class
                    , EFamilyDevLogDao.class, EZRecordInfoDao.class, EzSMessageDao.class, EzSMessageContactDao.class,
                    PopupAdvertiseMessageDao.class, TempPwdDao.class, EZKeyDao.class);
        }

    }
}
