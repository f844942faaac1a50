/*
 * Ties the app's greenDAO schema together. The constructor registers ten DAO classes, whose
 * configs every new DaoSession shares. createAllTables runs the matching static createTable of
 * each DAO, and DaoOpenHelper calls it when the database file is first created. A DAO added to the
 * schema has to appear in both lists, or it gets either no table or no session config.
 */
package com.cydalin.spotmau.db.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the app's database schema: knows every DAO, creates and drops their tables and opens
 * sessions on one database.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed both to the base master and to DaoOpenHelper, so both agree on the schema version.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates the tables of every DAO. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        EZFeedbackReplyInfoDao.createTable(db, ifNotExists);
        PopupAdvertiseMessageDao.createTable(db, ifNotExists);
        EZDeviceDao.createTable(db, ifNotExists);
        EZRecordInfoDao.createTable(db, ifNotExists);
        TempPwdDao.createTable(db, ifNotExists);
        EZUserDao.createTable(db, ifNotExists);
        EFamilyDevLogDao.createTable(db, ifNotExists);
        EzSMessageDao.createTable(db, ifNotExists);
        EzSMessageContactDao.createTable(db, ifNotExists);
        EZKeyDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(EZFeedbackReplyInfoDao.class);
        registerDaoClass(PopupAdvertiseMessageDao.class);
        registerDaoClass(EZDeviceDao.class);
        registerDaoClass(EZRecordInfoDao.class);
        registerDaoClass(TempPwdDao.class);
        registerDaoClass(EZUserDao.class);
        registerDaoClass(EFamilyDevLogDao.class);
        registerDaoClass(EzSMessageDao.class);
        registerDaoClass(EzSMessageContactDao.class);
        registerDaoClass(EZKeyDao.class);
    }

    @Override
    public DaoSession newSession() {
        // A Session identity scope gives each session its own entity cache, so the same row loads
        // as the same object within that session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the cache scope, for example None to turn entity caching off.
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Opens the database at SCHEMA_VERSION and creates all tables when it is new.
     */
    public static class DaoOpenHelper extends DatabaseOpenHelper {

        public DaoOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // A fresh database has no tables, so the plain CREATE TABLE form is used.
            createAllTables(db, false);
        }
    }
}
