/*
 * Maps ActiveEntity to and from its SQLite table for greenDAO. createTable and dropTable manage
 * the schema, bindValues writes an entity into a reused insert or update statement, and the two
 * readEntity methods rebuild one from a cursor row. The table's column order, the Properties
 * ordinals, the bind indices and the cursor offsets must all agree, so a new field needs a
 * matching change in each of these places.
 */
package com.torrario.mamainst.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ACTIVE_ENTITY".
 */
public class ActiveEntityDao extends AbstractDao<ActiveEntity, Long> {

    public static final String TABLENAME = "ACTIVE_ENTITY";

    /**
     * Properties of entity ActiveEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key and is stored in the "_id" column; the other properties map field
         * names to upper-case column names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Intro = new Property(2, String.class, "intro", false, "INTRO");
        public final static Property PicUrl = new Property(3, String.class, "picUrl", false, "PIC_URL");
    }

    public ActiveEntityDao(DaoConfig config) {
        super(config);
    }

    public ActiveEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The bind and read methods rely on the column order declared here.
        db.execSQL("CREATE TABLE " + constraint + "\"ACTIVE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT ," + // 1: title
                "\"INTRO\" TEXT ," + // 2: intro
                "\"PIC_URL\" TEXT);"); // 3: picUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACTIVE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ActiveEntity entity) {
        // Removes the previous entity's values, because a null field is simply left unbound and
        // must end up NULL, not the last row's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Statement indices are 1-based while cursor offsets are 0-based, so the id binds at 1
            // but is read at offset + 0.
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(3, intro);
        }

        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(4, picUrl);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row, so the same code can read rows
        // where other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ActiveEntity readEntity(Cursor cursor, int offset) {
        ActiveEntity entity = new ActiveEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // intro
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // picUrl
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ActiveEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIntro(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPicUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(ActiveEntity entity, long rowId) {
        // SQLite assigns the id when none was bound; copying it back lets a later update or delete
        // of this object reach the new row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ActiveEntity entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
