/*
 * Holds one DAO per cached entity type for a single session over a shared database. The
 * constructor clones each registered DaoConfig from the map DaoMaster built and attaches an
 * identity scope of the requested type to the copy. It then builds the DAO on that copy and
 * registers the DAO under its entity class, so the base session can route generic calls by entity
 * type. Each session works on its own config copies, so sessions do not share identity scopes even
 * though they share the database.
 */
package com.torrario.mamainst.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master configs, each carrying the identity scope initialised for
     * this session.
     */
    private final DaoConfig courseCategoryEntityDaoConfig;
    private final DaoConfig bannerEntityDaoConfig;
    private final DaoConfig courseEntityDaoConfig;
    private final DaoConfig teacherEntityDaoConfig;
    private final DaoConfig liveEntityDaoConfig;
    private final DaoConfig activeEntityDaoConfig;
    private final DaoConfig newEntityDaoConfig;
    private final DaoConfig labelEntityDaoConfig;

    /**
     * Each DAO is bound to its config above and to this session, and the same instance is returned
     * by its getter on every call.
     */
    private final CourseCategoryEntityDao courseCategoryEntityDao;
    private final BannerEntityDao bannerEntityDao;
    private final CourseEntityDao courseEntityDao;
    private final TeacherEntityDao teacherEntityDao;
    private final LiveEntityDao liveEntityDao;
    private final ActiveEntityDao activeEntityDao;
    private final NewEntityDao newEntityDao;
    private final LabelEntityDao labelEntityDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone leaves the master's config untouched, so other sessions can start from it with a
        // different scope. A DAO class missing from the map makes get return null, and this line
        // then throws a NullPointerException.
        courseCategoryEntityDaoConfig = daoConfigMap.get(CourseCategoryEntityDao.class).clone();
        // Runs on the copy, so the scope belongs to this session only.
        courseCategoryEntityDaoConfig.initIdentityScope(type);

        bannerEntityDaoConfig = daoConfigMap.get(BannerEntityDao.class).clone();
        bannerEntityDaoConfig.initIdentityScope(type);

        courseEntityDaoConfig = daoConfigMap.get(CourseEntityDao.class).clone();
        courseEntityDaoConfig.initIdentityScope(type);

        teacherEntityDaoConfig = daoConfigMap.get(TeacherEntityDao.class).clone();
        teacherEntityDaoConfig.initIdentityScope(type);

        liveEntityDaoConfig = daoConfigMap.get(LiveEntityDao.class).clone();
        liveEntityDaoConfig.initIdentityScope(type);

        activeEntityDaoConfig = daoConfigMap.get(ActiveEntityDao.class).clone();
        activeEntityDaoConfig.initIdentityScope(type);

        newEntityDaoConfig = daoConfigMap.get(NewEntityDao.class).clone();
        newEntityDaoConfig.initIdentityScope(type);

        labelEntityDaoConfig = daoConfigMap.get(LabelEntityDao.class).clone();
        labelEntityDaoConfig.initIdentityScope(type);

        // Each DAO receives its config only after initIdentityScope has run on it, so it is built
        // with the chosen scope.
        courseCategoryEntityDao = new CourseCategoryEntityDao(courseCategoryEntityDaoConfig, this);
        bannerEntityDao = new BannerEntityDao(bannerEntityDaoConfig, this);
        courseEntityDao = new CourseEntityDao(courseEntityDaoConfig, this);
        teacherEntityDao = new TeacherEntityDao(teacherEntityDaoConfig, this);
        liveEntityDao = new LiveEntityDao(liveEntityDaoConfig, this);
        activeEntityDao = new ActiveEntityDao(activeEntityDaoConfig, this);
        newEntityDao = new NewEntityDao(newEntityDaoConfig, this);
        labelEntityDao = new LabelEntityDao(labelEntityDaoConfig, this);

        // Keys are entity classes, so base-session methods that take an entity, such as insert,
        // can find the DAO from the entity's type.
        registerDao(CourseCategoryEntity.class, courseCategoryEntityDao);
        registerDao(BannerEntity.class, bannerEntityDao);
        registerDao(CourseEntity.class, courseEntityDao);
        registerDao(TeacherEntity.class, teacherEntityDao);
        registerDao(LiveEntity.class, liveEntityDao);
        registerDao(ActiveEntity.class, activeEntityDao);
        registerDao(NewEntity.class, newEntityDao);
        registerDao(LabelEntity.class, labelEntityDao);
    }

    public CourseCategoryEntityDao getCourseCategoryEntityDao() {
        return courseCategoryEntityDao;
    }

    public BannerEntityDao getBannerEntityDao() {
        return bannerEntityDao;
    }

    public CourseEntityDao getCourseEntityDao() {
        return courseEntityDao;
    }

    public TeacherEntityDao getTeacherEntityDao() {
        return teacherEntityDao;
    }

    public NewEntityDao getNewEntityDao() {
        return newEntityDao;
    }

    public LabelEntityDao getLabelEntityDao() {
        return labelEntityDao;
    }

}
