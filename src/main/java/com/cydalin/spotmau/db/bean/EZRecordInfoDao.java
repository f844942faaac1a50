/*
 * Maps EZRecordInfo objects to rows of the SQLite table ez_record through greenDAO's AbstractDao,
 * which calls these methods whenever it writes or reads. On insert or update, the base class
 * prepares a statement and calls bindValues to fill its parameters. On queries it hands each
 * cursor row to readEntity, and after an insert it passes the new row id to updateKeyAfterInsert.
 * Properties, createTable, bindValues and readEntity all share one column order, so adding,
 * removing or moving a column means changing all four together.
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
 * DAO for table "ez_record".
 */
public class EZRecordInfoDao extends AbstractDao<EZRecordInfo, Long> {

    /**
     * Must equal the table name written literally in createTable and dropTable, which build their
     * SQL without reading this constant.
     */
    public static final String TABLENAME = "ez_record";

    /**
     * Properties of entity EZRecordInfo, in column order.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal. readEntity reads the column at offset plus
         * this number, and bindValues binds it at this number plus one, because statement
         * parameters start at 1. "_id" is the only property flagged as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceId = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Ctime = new Property(3, String.class, "ctime", false, "CTIME");
    }

    public EZRecordInfoDao(DaoConfig config) {
        super(config);
    }

    public EZRecordInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "ez_record" (...),
        // so calling it on an existing table does nothing instead of failing. AUTOINCREMENT keeps
        // SQLite from handing out an id that a deleted row once had.
        db.execSQL("CREATE TABLE " + constraint + "\"ez_record\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"DEVICE_ID\" TEXT," + // 1: deviceId
                "\"CONTENT\" TEXT," + // 2: content
                "\"CTIME\" TEXT);"); // 3: ctime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ez_record\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EZRecordInfo entity) {
        // Clearing first means every null field stays unbound, which SQLite stores as NULL.
        // Without it, a reused statement would keep the previous entity's value for that
        // parameter.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound so that SQLite assigns the next id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(2, deviceId);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        String ctime = entity.getCtime();
        if (ctime != null) {
            stmt.bindString(4, ctime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EZRecordInfo entity) {
        // Binds the same values in the same order as the DatabaseStatement overload above, for
        // Android's own statement type. The two must be changed together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(2, deviceId);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        String ctime = entity.getCtime();
        if (ctime != null) {
            stmt.bindString(4, ctime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column is read. Offset is the cursor column where this entity's columns
        // begin, which lets the row also hold other columns in front.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EZRecordInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow the EZRecordInfo constructor order, which must match the column
        // ordinals. With offset 2, id is read from cursor column 2, deviceId from 3, content from
        // 4 and ctime from 5.
        return new EZRecordInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // ctime
        );
    }

    @Override
    public void readEntity(Cursor cursor, EZRecordInfo entity, int offset) {
        // Refills an existing object in place, using the same column mapping as the constructor
        // call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCtime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(EZRecordInfo entity, long rowId) {
        // Copies the row id that SQLite returned for the insert into the entity, so that later
        // update or delete calls find the row by it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EZRecordInfo entity) {
        // Returns null for a null entity as well as for one not yet inserted.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(EZRecordInfo entity) {
        // Unlike getKey, this does not check for null, so the entity passed in must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
