/*
 * Converts lists between the app's Po data objects and the matching Entity objects, with one
 * static method per direction for course categories, banners, courses, teachers, live sessions,
 * activities, news and labels. Every method has the same shape. Input that CollectionUtils.isEmpty
 * rejects yields null rather than an empty list. Otherwise a new ArrayList gets one freshly built
 * object per source element, in source order, filled field by field through getters and setters.
 * Most pairs copy the same fields both ways, but some fields are renamed across the boundary, and
 * a course's type exists only on the entity side and must be supplied by the caller.
 */
package com.torrario.mamainst.utils;

import com.torrario.mamainst.dao.ActiveEntity;
import com.torrario.mamainst.dao.BannerEntity;
import com.torrario.mamainst.dao.CourseCategoryEntity;
import com.torrario.mamainst.dao.CourseEntity;
import com.torrario.mamainst.dao.LabelEntity;
import com.torrario.mamainst.dao.LiveEntity;
import com.torrario.mamainst.dao.NewEntity;
import com.torrario.mamainst.dao.TeacherEntity;
import com.torrario.mamainst.data.ActivePo;
import com.torrario.mamainst.data.BannerPo;
import com.torrario.mamainst.data.CourseCategoryPo;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.data.LabelPo;
import com.torrario.mamainst.data.LivePo;
import com.torrario.mamainst.data.NewsPo;
import com.torrario.mamainst.data.TeacherPo;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The class has no fields, so its methods share no state and can be called in any order from any
 * place.
 */
public class PoEntityClassUtils {

    /**
     * Each entity is built through its four-argument constructor, so the argument order catId,
     * parentCatId, title, picUrl must match that constructor's parameter order; a swap would
     * silently mix up ids.
     */
    public static List<CourseCategoryEntity> parseCourseCategoryEntityList(List<CourseCategoryPo> source) {
        List<CourseCategoryEntity> entityList = null;
        if (CollectionUtils.isEmpty(source)) {
            return entityList;
        }
        entityList = new ArrayList<>();
        // Each element is read through its getters with no null check, so a null element in the
        // source throws a NullPointerException and stops the conversion; every loop below behaves
        // the same way.
        for (CourseCategoryPo orgObject : source) {
            CourseCategoryEntity entity = new CourseCategoryEntity(orgObject.getCatId(), orgObject.getParentCatId(), orgObject.getTitle(), orgObject.getPicUrl());
            entityList.add(entity);
        }
        return entityList;
    }

    /**
     * Inverse of parseCourseCategoryEntityList: for a category with id 5 and parentId 0, the Po
     * gets catId 5 and parentCatId 0, while picUrl and title are copied unchanged.
     */
    public static List<CourseCategoryPo> parseCourseCategoryPoList(List<CourseCategoryEntity> source) {
        List<CourseCategoryPo> poList = null;
        if (CollectionUtils.isEmpty(source)) {
            return poList;
        }
        poList = new ArrayList<>();
        for (CourseCategoryEntity entity : source) {
            CourseCategoryPo po = new CourseCategoryPo();
            po.setCatId(entity.getId());
            po.setParentCatId(entity.getParentId());
            po.setPicUrl(entity.getPicUrl());
            po.setTitle(entity.getTitle());
            poList.add(po);
        }
        return poList;
    }


    /**
     * Copies all five banner fields (id, imageUrl, link, linkType, objectId) one to one, and
     * parseBannerPoList copies the same five back, so a round trip through both keeps every field
     * these methods handle.
     */
    public static List<BannerEntity> parseBannerEntityList(List<BannerPo> source) {
        List<BannerEntity> entityList = null;
        if (CollectionUtils.isEmpty(source)) {
            return entityList;
        }
        entityList = new ArrayList<>();
        for (BannerPo orgObject : source) {
            BannerEntity entity = new BannerEntity();
            entity.setId(orgObject.getId());
            entity.setImageUrl(orgObject.getImageUrl());
            entity.setLink(orgObject.getLink());
            entity.setLinkType(orgObject.getLinkType());
            entity.setObjectId(orgObject.getObjectId());
            entityList.add(entity);
        }
        return entityList;
    }

