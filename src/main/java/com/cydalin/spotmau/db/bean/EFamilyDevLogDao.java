/*
 * Maps EFamilyDevLog to the family_dev_log table for greenDAO. Properties gives each column a
 * position, and that position ties together the CREATE statement, the 1-based bind indexes
 * (position + 1) and the cursor reads (offset + position). Inserts write the new row id back into
 * the entity as its key.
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
 * DAO for table "family_dev_log".
 */
public class EFamilyDevLogDao extends AbstractDao<EFamilyDevLog, Long> {

    public static final String TABLENAME = "family_dev_log";

    /**
     * Properties of entity EFamilyDevLog, in column order.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position; it must match the column order in createTable
         * and the indexes used in bindValues and readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property HomeId = new Property(1, Integer.class, "homeId", false, "HOME_ID");
        public final static Property DeviceId = new Property(2, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property Ctime = new Property(4, String.class, "ctime", false, "CTIME");
    }

    public EFamilyDevLogDao(DaoConfig config) {
        super(config);
    }

    public EFamilyDevLogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Lets DaoMaster.createAllTables create the table either way, with or without IF NOT
        // EXISTS.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite hand out row ids that are never reused, even after deletes.
        db.execSQL("CREATE TABLE " + constraint + "\"family_dev_log\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"HOME_ID\" INTEGER," + // 1: homeId
                "\"DEVICE_ID\" TEXT," + // 2: deviceId
                "\"CONTENT\" TEXT," + // 3: content
                "\"CTIME\" TEXT);"); // 4: ctime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"family_dev_log\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EFamilyDevLog entity) {
        // The statement is reused across entities and null fields are not bound, so without
        // clearing them they would keep the previous entity's values; once cleared, they are
        // written as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, so column 0 (id) binds at 1 and column 4 (ctime) binds at
            // 5.
            stmt.bindLong(1, id);
        }

        Integer homeId = entity.getHomeId();
        if (homeId != null) {
            stmt.bindLong(2, homeId);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }

        String ctime = entity.getCtime();
        if (ctime != null) {
            stmt.bindString(5, ctime);
        }
    }

    /**
     * Same binding as above, for the platform SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EFamilyDevLog entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer homeId = entity.getHomeId();
        if (homeId != null) {
            stmt.bindLong(2, homeId);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }

        String ctime = entity.getCtime();
        if (ctime != null) {
            stmt.bindString(5, ctime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; with offset 3, the id is read
        // from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EFamilyDevLog readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL first, so a NULL HOME_ID gives a null homeId rather than
        // 0.
        return new EFamilyDevLog(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // homeId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // ctime
        );
    }

    @Override
    public void readEntity(Cursor cursor, EFamilyDevLog entity, int offset) {
        // Fills an existing entity in place, with the same NULL handling as the version above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHomeId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCtime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(EFamilyDevLog entity, long rowId) {
        // The new row id becomes the entity's id, so an entity inserted with a null id receives
        // its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EFamilyDevLog entity) {
        // A null entity gives a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(EFamilyDevLog entity) {
        // Unlike getKey, this does not check for null, so a null entity throws.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows rows of this table to be updated through the DAO.
        return true;
    }
}
