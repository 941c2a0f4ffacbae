/*
 * Maps CourseEntity to a keyless SQLite table for greenDAO and adds lookup and removal by course
 * type. Because the table has no primary key, the key type is Void and readKey, getKey and
 * updateKeyAfterInsert all return null, so rows can only be found through conditions on their
 * columns. findCourseListByType reads the rows of one type, and deleteCourseListByType removes
 * only that type, leaving the other types' rows in place.
 */
package com.torrario.mamainst.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "COURSE_ENTITY".
 */
public class CourseEntityDao extends AbstractDao<CourseEntity, Void> {

    public static final String TABLENAME = "COURSE_ENTITY";

    /**
     * Properties of entity CourseEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * isPrimaryKey is false: "ID" is an ordinary column, unlike the "_id" key in the other
         * tables.
         */
        public final static Property Id = new Property(0, long.class, "id", false, "ID");
        public final static Property CourseType = new Property(1, int.class, "courseType", false, "COURSE_TYPE");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property TeacherName = new Property(3, String.class, "teacherName", false, "TEACHER_NAME");
        public final static Property Price = new Property(4, double.class, "price", false, "PRICE");
        public final static Property ClickNum = new Property(5, int.class, "clickNum", false, "CLICK_NUM");
        public final static Property Intro = new Property(6, String.class, "intro", false, "INTRO");
        public final static Property Cover = new Property(7, String.class, "cover", false, "COVER");
        public final static Property PayState = new Property(8, int.class, "payState", false, "PAY_STATE");
        public final static Property Schedule = new Property(9, int.class, "schedule", false, "SCHEDULE");
        public final static Property State = new Property(10, String.class, "state", false, "STATE");
        public final static Property SupportNum = new Property(11, int.class, "supportNum", false, "SUPPORT_NUM");
        public final static Property TeacherId = new Property(12, long.class, "teacherId", false, "TEACHER_ID");
    }

    public CourseEntityDao(DaoConfig config) {
        super(config);
    }

    public CourseEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column is declared PRIMARY KEY, so duplicate ID values are allowed, for example the
        // same course stored once for each type.
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE_ENTITY\" (" + //
                "\"ID\" INTEGER NOT NULL ," + // 0: id
                "\"COURSE_TYPE\" INTEGER NOT NULL ," + // 1: courseType
                "\"TITLE\" TEXT ," + // 2: title
                "\"TEACHER_NAME\" TEXT ," + // 3: teacherName
                "\"PRICE\" REAL NOT NULL ," + // 4: price
                "\"CLICK_NUM\" INTEGER NOT NULL ," + // 5: clickNum
                "\"INTRO\" TEXT ," + // 6: intro
                "\"COVER\" TEXT ," + // 7: cover
                "\"PAY_STATE\" INTEGER NOT NULL ," + // 8: payState
                "\"SCHEDULE\" INTEGER NOT NULL ," + // 9: schedule
                "\"STATE\" TEXT ," + // 10: state
                "\"SUPPORT_NUM\" INTEGER NOT NULL ," + // 11: supportNum
                "\"TEACHER_ID\" INTEGER NOT NULL);"); // 12: teacherId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CourseEntity entity) {
        // Clears the previous row's values so that an unbound null text field stores NULL.
        stmt.clearBindings();
        // Primitive fields are always bound; only the five text fields can be left unbound.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getCourseType());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String teacherName = entity.getTeacherName();
        if (teacherName != null) {
            stmt.bindString(4, teacherName);
        }
        // Price is bound as a REAL at index 5, which is ordinal 4 plus one.
        stmt.bindDouble(5, entity.getPrice());
        stmt.bindLong(6, entity.getClickNum());

        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(7, intro);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(8, cover);
        }
        stmt.bindLong(9, entity.getPayState());
        stmt.bindLong(10, entity.getSchedule());

        String state = entity.getState();
        if (state != null) {
            stmt.bindString(11, state);
        }
        stmt.bindLong(12, entity.getSupportNum());
        stmt.bindLong(13, entity.getTeacherId());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so no key is read.
        return null;
    }

    @Override
    public CourseEntity readEntity(Cursor cursor, int offset) {
        // Numeric columns are read without isNull checks, which the NOT NULL declarations in
        // createTable allow.
        CourseEntity entity = new CourseEntity( //
                cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // courseType
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // teacherName
                cursor.getDouble(offset + 4), // price
                cursor.getInt(offset + 5), // clickNum
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // intro
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // cover
                cursor.getInt(offset + 8), // payState
                cursor.getInt(offset + 9), // schedule
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // state
                cursor.getInt(offset + 11), // supportNum
                cursor.getLong(offset + 12) // teacherId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CourseEntity entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setCourseType(cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTeacherName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPrice(cursor.getDouble(offset + 4));
        entity.setClickNum(cursor.getInt(offset + 5));
        entity.setIntro(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCover(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPayState(cursor.getInt(offset + 8));
        entity.setSchedule(cursor.getInt(offset + 9));
        entity.setState(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSupportNum(cursor.getInt(offset + 11));
        entity.setTeacherId(cursor.getLong(offset + 12));
    }

    @Override
    protected Void updateKeyAfterInsert(CourseEntity entity, long rowId) {
        // 没有主键
        return null;
    }

    @Override
    public Void getKey(CourseEntity entity) {
        // Always null, because the table has no key column to report.
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * 查询某一类型的课程（1名师讲堂，2精品课程，3推荐课程）
     */
    public List<CourseEntity> findCourseListByType(int courseType) {
        // For example, findCourseListByType(2) returns every row whose COURSE_TYPE is 2 with no
        // ORDER BY applied; a type that has no rows gives an empty list.
        return queryBuilder().where(Properties.CourseType.eq(courseType)).list();
    }

    /**
     * 删除某一类型的课程
     */
    public void deleteCourseListByType(int courseType) {
        // Raw SQL on the DAO's database that removes every row of the type, including duplicates
        // of one course id. The type goes in as a bound argument, and the column name is taken
        // from Properties so that it follows the schema.
        db.execSQL("DELETE FROM \"" + TABLENAME + "\" WHERE \"" + Properties.CourseType.columnName + "\"=?",
                new Object[]{courseType});
    }
}
