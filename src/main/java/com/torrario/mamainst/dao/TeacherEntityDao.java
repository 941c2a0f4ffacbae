/*
 * Maps TeacherEntity objects to rows of the SQLite table TEACHER_ENTITY for greenDAO's
 * AbstractDao, keyed by a Long id. createTable and dropTable manage the schema, bindValues turns
 * an entity into statement parameters for writes, and readKey and both readEntity methods turn
 * cursor columns back into values. Column positions must agree in four places: the Property
 * ordinals, the CREATE TABLE column order, the bind indexes (ordinal plus one) and the cursor
 * offsets (offset plus ordinal). Adding or moving a column means editing all four together.
 */
package com.torrario.mamainst.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TEACHER_ENTITY".
 */
public class TeacherEntityDao extends AbstractDao<TeacherEntity, Long> {

    public static final String TABLENAME = "TEACHER_ENTITY";

    /**
     * Properties of entity TeacherEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks the primary key; it maps to _id, which the table declares INTEGER
         * PRIMARY KEY, so SQLite uses it as the rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property PicUrl = new Property(2, String.class, "picUrl", false, "PIC_URL");
        public final static Property Intro = new Property(3, String.class, "intro", false, "INTRO");
        public final static Property IsLike = new Property(4, boolean.class, "isLike", false, "IS_LIKE");
        public final static Property LikeNum = new Property(5, int.class, "likeNum", false, "LIKE_NUM");
        public final static Property Message = new Property(6, String.class, "message", false, "MESSAGE");
    }

    public TeacherEntityDao(DaoConfig config) {
        super(config);
    }

    public TeacherEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it does not
        // fail when the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TEACHER_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT ," + // 1: name
                "\"PIC_URL\" TEXT ," + // 2: picUrl
                "\"INTRO\" TEXT ," + // 3: intro
                "\"IS_LIKE\" INTEGER NOT NULL ," + // 4: isLike
                "\"LIKE_NUM\" INTEGER NOT NULL ," + // 5: likeNum
                "\"MESSAGE\" TEXT);"); // 6: message
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEACHER_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TeacherEntity entity) {
        // The statement is reused across entities, and null fields below are skipped rather than
        // bound. Without clearing, a null name would keep the previous entity's name; after
        // clearing, unbound parameters are NULL, and a NULL _id lets SQLite pick a new rowid.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(3, picUrl);
        }

        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(4, intro);
        }
        // The two primitive columns are NOT NULL, so they are bound every time: isLike as 1 or 0
        // and likeNum as a long.
        stmt.bindLong(5, entity.getIsLike() ? 1L : 0L);
        stmt.bindLong(6, entity.getLikeNum());

        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(7, message);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so the same code works
        // when its columns do not start at 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TeacherEntity readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull first, since getLong on a NULL id would yield
        // 0 rather than null; isLike becomes true for any non-zero value.
        TeacherEntity entity = new TeacherEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // picUrl
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // intro
                cursor.getShort(offset + 4) != 0, // isLike
                cursor.getInt(offset + 5), // likeNum
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // message
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TeacherEntity entity, int offset) {
        // Overwrites every field of an existing entity, using the same column mapping as the other
        // readEntity, without allocating a new object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPicUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIntro(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsLike(cursor.getShort(offset + 4) != 0);
        entity.setLikeNum(cursor.getInt(offset + 5));
        entity.setMessage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(TeacherEntity entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, the rowid returned by the insert is the key itself,
        // so it is written back into the entity and returned.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TeacherEntity entity) {
        // A null entity gives a null key instead of throwing.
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