    public static List<BannerPo> parseBannerPoList(List<BannerEntity> source) {
        List<BannerPo> poList = null;
        if (CollectionUtils.isEmpty(source)) {
            return poList;
        }
        poList = new ArrayList<>();
        for (BannerEntity entity : source) {
            BannerPo po = new BannerPo();
            po.setId(entity.getId());
            po.setObjectId(entity.getObjectId());
            po.setImageUrl(entity.getImageUrl());
            po.setLinkType(entity.getLinkType());
            po.setLink(entity.getLink());
            poList.add(po);
        }
        return poList;
    }

    /**
     * The courseType argument is stamped on every entity in the batch, because nothing is read
     * from the Po for it. For example, courseType 2 with three CoursePo gives three entities that
     * all have type 2, so a list mixing kinds must be split and converted in separate calls.
     */
    public static List<CourseEntity> parseCourseEntityList(List<CoursePo> source,int courseType) {
        List<CourseEntity> entityList = null;
        if (CollectionUtils.isEmpty(source)) {
            return entityList;
        }
        entityList = new ArrayList<>();
        for (CoursePo orgObject : source) {
            CourseEntity entity = new CourseEntity();
            entity.setId(orgObject.getId());
            entity.setCourseType(courseType);
            entity.setTitle(orgObject.getTitle());
            entity.setTeacherName(orgObject.getTeacherName());
            entity.setPrice(orgObject.getPrice());
            entity.setClickNum(orgObject.getClickNum());
            entity.setIntro(orgObject.getIntro());
            entity.setCover(orgObject.getCover());
            entity.setPayState(orgObject.getPayState());
            entity.setSchedule(orgObject.getSchedule());
            entity.setState(orgObject.getState());
            entity.setSupportNum(orgObject.getSupportNum());
            entity.setTeacherId(orgObject.getTeacherId());
            entityList.add(entity);
        }
        return entityList;
    }

    /**
     * Copies the same twelve fields as parseCourseEntityList in reverse but leaves out the
     * entity's course type. Converting these Po objects back to entities therefore needs that type
     * passed in again.
     */
    public static List<CoursePo> parseCoursePoList(List<CourseEntity> source) {
        List<CoursePo> poList = null;
        if (CollectionUtils.isEmpty(source)) {
            return poList;
        }
        poList = new ArrayList<>();
        for (CourseEntity entity : source) {
            CoursePo po = new CoursePo();
            po.setId(entity.getId());
            po.setTitle(entity.getTitle());
            po.setTeacherName(entity.getTeacherName());
            po.setPrice(entity.getPrice());
            po.setClickNum(entity.getClickNum());
            po.setIntro(entity.getIntro());
            po.setCover(entity.getCover());
            po.setPayState(entity.getPayState());
            po.setSchedule(entity.getSchedule());
            po.setState(entity.getState());
            po.setSupportNum(entity.getSupportNum());
            po.setTeacherId(entity.getTeacherId());
            poList.add(po);
            // Logs each course at verbose level right after it is added, so a list of n courses
            // writes n log lines.
            KLog.v("coursePo : title : "+po.getTitle()+", "+po.getTeacherName()+", "+po.getCover());
        }
        return poList;
    }

    /**
     * The Po's cover becomes the entity's picUrl, and its isLike flag goes through setIsLike;
     * name, id, intro, likeNum and message keep their names.
     */
    public static List<TeacherEntity> parseTeacherEntityList(List<TeacherPo> source) {
        List<TeacherEntity> entityList = null;
        if (CollectionUtils.isEmpty(source)) {
            return entityList;
        }
        entityList = new ArrayList<>();
        for (TeacherPo orgObject : source) {
            TeacherEntity entity = new TeacherEntity();
            entity.setName(orgObject.getName());
            entity.setPicUrl(orgObject.getCover());
            entity.setId(orgObject.getId());
            entity.setIntro(orgObject.getIntro());
            entity.setIsLike(orgObject.isLike());
            entity.setLikeNum(orgObject.getLikeNum());
            entity.setMessage(orgObject.getMessage());
            entityList.add(entity);
        }
        return entityList;
    }

