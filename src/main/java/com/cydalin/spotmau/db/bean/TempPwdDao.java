/*
 * Maps TempPwd objects to and from the temp_pwd SQLite table for greenDAO's AbstractDao, which
 * calls these overrides when it inserts, updates and loads rows. Properties gives each field's
 * column ordinal and name, createTable lays the columns out in that order, bindValues fills
 * statement slots 1 to 5, and readEntity reads cursor columns offset+0 to offset+4. All four must
 * keep the same order, or values land in the wrong column. SQLite assigns the id on insert, and
 * updateKeyAfterInsert copies it back.
 */
package com.cydalin.spotmau.db.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "temp_pwd".
 */
public class TempPwdDao extends AbstractDao<TempPwd, Long> {

    public static final String TABLENAME = "temp_pwd";

    /**
     * Properties of entity TempPwd, in column order.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's ordinal, matching the cursor offsets in readEntity;
         * true marks the primary key, which is stored in the column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property I = new Property(1, Integer.class, "i", false, "I");
        public final static Property Pwd = new Property(2, String.class, "pwd", false, "PWD");
        public final static Property UserId = new Property(3, Integer.class, "userId", false, "USER_ID");
        public final static Property DeviceId = new Property(4, String.class, "deviceId", false, "DEVICE_ID");
    }

    public TempPwdDao(DaoConfig config) {
        super(config);
    }

    public TempPwdDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With INTEGER PRIMARY KEY AUTOINCREMENT, SQLite picks a new id when none is bound, and it
        // never hands out the id of a deleted row again.
        db.execSQL("CREATE TABLE " + constraint + "\"temp_pwd\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"I\" INTEGER," + // 1: i
                "\"PWD\" TEXT," + // 2: pwd
                "\"USER_ID\" INTEGER," + // 3: userId
                "\"DEVICE_ID\" TEXT);"); // 4: deviceId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"temp_pwd\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TempPwd entity) {
        // The statement can be reused, so clearing it first matters: a slot skipped below for a
        // null field would otherwise keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving slot 1 unbound when id is null inserts NULL, so SQLite generates the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer i = entity.getI();
        if (i != null) {
            stmt.bindLong(2, i);
        }

        String pwd = entity.getPwd();
        if (pwd != null) {
            stmt.bindString(3, pwd);
        }

        Integer userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(4, userId);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(5, deviceId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TempPwd entity) {
        // Same binding as the DatabaseStatement overload, for a raw Android SQLiteStatement; the
        // two must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer i = entity.getI();
        if (i != null) {
            stmt.bindLong(2, i);
        }

        String pwd = entity.getPwd();
        if (pwd != null) {
            stmt.bindString(3, pwd);
        }

        Integer userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(4, userId);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(5, deviceId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TempPwd readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, because getLong and getInt would read a NULL
        // as 0 and turn a missing value into a real one.
        return new TempPwd(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // i
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pwd
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // userId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // deviceId
        );
    }

    @Override
    public void readEntity(Cursor cursor, TempPwd entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setI(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setPwd(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDeviceId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(TempPwd entity, long rowId) {
        // The rowId SQLite returned becomes the entity's id, so a later update or delete of this
        // object finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TempPwd entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TempPwd entity) {
        // greenDAO's save uses this to choose between an insert (no id) and an update.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
