/*
 * Maps BannerEntity to its SQLite table for greenDAO. The id is an optional key that is copied
 * back after insert, objectId is a required integer, and the three text fields may be NULL.
 * bindValues and both readEntity methods follow the column order that createTable declares, so
 * adding or moving a column means changing all four together.
 */
package com.torrario.mamainst.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "BANNER_ENTITY".
 */
public class BannerEntityDao extends AbstractDao<BannerEntity, Long> {

    public static final String TABLENAME = "BANNER_ENTITY";

    /**
     * Properties of entity BannerEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key and lives in "_id"; later ordinals follow the table's column order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ObjectId = new Property(1, long.class, "objectId", false, "OBJECT_ID");
        public final static Property ImageUrl = new Property(2, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property Link = new Property(3, String.class, "link", false, "LINK");
        public final static Property LinkType = new Property(4, String.class, "linkType", false, "LINK_TYPE");
    }

    public BannerEntityDao(DaoConfig config) {
        super(config);
    }

    public BannerEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // OBJECT_ID is NOT NULL to match the primitive field, while the text columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"BANNER_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"OBJECT_ID\" INTEGER NOT NULL ," + // 1: objectId
                "\"IMAGE_URL\" TEXT ," + // 2: imageUrl
                "\"LINK\" TEXT ," + // 3: link
                "\"LINK_TYPE\" TEXT);"); // 4: linkType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BANNER_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BannerEntity entity) {
        // Clears bindings left by the previous entity so that skipped null fields become NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check because the field is a primitive long.
        stmt.bindLong(2, entity.getObjectId());

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(3, imageUrl);
        }

        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(4, link);
        }

        String linkType = entity.getLinkType();
        if (linkType != null) {
            stmt.bindString(5, linkType);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity in the row, so the key sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BannerEntity readEntity(Cursor cursor, int offset) {
        // objectId is read with no isNull check, since the NOT NULL column always holds a value.
        BannerEntity entity = new BannerEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // objectId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // imageUrl
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // link
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // linkType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BannerEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjectId(cursor.getLong(offset + 1));
        entity.setImageUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLink(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLinkType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(BannerEntity entity, long rowId) {
        // Stores SQLite's new row id in the entity so that later updates or deletes find this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BannerEntity entity) {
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