    /**
     * Mirrors parseTeacherEntityList: picUrl goes back into cover, and getIsLike feeds setLike.
     */
    public static List<TeacherPo> parseTeacherPoList(List<TeacherEntity> source) {
        List<TeacherPo> poList = null;
        if (CollectionUtils.isEmpty(source)) {
            return poList;
        }
        poList = new ArrayList<>();
        for (TeacherEntity entity : source) {
            TeacherPo po = new TeacherPo();
            po.setName(entity.getName());
            po.setCover(entity.getPicUrl());
            po.setId(entity.getId());
            po.setIntro(entity.getIntro());
            po.setLike(entity.getIsLike());
            po.setLikeNum(entity.getLikeNum());
            po.setMessage(entity.getMessage());
            poList.add(po);
        }
        return poList;
    }

    /**
     * Copies each live session's fields by the same name, including live and review URLs, end
     * time, pay and watch state; the Po's boolean is read through isCanWatch.
     */
    public static List<LiveEntity> parseLiveEntityList(List<LivePo> source) {
        List<LiveEntity> entityList = null;
        if (CollectionUtils.isEmpty(source)) {
            return entityList;
        }
        entityList = new ArrayList<>();
        for (LivePo orgObject : source) {
            LiveEntity entity = new LiveEntity();
            entity.setCover(orgObject.getCover());
            entity.setIntro(orgObject.getIntro());
            entity.setId(orgObject.getId());
            entity.setArticleId(orgObject.getArticleId());
            entity.setCanWatch(orgObject.isCanWatch());
            entity.setEndTime(orgObject.getEndTime());
            entity.setIsPay(orgObject.getIsPay());
            entity.setWatchNumber(orgObject.getWatchNumber());
            entity.setTitle(orgObject.getTitle());
            entity.setTeacherName(orgObject.getTeacherName());
            entity.setTeacherId(orgObject.getTeacherId());
            entity.setState(orgObject.getState());
            entity.setReviewUrl(orgObject.getReviewUrl());
            entity.setPrice(orgObject.getPrice());
            entity.setLiveUrl(orgObject.getLiveUrl());
            entity.setArticleId(orgObject.getArticleId());
            entityList.add(entity);
        }
        return entityList;
    }

    /**
     * Reverse of parseLiveEntityList over the same fields, reading the watch flag through
     * getCanWatch.
     */
    public static List<LivePo> parseLivePoList(List<LiveEntity> source) {
        List<LivePo> poList = null;
        if (CollectionUtils.isEmpty(source)) {
            return poList;
        }
        poList = new ArrayList<>();
        for (LiveEntity entity : source) {
            LivePo po = new LivePo();
            po.setCover(entity.getCover());
            po.setIntro(entity.getIntro());
            po.setId(entity.getId());
            po.setArticleId(entity.getArticleId());
            po.setCanWatch(entity.getCanWatch());
            po.setEndTime(entity.getEndTime());
            po.setIsPay(entity.getIsPay());
            po.setWatchNumber(entity.getWatchNumber());
            po.setTitle(entity.getTitle());
            po.setTeacherName(entity.getTeacherName());
            po.setTeacherId(entity.getTeacherId());
            po.setState(entity.getState());
            po.setReviewUrl(entity.getReviewUrl());
            po.setPrice(entity.getPrice());
            po.setLiveUrl(entity.getLiveUrl());
            po.setArticleId(entity.getArticleId());
            poList.add(po);
        }
        return poList;
    }

