/*
 * Maps EzSMessageContact objects to the six columns of the SQLite table s_message_contact through
 * greenDAO's AbstractDao. bindValues fills insert and update statements from the getters,
 * readEntity builds or refills objects from cursor rows, and updateKeyAfterInsert stores the id
 * that an insert produced. The Integer fields are written as longs and read back with getInt. All
 * of these methods rely on the column order set in Properties and createTable.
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
 * DAO for table "s_message_contact".
 */
public class EzSMessageContactDao extends AbstractDao<EzSMessageContact, Long> {

    /**
     * Must match the name written literally in createTable and dropTable.
     */
    public static final String TABLENAME = "s_message_contact";

    /**
     * Properties of entity EzSMessageContact, in column order.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the position readEntity reads at offset plus the ordinal, and bindValues
         * binds at the ordinal plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property HomeId = new Property(1, Integer.class, "homeId", false, "HOME_ID");
        public final static Property UserId = new Property(2, Integer.class, "userId", false, "USER_ID");
        public final static Property MsgType = new Property(3, String.class, "msgType", false, "MSG_TYPE");
        public final static Property TargetUserId = new Property(4, Integer.class, "targetUserId", false, "TARGET_USER_ID");
        public final static Property TargetDevId = new Property(5, String.class, "targetDevId", false, "TARGET_DEV_ID");
    }

    public EzSMessageContactDao(DaoConfig config) {
        super(config);
    }

    public EzSMessageContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS, so running it on an
        // existing table is harmless. AUTOINCREMENT keeps ids of deleted rows from being reused.
        db.execSQL("CREATE TABLE " + constraint + "\"s_message_contact\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"HOME_ID\" INTEGER," + // 1: homeId
                "\"USER_ID\" INTEGER," + // 2: userId
                "\"MSG_TYPE\" TEXT," + // 3: msgType
                "\"TARGET_USER_ID\" INTEGER," + // 4: targetUserId
                "\"TARGET_DEV_ID\" TEXT);"); // 5: targetDevId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, a missing table does not make the statement fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"s_message_contact\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EzSMessageContact entity) {
        // Clearing first leaves every null field unbound, and so NULL in the row, rather than
        // holding a value from an earlier entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound so that SQLite assigns it on insert.
            stmt.bindLong(1, id);
        }

        Integer homeId = entity.getHomeId();
        if (homeId != null) {
            // The Integer is widened to long for bindLong; readEntity reads it back with getInt.
            stmt.bindLong(2, homeId);
        }

        Integer userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }

        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(4, msgType);
        }

        Integer targetUserId = entity.getTargetUserId();
        if (targetUserId != null) {
            stmt.bindLong(5, targetUserId);
        }

        String targetDevId = entity.getTargetDevId();
        if (targetDevId != null) {
            stmt.bindString(6, targetDevId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EzSMessageContact entity) {
        // Binds the same values in the same order as the DatabaseStatement overload above, for
        // Android's own statement type. The two must be changed together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer homeId = entity.getHomeId();
        if (homeId != null) {
            stmt.bindLong(2, homeId);
        }

        Integer userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }

        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(4, msgType);
        }

        Integer targetUserId = entity.getTargetUserId();
        if (targetUserId != null) {
            stmt.bindLong(5, targetUserId);
        }

        String targetDevId = entity.getTargetDevId();
        if (targetDevId != null) {
            stmt.bindString(6, targetDevId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key, at offset, the first column of this entity in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EzSMessageContact readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order. With offset 3, homeId is read from
        // column 4, msgType from column 6 and targetDevId from column 8.
        return new EzSMessageContact(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // homeId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // msgType
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // targetUserId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // targetDevId
        );
    }

    @Override
    public void readEntity(Cursor cursor, EzSMessageContact entity, int offset) {
        // Refills an existing object through its setters, with the same column mapping as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHomeId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setMsgType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTargetUserId(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTargetDevId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(EzSMessageContact entity, long rowId) {
        // Stores the row id from the insert in the entity so later calls address that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EzSMessageContact entity) {
        // Returns null for a null entity or for one that has not been inserted yet.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(EzSMessageContact entity) {
        // The entity must not be null, since this calls getId on it directly.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
