/*
 * Maps EZFeedbackReplyInfo objects to the feedback table for greenDAO's AbstractDao, which drives
 * these hooks for inserts, updates, loads and refreshes. bindValues writes each field to the
 * parameter one past its Properties ordinal, and readEntity reads the column at offset plus that
 * ordinal, so ordinals, CREATE TABLE order, bind indices and constructor order must agree. The key
 * is an AUTOINCREMENT Long: a new object with a null id gets its id from SQLite, and
 * updateKeyAfterInsert copies it back onto the object. Column names are the Java field names as
 * they stand, not upper-case forms.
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
 * DAO for table "feedback".
 */
public class EZFeedbackReplyInfoDao extends AbstractDao<EZFeedbackReplyInfo, Long> {

    public static final String TABLENAME = "feedback";

    /**
     * Properties of entity EZFeedbackReplyInfo, in column order.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key property maps to the _id column. Ordinal 0 is its cursor position relative to
         * offset, and ordinal plus one is its bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Feedback_id = new Property(1, String.class, "feedback_id", false, "feedback_id");
        /**
         * The three primitive fields use int.class, since they cannot be null. Message_id is
         * ordinal 2, so it is read at offset + 2 and bound at index 3.
         */
        public final static Property Message_id = new Property(2, int.class, "message_id", false, "message_id");
        public final static Property Content_type = new Property(3, String.class, "content_type", false, "content_type");
        public final static Property Content = new Property(4, String.class, "content", false, "content");
        public final static Property Type = new Property(5, String.class, "type", false, "type");
        public final static Property Ctime = new Property(6, String.class, "ctime", false, "ctime");
        public final static Property Reply_user = new Property(7, String.class, "reply_user", false, "reply_user");
        public final static Property LocalPath = new Property(8, String.class, "localPath", false, "localPath");
        public final static Property Status = new Property(9, int.class, "status", false, "status");
        public final static Property LocalMessageid = new Property(10, int.class, "localMessageid", false, "localMessageid");
    }

    public EZFeedbackReplyInfoDao(DaoConfig config) {
        super(config);
    }

    public EZFeedbackReplyInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true turns the statement into CREATE TABLE IF NOT EXISTS, so repeated setup
        // calls do not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite hands out increasing ids and does
        // not reuse the ids of deleted rows. No other column has a NOT NULL or unique constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"feedback\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"feedback_id\" TEXT," + // 1: feedback_id
                "\"message_id\" INTEGER," + // 2: message_id
                "\"content_type\" TEXT," + // 3: content_type
                "\"content\" TEXT," + // 4: content
                "\"type\" TEXT," + // 5: type
                "\"ctime\" TEXT," + // 6: ctime
                "\"reply_user\" TEXT," + // 7: reply_user
                "\"localPath\" TEXT," + // 8: localPath
                "\"status\" INTEGER," + // 9: status
                "\"localMessageid\" INTEGER);"); // 10: localMessageid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS is added only when ifExists is true; otherwise dropping a missing table raises
        // an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"feedback\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EZFeedbackReplyInfo entity) {
        // Statements are reused, so previous bindings are cleared first; a nullable field skipped
        // below is then NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // When id is null, parameter 1 stays NULL and SQLite assigns the next row id on
            // insert; for example, inserting into a fresh table gives id 1.
            stmt.bindLong(1, id);
        }

        String feedback_id = entity.getFeedback_id();
        if (feedback_id != null) {
            stmt.bindString(2, feedback_id);
        }

        int message_id = entity.getMessage_id();
        {
            // There is no null check: the primitive is always bound, so a value never set is
            // stored as 0.
            stmt.bindLong(3, message_id);
        }

        String content_type = entity.getContent_type();
        if (content_type != null) {
            stmt.bindString(4, content_type);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }

        String ctime = entity.getCtime();
        if (ctime != null) {
            stmt.bindString(7, ctime);
        }

        String reply_user = entity.getReply_user();
        if (reply_user != null) {
            stmt.bindString(8, reply_user);
        }

        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(9, localPath);
        }

        int status = entity.getStatus();
        {
            stmt.bindLong(10, status);
        }

        int localMessageid = entity.getLocalMessageid();
        {
            stmt.bindLong(11, localMessageid);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EZFeedbackReplyInfo entity) {
        // Same bindings as the DatabaseStatement version, for
        // android.database.sqlite.SQLiteStatement; change both together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String feedback_id = entity.getFeedback_id();
        if (feedback_id != null) {
            stmt.bindString(2, feedback_id);
        }

        int message_id = entity.getMessage_id();
        {
            stmt.bindLong(3, message_id);
        }

        String content_type = entity.getContent_type();
        if (content_type != null) {
            stmt.bindString(4, content_type);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }

        String ctime = entity.getCtime();
        if (ctime != null) {
            stmt.bindString(7, ctime);
        }

        String reply_user = entity.getReply_user();
        if (reply_user != null) {
            stmt.bindString(8, reply_user);
        }

        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(9, localPath);
        }

        int status = entity.getStatus();
        {
            stmt.bindLong(10, status);
        }

        int localMessageid = entity.getLocalMessageid();
        {
            stmt.bindLong(11, localMessageid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the key column, starting at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EZFeedbackReplyInfo readEntity(Cursor cursor, int offset) {
        // Nullable columns go through isNull so SQL NULL stays null. The three int columns are
        // read directly with getInt because the fields are primitives and bindValues always writes
        // them.
        return new EZFeedbackReplyInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // feedback_id
            cursor.getInt(offset + 2), // message_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content_type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ctime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // reply_user
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // localPath
            cursor.getInt(offset + 9), // status
            cursor.getInt(offset + 10) // localMessageid
        );
    }

    @Override
    public void readEntity(Cursor cursor, EZFeedbackReplyInfo entity, int offset) {
        // Refills an existing object in place, using the same offsets and null rules as the
        // constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFeedback_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessage_id(cursor.getInt(offset + 2));
        entity.setContent_type(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCtime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setReply_user(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLocalPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStatus(cursor.getInt(offset + 9));
        entity.setLocalMessageid(cursor.getInt(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(EZFeedbackReplyInfo entity, long rowId) {
        // Copies SQLite's row id onto the entity, so the object in memory carries the key it was
        // stored under, and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EZFeedbackReplyInfo entity) {
        // A null entity gives a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(EZFeedbackReplyInfo entity) {
        // Needs a non-null entity; false means its id is still null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows the base class to overwrite fields of an existing object, as the
        // three-argument readEntity does.
        return true;
    }
}
