/*
 * Maps CourseCategoryEntity to its SQLite table for greenDAO. The optional id is the table key and
 * is filled in after insert, parentId is a required integer, and title and picUrl may be NULL. The
 * Properties ordinals, the column order in createTable, the bind indices (each one higher) and the
 * cursor offsets all follow the same sequence, so they must change together.
 */
package com.torrario.mamainst.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "COURSE_CATEGORY_ENTITY".
 */
public class CourseCategoryEntityDao extends AbstractDao<CourseCategoryEntity, Long> {

    public static final String TABLENAME = "COURSE_CATEGORY_ENTITY";

    /**
     * Properties of entity CourseCategoryEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only ordinal 0 is flagged as the key, stored in "_id"; the other ordinals follow the
         * column order below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ParentId = new Property(1, long.class, "parentId", false, "PARENT_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property PicUrl = new Property(3, String.class, "picUrl", false, "PIC_URL");
    }

    public CourseCategoryEntityDao(DaoConfig config) {
        super(config);
    }

    public CourseCategoryEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Each nullable text column pairs with a null check in bindValues; PARENT_ID has no such
        // check because it is NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE_CATEGORY_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PARENT_ID\" INTEGER NOT NULL ," + // 1: parentId
                "\"TITLE\" TEXT ," + // 2: title
                "\"PIC_URL\" TEXT);"); // 3: picUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE_CATEGORY_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CourseCategoryEntity entity) {
        // Clears the previous entity's values so that an unbound null field stores NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Always bound, because a primitive long cannot be null.
        stmt.bindLong(2, entity.getParentId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(4, picUrl);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin, so the key is read at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CourseCategoryEntity readEntity(Cursor cursor, int offset) {
        // parentId is read without an isNull check, since its column is NOT NULL.
        CourseCategoryEntity entity = new CourseCategoryEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // parentId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // picUrl
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CourseCategoryEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setParentId(cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPicUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(CourseCategoryEntity entity, long rowId) {
        // Writes SQLite's new row id into the entity so that a later update or delete reaches this
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CourseCategoryEntity entity) {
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