    /**
     * Only title, intro, id and cover are carried over, and the Po's cover lands in the entity's
     * picUrl.
     */
    public static List<ActiveEntity> parseActiveEntityList(List<ActivePo> source) {
        List<ActiveEntity> entityList = null;
        if (CollectionUtils.isEmpty(source)) {
            return entityList;
        }
        entityList = new ArrayList<>();
        for (ActivePo orgObject : source) {
            ActiveEntity entity = new ActiveEntity();
            entity.setTitle(orgObject.getTitle());
            entity.setIntro(orgObject.getIntro());
            entity.setId(orgObject.getId());
            entity.setPicUrl(orgObject.getCover());
            entityList.add(entity);
        }
        return entityList;
    }

    /**
     * Maps the entity's picUrl back to cover, so an activity survives a round trip through both
     * methods with all four fields intact.
     */
    public static List<ActivePo> parseActivePoList(List<ActiveEntity> source) {
        List<ActivePo> poList = null;
        if (CollectionUtils.isEmpty(source)) {
            return poList;
        }
        poList = new ArrayList<>();
        for (ActiveEntity entity : source) {
            ActivePo po = new ActivePo();
            po.setTitle(entity.getTitle());
            po.setIntro(entity.getIntro());
            po.setId(entity.getId());
            po.setCover(entity.getPicUrl());
            poList.add(po);
        }
        return poList;
    }

    /**
     * Builds each NewsPo from the entity's id, title and url. The source type is NewEntity, the
     * target NewsPo.
     */
    public static List<NewsPo> parseNewPoList(List<NewEntity> source) {
        List<NewsPo> poList = null;
        if (CollectionUtils.isEmpty(source)) {
            return poList;
        }
        poList = new ArrayList<>();
        for (NewEntity entity : source) {
            NewsPo newPo = new NewsPo();
            newPo.setId(entity.getId());
            newPo.setTitle(entity.getTitle());
            newPo.setUrl(entity.getUrl());
            poList.add(newPo);
        }
        return poList;
    }

    /**
     * Reverse of parseNewPoList: title, id and url go from each NewsPo into a new NewEntity.
     */
    public static List<NewEntity> parseNewsEntityList(List<NewsPo> source) {
        List<NewEntity> entityList = null;
        if (CollectionUtils.isEmpty(source)) {
            return entityList;
        }
        entityList = new ArrayList<>();
        for (NewsPo orgObject : source) {
            NewEntity entity = new NewEntity();
            entity.setTitle(orgObject.getTitle());
            entity.setId(orgObject.getId());
            entity.setUrl(orgObject.getUrl());
            entityList.add(entity);
        }
        return entityList;
    }

    /**
     * The entity's urlImage becomes the Po's imageUrl, while id and title copy straight across.
     */
    public static List<LabelPo> parseLabelPoList(List<LabelEntity> source) {
        List<LabelPo> poList = null;
        if (CollectionUtils.isEmpty(source)) {
            return poList;
        }
        poList = new ArrayList<>();
        for (LabelEntity entity : source) {
            LabelPo po = new LabelPo();
            po.setId(entity.getId());
            po.setTitle(entity.getTitle());
            po.setImageUrl(entity.getUrlImage());
            poList.add(po);
        }
        return poList;
    }

    /**
     * Maps imageUrl back to urlImage, so a label round trip through both methods keeps all three
     * fields.
     */
    public static List<LabelEntity> parseLabelEntityList(List<LabelPo> source) {
        List<LabelEntity> entityList = null;
        if (CollectionUtils.isEmpty(source)) {
            return entityList;
        }
        entityList = new ArrayList<>();
        for (LabelPo orgObject : source) {
            LabelEntity entity = new LabelEntity();
            entity.setTitle(orgObject.getTitle());
            entity.setId(orgObject.getId());
            entity.setUrlImage(orgObject.getImageUrl());
            entityList.add(entity);
        }
        return entityList;
    }

}
