/*
 * Maps LiveEntity objects to the fifteen-column LIVE_ENTITY table for greenDAO. DaoMaster calls
 * createTable and dropTable. The base DAO calls bindValues to fill insert statements, readKey and
 * readEntity to rebuild objects from rows, and updateKeyAfterInsert to store the new row id back.
 * Text columns may be NULL, while the six primitive fields go to NOT NULL columns and are bound on
 * every insert. The Property ordinals, the CREATE column order, the bind indices and the cursor
 * offsets form one layout, so changing a field means changing all four.
 */
package com.torrario.mamainst.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "LIVE_ENTITY".
 */
public class LiveEntityDao extends AbstractDao<LiveEntity, Long> {

    public static final String TABLENAME = "LIVE_ENTITY";

    /**
     * Properties of entity LiveEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is both the cursor offset after offset and, plus one, the statement bind
         * index: id is offset 0 and bind 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Cover = new Property(2, String.class, "cover", false, "COVER");
        public final static Property Intro = new Property(3, String.class, "intro", false, "INTRO");
        /**
         * Primitive-typed properties line up with the NOT NULL columns in createTable.
         */
        public final static Property ArticleId = new Property(4, long.class, "articleId", false, "ARTICLE_ID");
        /**
         * The boolean property lives in an INTEGER column as 0 or 1.
         */
        public final static Property CanWatch = new Property(5, boolean.class, "canWatch", false, "CAN_WATCH");
        public final static Property EndTime = new Property(6, long.class, "endTime", false, "END_TIME");
        public final static Property IsPay = new Property(7, int.class, "isPay", false, "IS_PAY");
        public final static Property WatchNumber = new Property(8, String.class, "watchNumber", false, "WATCH_NUMBER");
        public final static Property TeacherName = new Property(9, String.class, "teacherName", false, "TEACHER_NAME");
        public final static Property TeacherId = new Property(10, long.class, "teacherId", false, "TEACHER_ID");
        public final static Property State = new Property(11, String.class, "state", false, "STATE");
        public final static Property ReviewUrl = new Property(12, String.class, "reviewUrl", false, "REVIEW_URL");
        public final static Property Price = new Property(13, double.class, "price", false, "PRICE");
        public final static Property LiveUrl = new Property(14, String.class, "liveUrl", false, "LIVE_URL");
    }

    public LiveEntityDao(DaoConfig config) {
        super(config);
    }

    public LiveEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the CREATE fails on an existing table; DaoMaster's onCreate uses
        // that form only on a new database.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The NOT NULL constraints always hold on insert through bindValues, because primitives
        // are bound unconditionally, even when still at their default 0.
        db.execSQL("CREATE TABLE " + constraint + "\"LIVE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT ," + // 1: title
                "\"COVER\" TEXT ," + // 2: cover
                "\"INTRO\" TEXT ," + // 3: intro
                "\"ARTICLE_ID\" INTEGER NOT NULL ," + // 4: articleId
                "\"CAN_WATCH\" INTEGER NOT NULL ," + // 5: canWatch
                "\"END_TIME\" INTEGER NOT NULL ," + // 6: endTime
                "\"IS_PAY\" INTEGER NOT NULL ," + // 7: isPay
                "\"WATCH_NUMBER\" TEXT ," + // 8: watchNumber
                "\"TEACHER_NAME\" TEXT ," + // 9: teacherName
                "\"TEACHER_ID\" INTEGER NOT NULL ," + // 10: teacherId
                "\"STATE\" TEXT ," + // 11: state
                "\"REVIEW_URL\" TEXT ," + // 12: reviewUrl
                "\"PRICE\" REAL NOT NULL ," + // 13: price
                "\"LIVE_URL\" TEXT);"); // 14: liveUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LIVE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LiveEntity entity) {
        // The statement is reused across entities, so clearing is what turns each skipped null
        // text field into NULL instead of the last bound value.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, and SQLite then picks the row id for the INTEGER
        // PRIMARY KEY.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(3, cover);
        }

        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(4, intro);
        }
        // Primitive fields are bound without a null check; parameter 5 takes articleId, whose
        // ordinal is 4.
        stmt.bindLong(5, entity.getArticleId());
        // canWatch becomes 1 or 0, which matches the != 0 test used when reading it back.
        stmt.bindLong(6, entity.getCanWatch() ? 1L : 0L);
        stmt.bindLong(7, entity.getEndTime());
        // isPay is widened from int to long; any int value round-trips through getInt.
        stmt.bindLong(8, entity.getIsPay());

        String watchNumber = entity.getWatchNumber();
        if (watchNumber != null) {
            stmt.bindString(9, watchNumber);
        }

        String teacherName = entity.getTeacherName();
        if (teacherName != null) {
            stmt.bindString(10, teacherName);
        }
        stmt.bindLong(11, entity.getTeacherId());

        String state = entity.getState();
        if (state != null) {
            stmt.bindString(12, state);
        }

        String reviewUrl = entity.getReviewUrl();
        if (reviewUrl != null) {
            stmt.bindString(13, reviewUrl);
        }
        // price is bound as a double into the REAL column, so a value such as 9.9 comes back from
        // getDouble as the same double.
        stmt.bindDouble(14, entity.getPrice());

        String liveUrl = entity.getLiveUrl();
        if (liveUrl != null) {
            stmt.bindString(15, liveUrl);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; a NULL _id yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LiveEntity readEntity(Cursor cursor, int offset) {
        // Nullable text columns are guarded with isNull, while NOT NULL columns are read directly.
        // canWatch is a getShort compared with 0, so a stored 1 gives true.
        LiveEntity entity = new LiveEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cover
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // intro
                cursor.getLong(offset + 4), // articleId
                cursor.getShort(offset + 5) != 0, // canWatch
                cursor.getLong(offset + 6), // endTime
                cursor.getInt(offset + 7), // isPay
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // watchNumber
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // teacherName
                cursor.getLong(offset + 10), // teacherId
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // state
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // reviewUrl
                cursor.getDouble(offset + 13), // price
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // liveUrl
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LiveEntity entity, int offset) {
        // Refreshes an existing instance from the same offsets as the constructing version, so the
        // two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCover(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIntro(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setArticleId(cursor.getLong(offset + 4));
        entity.setCanWatch(cursor.getShort(offset + 5) != 0);
        entity.setEndTime(cursor.getLong(offset + 6));
        entity.setIsPay(cursor.getInt(offset + 7));
        entity.setWatchNumber(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTeacherName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTeacherId(cursor.getLong(offset + 10));
        entity.setState(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setReviewUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPrice(cursor.getDouble(offset + 13));
        entity.setLiveUrl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    @Override
    protected Long updateKeyAfterInsert(LiveEntity entity, long rowId) {
        // Receives SQLite's row id after insert and stores it as the key; for example, the first
        // insert into an empty table gets row id 1, so id becomes 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LiveEntity entity) {
        // A null entity and one never inserted both give null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets the base DAO write keys back into entities after insert, through
        // updateKeyAfterInsert.
        return true;
    }
}
