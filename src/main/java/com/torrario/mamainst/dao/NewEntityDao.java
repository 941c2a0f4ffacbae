/*
 * Maps NewEntity objects to the NEW_ENTITY table for greenDAO. DaoMaster calls createTable and
 * dropTable. The base DAO uses bindValues for inserts, readKey and readEntity for turning cursor
 * rows into objects, and updateKeyAfterInsert and getKey to tie the entity's id to its row. Every
 * column is nullable. Property ordinals, CREATE order, bind indices and cursor offsets must stay
 * aligned.
 */
package com.torrario.mamainst.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "NEW_ENTITY".
 */
public class NewEntityDao extends AbstractDao<NewEntity, Long> {

    public static final String TABLENAME = "NEW_ENTITY";

    /**
     * Properties of entity NewEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is the cursor offset after offset and n + 1 is the bind index; the true flag
         * marks id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
    }

    public NewEntityDao(DaoConfig config) {
        super(config);
    }

    public NewEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY aliases the rowid; TITLE and URL have no NOT NULL, so null
        // fields are stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"NEW_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT ," + // 1: title
                "\"URL\" TEXT);"); // 2: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NEW_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NewEntity entity) {
        // Clearing the reused statement makes a skipped null field insert NULL instead of a value
        // left from the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 unbound, so SQLite assigns the next row id.
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset + 0 is _id within this entity's columns; NULL there gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NewEntity readEntity(Cursor cursor, int offset) {
        NewEntity entity = new NewEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // url
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NewEntity entity, int offset) {
        // Updates an existing instance in place from the same offsets the constructing version
        // reads.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(NewEntity entity, long rowId) {
        // Copies the assigned row id into the entity so later updates and deletes by key reach the
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NewEntity entity) {
        // A null entity and an unsaved one both yield null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets the base DAO store keys back into entities after insert, through
        // updateKeyAfterInsert.
        return true;
    }
}
