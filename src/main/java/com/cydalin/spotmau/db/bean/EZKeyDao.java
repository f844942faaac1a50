/*
 * Maps EZKey objects to the ez_key table for greenDAO's AbstractDao, in the same pattern as the
 * other DAOs here. bindValues binds field i to parameter i+1, readEntity reads column offset+i,
 * and updateKeyAfterInsert copies the AUTOINCREMENT row id onto the entity. All four fields are
 * nullable and stored as NULL when unset.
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
 * DAO for table "ez_key".
 */
public class EZKeyDao extends AbstractDao<EZKey, Long> {

    public static final String TABLENAME = "ez_key";

    /**
     * Properties of entity EZKey, in column order.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 give the cursor positions relative to offset, and adding one gives the
         * bind index; for example, Key is read at offset + 3 and bound at 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Integer.class, "userId", false, "USER_ID");
        public final static Property DeviceId = new Property(2, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property Key = new Property(3, String.class, "key", false, "KEY");
    }

    public EZKeyDao(DaoConfig config) {
        super(config);
    }

    public EZKeyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No unique constraint covers USER_ID and DEVICE_ID, so inserting the same user and device
        // twice yields two rows with different ids.
        db.execSQL("CREATE TABLE " + constraint + "\"ez_key\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"DEVICE_ID\" TEXT," + // 2: deviceId
                "\"KEY\" TEXT);"); // 3: key
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ez_key\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EZKey entity) {
        // Cleared first because the statement is reused. Any null field below then goes in as
        // NULL, and a null id lets SQLite pick one.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer userId = entity.getUserId();
        if (userId != null) {
            // The Integer is unboxed and widened to long for the INTEGER column.
            stmt.bindLong(2, userId);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(4, key);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EZKey entity) {
        // Mirror of the DatabaseStatement overload; keep both in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(4, key);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EZKey readEntity(Cursor cursor, int offset) {
        // isNull keeps SQL NULL as Java null for each column, including userId, instead of a
        // default number.
        return new EZKey(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // key
        );
    }

    @Override
    public void readEntity(Cursor cursor, EZKey entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(EZKey entity, long rowId) {
        // Writes the new row id back onto the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EZKey entity) {
        // A null entity gives a null key rather than an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(EZKey entity) {
        // Needs a non-null entity; returns true only once the id is set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class refill existing objects through the three-argument
        // readEntity.
        return true;
    }
}
