/*
 * Maps EZDevice objects to rows of the ez_device table for greenDAO's AbstractDao, which calls
 * these hooks when it inserts, updates, loads or refreshes entities. Writing goes through
 * bindValues, which binds each non-null field to the SQL parameter one past its Properties
 * ordinal. Reading goes through readEntity, which takes the column at offset plus the same
 * ordinal. The Properties ordinals, the CREATE TABLE column order, the bind indices and the
 * constructor argument order must all stay in step. The key is the device's own String id, so the
 * row id SQLite returns on insert is not used.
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
 * DAO for table "ez_device".
 */
public class EZDeviceDao extends AbstractDao<EZDevice, String> {

    /**
     * Table name. createTable and dropTable write the same name literally, so a rename must change
     * all three.
     */
    public static final String TABLENAME = "ez_device";

    /**
     * Properties of entity EZDevice, in column order.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 has the primary-key flag set and maps to column _id. Each ordinal is a
         * column's cursor position relative to offset, and ordinal plus one is its bind index; for
         * example, Name is ordinal 3, read at offset + 3 and bound at 4.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "_id");
        public final static Property CategoryId = new Property(1, Integer.class, "categoryId", false, "CATEGORY_ID");
        public final static Property ProductId = new Property(2, Integer.class, "productId", false, "PRODUCT_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property NickNo = new Property(4, String.class, "nickNo", false, "NICK_NO");
        public final static Property FirmwareVerion = new Property(5, String.class, "firmwareVerion", false, "FIRMWARE_VERION");
        public final static Property SecureData = new Property(6, String.class, "secureData", false, "SECURE_DATA");
        public final static Property Extra = new Property(7, String.class, "extra", false, "EXTRA");
        public final static Property ExtraStatus = new Property(8, String.class, "extraStatus", false, "EXTRA_STATUS");
        public final static Property ExtendData = new Property(9, String.class, "extendData", false, "EXTEND_DATA");
    }

    public EZDeviceDao(DaoConfig config) {
        super(config);
    }

    public EZDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ez_device\" (" +
                "\"_id\" TEXT PRIMARY KEY NOT NULL," + // 0: id
                "\"CATEGORY_ID\" INTEGER," + // 1: categoryId
                "\"PRODUCT_ID\" INTEGER," + // 2: productId
                "\"NAME\" TEXT," + // 3: name
                "\"NICK_NO\" TEXT," + // 4: nickNo
                "\"FIRMWARE_VERION\" TEXT," + // 5: firmwareVerion
                "\"SECURE_DATA\" TEXT," + // 6: secureData
                "\"EXTRA\" TEXT," + // 7: extra
                "\"EXTRA_STATUS\" TEXT," + // 8: extraStatus
                "\"EXTEND_DATA\" TEXT);"); // 9: extendData
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping an absent table is not an error; without it SQLite
        // raises one.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ez_device\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EZDevice entity) {
        // Compiled statements are reused between entities, so old bindings are cleared first. A
        // field left unbound below is then written as NULL rather than keeping the previous
        // entity's value.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 unbound, which means NULL, and the NOT NULL primary key
            // rejects that; inserts therefore need the id set.
            stmt.bindString(1, id);
        }

        Integer categoryId = entity.getCategoryId();
        if (categoryId != null) {
            // The Integer is unboxed and widened to long. SQLite stores it as INTEGER, and
            // readEntity narrows it back with getInt.
            stmt.bindLong(2, categoryId);
        }

        Integer productId = entity.getProductId();
        if (productId != null) {
            stmt.bindLong(3, productId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String nickNo = entity.getNickNo();
        if (nickNo != null) {
            stmt.bindString(5, nickNo);
        }

        String firmwareVerion = entity.getFirmwareVerion();
        if (firmwareVerion != null) {
            stmt.bindString(6, firmwareVerion);
        }

        String secureData = entity.getSecureData();
        if (secureData != null) {
            stmt.bindString(7, secureData);
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(8, extra);
        }

        String extraStatus = entity.getExtraStatus();
        if (extraStatus != null) {
            stmt.bindString(9, extraStatus);
        }

        String extendData = entity.getExtendData();
        if (extendData != null) {
            stmt.bindString(10, extendData);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EZDevice entity) {
        // Same binding as the DatabaseStatement overload, for the plain Android statement type;
        // both must be changed together when a column changes.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        Integer categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(2, categoryId);
        }

        Integer productId = entity.getProductId();
        if (productId != null) {
            stmt.bindLong(3, productId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String nickNo = entity.getNickNo();
        if (nickNo != null) {
            stmt.bindString(5, nickNo);
        }

        String firmwareVerion = entity.getFirmwareVerion();
        if (firmwareVerion != null) {
            stmt.bindString(6, firmwareVerion);
        }

        String secureData = entity.getSecureData();
        if (secureData != null) {
            stmt.bindString(7, secureData);
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(8, extra);
        }

        String extraStatus = entity.getExtraStatus();
        if (extraStatus != null) {
            stmt.bindString(9, extraStatus);
        }

        String extendData = entity.getExtendData();
        if (extendData != null) {
            stmt.bindString(10, extendData);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column, starting at offset, without building the whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public EZDevice readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so SQL NULL comes back as a Java null and is
        // not turned into 0. The offset lets the row start at any column of the cursor.
        return new EZDevice(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // categoryId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // productId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nickNo
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // firmwareVerion
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // secureData
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // extra
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // extraStatus
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // extendData
        );
    }

    @Override
    public void readEntity(Cursor cursor, EZDevice entity, int offset) {
        // Fills an existing object in place, using the same offsets and null handling as the
        // constructor-based readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCategoryId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setProductId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNickNo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFirmwareVerion(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSecureData(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setExtra(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setExtraStatus(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setExtendData(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected final String updateKeyAfterInsert(EZDevice entity, long rowId) {
        // The rowId from SQLite is ignored because the String id, not the row id, is the key; the
        // entity is left unchanged.
        return entity.getId();
    }

    @Override
    public String getKey(EZDevice entity) {
        // A null entity gives a null key instead of an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(EZDevice entity) {
        // Expects a non-null entity and answers whether its id has been set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class overwrite an existing entity's fields, as the
        // three-argument readEntity does.
        return true;
    }
}
