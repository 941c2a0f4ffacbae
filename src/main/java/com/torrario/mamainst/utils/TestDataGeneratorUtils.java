/*
 * Builds fixed, in-memory sample lists of the app's data objects: courses, topics, teachers,
 * chapters, comments, lessons, orders, activities, live sessions, search entries and categories.
 * Each public static method allocates a new ArrayList on every call, fills it with objects built
 * through their setters and returns it, so callers get an independent list they can change without
 * affecting later calls. The methods share no state and can be called in any order. Only the
 * live-session builder reuses a helper, getLivePo, which supplies the common field values that
 * each entry then partly overrides.
 */
package com.torrario.mamainst.utils;

import com.torrario.mamainst.data.ActivePo;
import com.torrario.mamainst.data.CourseCategoryPo;
import com.torrario.mamainst.data.CourseChapterPo;
import com.torrario.mamainst.data.CourseCommentPo;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.data.LessonsPo;
import com.torrario.mamainst.data.LivePo;
import com.torrario.mamainst.data.OrderPo;
import com.torrario.mamainst.data.SearchPo;
import com.torrario.mamainst.data.TeacherPo;
import com.torrario.mamainst.data.TopicPo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static factory methods; nothing here keeps fields, so every result is rebuilt from
 * literals on each call.
 */
public class TestDataGeneratorUtils {

    /**
     * Returns nine CoursePo entries with id, cover, title and state set, in insertion order. The
     * ids run 1, 2, 3, 3, 5, 3, 3, 3, 3, so several entries share id 3 and code that matches on id
     * alone will find more than one.
     */
    public static List<CoursePo> genTestData() {
        List<CoursePo> list = new ArrayList<>();

        CoursePo courseInfo = new CoursePo();
        courseInfo.setId(1L);
        courseInfo.setCover("http://img2.3lian.com/2014/f2/37/d/40.jpg");
        courseInfo.setTitle("地产淡绿色的李开复拉丝粉阿里的开发");
        courseInfo.setState("未开始");
        list.add(courseInfo);

        CoursePo courseInfo1 = new CoursePo();
        courseInfo1.setId(2l);
        courseInfo1.setCover("http://img2.3lian.com/2014/f2/37/d/40.jpg");
        courseInfo1.setTitle("地产淡绿色的李开复拉丝粉阿里的开发");
        courseInfo1.setState("未开始");
        list.add(courseInfo1);

        CoursePo courseInfo2 = new CoursePo();
        courseInfo2.setId(3l);
        courseInfo2.setCover("http://img2.3lian.com/2014/f2/37/d/40.jpg");
        courseInfo2.setTitle("地产淡绿色的李开复拉丝粉阿里的开发");
        courseInfo2.setState("未开始");
        list.add(courseInfo2);

        // This fourth entry copies the third, including id 3, so the first four entries differ
        // only in id.
        CoursePo courseInfo11 = new CoursePo();
        courseInfo11.setId(3l);
        courseInfo11.setCover("http://img2.3lian.com/2014/f2/37/d/40.jpg");
        courseInfo11.setTitle("地产淡绿色的李开复拉丝粉阿里的开发");
        courseInfo11.setState("未开始");
        list.add(courseInfo11);

        // From here on, cover, title and state each carry a leading digit from 5 to 9, which makes
        // these last five entries tell apart in a list even where their ids match.
        CoursePo courseInfo3 = new CoursePo();
        courseInfo3.setId(5l);
        courseInfo3.setCover("5ttp://img2.3lian.com/2014/f2/37/d/40.jpg");
        courseInfo3.setTitle("5地产淡绿色的李开复拉丝粉阿里的开发");
        courseInfo3.setState("5未开始");
        list.add(courseInfo3);

        CoursePo courseInfo4 = new CoursePo();
        courseInfo4.setId(3l);
        courseInfo4.setCover("6http://img2.3lian.com/2014/f2/37/d/40.jpg");
        courseInfo4.setTitle("6地产淡绿色的李开复拉丝粉阿里的开发");
        courseInfo4.setState("6未开始");
        list.add(courseInfo4);

        CoursePo courseInfo5 = new CoursePo();
        courseInfo5.setId(3l);
        courseInfo5.setCover("7http://img2.3lian.com/2014/f2/37/d/40.jpg");
        courseInfo5.setTitle("7地产淡绿色的李开复拉丝粉阿里的开发");
        courseInfo5.setState("7未开始");
        list.add(courseInfo5);

        CoursePo courseInfo6 = new CoursePo();
        courseInfo6.setId(3l);
        courseInfo6.setCover("8http://img2.3lian.com/2014/f2/37/d/40.jpg");
        courseInfo6.setTitle("8地产淡绿色的李开复拉丝粉阿里的开发");
        courseInfo6.setState("8未开始");
        list.add(courseInfo6);

        CoursePo courseInfo7 = new CoursePo();
        courseInfo7.setId(3l);
        courseInfo7.setCover("9http://img2.3lian.com/2014/f2/37/d/40.jpg");
        courseInfo7.setTitle("9地产淡绿色的李开复拉丝粉阿里的开发");
        courseInfo7.setState("9未开始");
        list.add(courseInfo7);



        // The list has nine entries: four plain ones and five with digit prefixes.
        return list;
    }

    //获取话题测试数据
    public static List<TopicPo> getTopicList() {
        // Builds six topics that differ only in a trailing digit 1 to 6, added to both the title
        // and the author string, so list position k (from 0) holds digit k + 1.
        List<TopicPo> topics = new ArrayList<>();
        TopicPo topic = new TopicPo();
        topic.setTitle("地产淡绿色的李开复拉丝粉阿里的开地产淡绿色的李开复拉丝粉阿里的开1");
        topic.setAuthor("张飞1");
        topics.add(topic);

        TopicPo topic1 = new TopicPo();
        topic1.setTitle("地产淡绿色的李开复拉丝粉阿里的开地产淡绿色的李开复拉丝粉阿里的开2");
        topic1.setAuthor("张飞2");
        topics.add(topic1);

        TopicPo topic2 = new TopicPo();
        topic2.setTitle("地产淡绿色的李开复拉丝粉阿里的开地产淡绿色的李开复拉丝粉阿里的开3");
        topic2.setAuthor("张飞3");
        topics.add(topic2);


        TopicPo topic3 = new TopicPo();
        topic3.setTitle("地产淡绿色的李开复拉丝粉阿里的开地产淡绿色的李开复拉丝粉阿里的开4");
        topic3.setAuthor("张飞4");
        topics.add(topic3);


        TopicPo topic4 = new TopicPo();
        topic4.setTitle("地产淡绿色的李开复拉丝粉阿里的开地产淡绿色的李开复拉丝粉阿里的开5");
        topic4.setAuthor("张飞5");
        topics.add(topic4);


        TopicPo topic5 = new TopicPo();
        topic5.setTitle("地产淡绿色的李开复拉丝粉阿里的开地产淡绿色的李开复拉丝粉阿里的开6");
        topic5.setAuthor("张飞6");
        topics.add(topic5);
        // Each call returns a fresh six-element list.
        return topics;
    }

    /**
     * 测试课程列表
     */

    public static List<CoursePo> genTestCoursePoData() {

        // Builds eleven courses grouped by id and title: six with id 0, then three with id 1, then
        // two with id 2, each group with its own title. These titles match the three root titles
        // in getCourseCategoryList, but the ids 0, 1 and 2 differ from those roots' catIds 1, 5
        // and 3.
        List<CoursePo> courseList = new ArrayList<>();
        CoursePo courseInfo = new CoursePo();
        courseInfo.setId(0L);
        courseInfo.setTitle("亲子幼儿");


        courseInfo.setState("未开始");
        // No cover is set on these courses, unlike genTestData, so whatever CoursePo defaults to
        // is what callers see.
        courseList.add(courseInfo);

        CoursePo courseInfo1 = new CoursePo();
        courseInfo1.setId(0L);
        courseInfo1.setState("未开始");

        courseInfo1.setTitle("亲子幼儿");
        courseList.add(courseInfo1);

        CoursePo courseInfo2 = new CoursePo();
        courseInfo2.setId(0L);
        courseInfo2.setState("未开始");

        courseInfo2.setTitle("亲子幼儿");
        courseList.add(courseInfo2);

        CoursePo courseInfo3 = new CoursePo();
        courseInfo3.setId(0L);
        courseInfo3.setState("未开始");

        courseInfo3.setTitle("亲子幼儿");
        courseList.add(courseInfo3);

        CoursePo courseInfo4 = new CoursePo();
        courseInfo4.setId(0L);
        courseInfo4.setState("未开始");

        courseInfo4.setTitle("亲子幼儿");
        courseList.add(courseInfo4);

        CoursePo courseInfo5 = new CoursePo();
        courseInfo5.setId(0L);
        courseInfo5.setState("未开始");

        courseInfo5.setTitle("亲子幼儿");
        courseList.add(courseInfo5);

        // The second group starts here: ids switch from 0 to 1 and the title changes with them.
        CoursePo courseInfo6 = new CoursePo();
        courseInfo6.setId(1L);
        courseInfo6.setState("未开始");


        courseInfo6.setTitle("考试升学");
        courseList.add(courseInfo6);

        CoursePo courseInfo7 = new CoursePo();
        courseInfo7.setId(1L);
        courseInfo7.setState("未开始");

        courseInfo7.setTitle("考试升学");
        courseList.add(courseInfo7);


        CoursePo courseInfo8 = new CoursePo();
        courseInfo8.setId(1L);
        courseInfo8.setState("未开始");

        courseInfo8.setTitle("考试升学");
        courseList.add(courseInfo8);


        // The last group uses id 2; its two entries end the list at position 10.
        CoursePo courseInfo9 = new CoursePo();
        courseInfo9.setId(2L);
        courseInfo9.setState("未开始");


        courseInfo9.setTitle("特殊儿童");
        courseList.add(courseInfo9);

        CoursePo courseInfo10 = new CoursePo();
        courseInfo10.setId(2L);
        courseInfo10.setState("未开始");

        courseInfo10.setTitle("特殊儿童");
        courseList.add(courseInfo10);

        // Order is 6 + 3 + 2 = 11 entries, and the groups stay contiguous because they are added
        // in sequence.
        return courseList;
    }


    /**
     * 获取名师推荐
     */

    public static List<TeacherPo> getMasterList() {
        // Builds eight TeacherPo entries with only a name set; the first three names differ and
        // the last five share one name.
        List<TeacherPo> masterList = new ArrayList<>();
        TeacherPo master = new TeacherPo();
        master.setName("Tom");
        masterList.add(master);

        TeacherPo master2 = new TeacherPo();
        master2.setName("Jone");
        masterList.add(master2);

        TeacherPo master3 = new TeacherPo();
        master3.setName("Wang");
        masterList.add(master3);

        // From this entry on the same name repeats, so the names cannot be used to tell these last
        // five teachers apart.
        TeacherPo master4 = new TeacherPo();
        master4.setName("Gery");

        masterList.add(master4);
        TeacherPo master5 = new TeacherPo();
        master5.setName("Gery");

        masterList.add(master5);
        TeacherPo master6 = new TeacherPo();
        master6.setName("Gery");

        masterList.add(master6);
        TeacherPo master7 = new TeacherPo();
        master7.setName("Gery");

        masterList.add(master7);
        TeacherPo master8 = new TeacherPo();
        master8.setName("Gery");

        masterList.add(master8);
        return masterList;
    }

    /**
     * Builds an eleven-entry outline of three chapter headings, each followed by its sections.
     * Headings use type "0" and sections type "1", and index counts up across headings and
     * sections alike.
     */
    public static List<CourseChapterPo> getCourseChapterList() {
        List<CourseChapterPo> CourseChapterList = new ArrayList<>();
        // The first heading has no setIndex call, so its index is whatever CourseChapterPo
        // defaults to; indexes 1 to 10 start with the next entry.
        CourseChapterPo chapterInfo = new CourseChapterPo();
        chapterInfo.setTitle("第一章");
        chapterInfo.setType("0");


        // Sections of chapter one get indexes 1 and 2, right after their heading in the list.
        CourseChapterPo chapterInfo2 = new CourseChapterPo();
        chapterInfo2.setIndex(1);
        chapterInfo2.setType("1");
        chapterInfo2.setTitle("1-1 工具准备");

        CourseChapterPo chapterInfo3 = new CourseChapterPo();
        chapterInfo3.setIndex(2);
        chapterInfo3.setTitle("1-2 工具准备");
        chapterInfo3.setType("1");


        // The second heading takes index 3, so heading indexes fall in the same sequence as
        // section indexes and do not restart per chapter.
        CourseChapterPo chapterInfo4 = new CourseChapterPo();

        chapterInfo4.setTitle("第二章");
        chapterInfo4.setType("0");
        chapterInfo4.setIndex(3);


        CourseChapterPo chapterInfo5 = new CourseChapterPo();

        chapterInfo5.setIndex(4);
        chapterInfo5.setType("1");
        chapterInfo5.setTitle("2-1 工具准备");


        CourseChapterPo chapterInfo6 = new CourseChapterPo();
        chapterInfo6.setIndex(5);
        chapterInfo6.setType("1");
        chapterInfo6.setTitle("2-2 工具准备");

        // This entry is created after chapterInfo6 with index 6 and the same title "2-2", and is
        // added between chapterInfo6 and chapterInfo7 so list order and index order agree.
        CourseChapterPo chapterInfo12 = new CourseChapterPo();
        chapterInfo12.setIndex(6);
        chapterInfo12.setType("1");
        chapterInfo12.setTitle("2-2 工具准备");

        CourseChapterPo chapterInfo7 = new CourseChapterPo();
        chapterInfo7.setIndex(7);
        chapterInfo7.setType("1");
        chapterInfo7.setTitle("2-3 工具准备");


        CourseChapterPo chapterInfo8 = new CourseChapterPo();

        // The third heading has index 8, and its two sections take 9 and 10.
        chapterInfo8.setTitle("第三章");
        chapterInfo8.setType("0");
        chapterInfo8.setIndex(8);


        CourseChapterPo chapterInfo9 = new CourseChapterPo();

        chapterInfo9.setIndex(9);
        chapterInfo9.setType("1");
        chapterInfo9.setTitle("3-1 工具准备");


        CourseChapterPo chapterInfo10 = new CourseChapterPo();
        chapterInfo10.setIndex(10);
        chapterInfo10.setType("1");
        chapterInfo10.setTitle("3-2 工具准备");


        // Objects are built first and added only here, so list order comes from these add calls,
        // not from creation order; moving an add would reorder the outline.
        CourseChapterList.add(chapterInfo);
        CourseChapterList.add(chapterInfo2);
        CourseChapterList.add(chapterInfo3);

        CourseChapterList.add(chapterInfo4);
        CourseChapterList.add(chapterInfo5);
        CourseChapterList.add(chapterInfo6);
        CourseChapterList.add(chapterInfo12);
        CourseChapterList.add(chapterInfo7);

        CourseChapterList.add(chapterInfo8);
        CourseChapterList.add(chapterInfo9);
        CourseChapterList.add(chapterInfo10);

        return CourseChapterList;
    }

    /**
     * 生成评论集合5
     */
    public static List<CourseCommentPo> getTestCourseCommentList() {
        // Builds five comments with the same content text and five different author strings, in a
        // fixed order.
        List<CourseCommentPo> courseCommentList = new ArrayList<>();
        CourseCommentPo courseInfo = new CourseCommentPo();
        courseInfo.setAuthorName("用户甲");
        courseInfo.setContent("通俗易懂，太喜欢这个课程了，谢谢好老师！");
        courseCommentList.add(courseInfo);

        CourseCommentPo courseInfo2 = new CourseCommentPo();
        courseInfo2.setAuthorName("用户乙");
        courseInfo2.setContent("通俗易懂，太喜欢这个课程了，谢谢好老师！");
        courseCommentList.add(courseInfo2);

        CourseCommentPo courseInfo3 = new CourseCommentPo();
        courseInfo3.setAuthorName("用户丙");
        courseInfo3.setContent("通俗易懂，太喜欢这个课程了，谢谢好老师！");
        courseCommentList.add(courseInfo3);

        CourseCommentPo courseInfo4 = new CourseCommentPo();
        courseInfo4.setAuthorName("用户丁");
        courseInfo4.setContent("通俗易懂，太喜欢这个课程了，谢谢好老师！");
        courseCommentList.add(courseInfo4);

        CourseCommentPo courseInfo5 = new CourseCommentPo();
        courseInfo5.setAuthorName("用户戊");
        courseInfo5.setContent("通俗易懂，太喜欢这个课程了，谢谢好老师！");
        courseCommentList.add(courseInfo5);
        return courseCommentList;
    }

    /**
     * 我的课程列表
     */

    public static List<LessonsPo> getTestMyLessonsList() {
        // Builds five LessonsPo entries with an image URL, a name and a progress value. Progress
        // runs 50, 10, 80, 100, 0, so both ends of a 0-to-100 range are present.
        List<LessonsPo> MyLessonsInfo_list = new ArrayList<>();
        LessonsPo myLessonsInfo = new LessonsPo();
        myLessonsInfo.setImgUrl("http://asdsadsad.png");
        myLessonsInfo.setLessonsName("孩子睡觉不踏实怎么办");
        myLessonsInfo.setProgress(50);
        MyLessonsInfo_list.add(myLessonsInfo);

        LessonsPo myLessonsInfo1 = new LessonsPo();
        myLessonsInfo1.setImgUrl("http://asdsadsad.png");
        myLessonsInfo1.setLessonsName("孩子心中的童话王国");
        myLessonsInfo1.setProgress(10);
        MyLessonsInfo_list.add(myLessonsInfo1);

        LessonsPo myLessonsInfo2 = new LessonsPo();
        myLessonsInfo2.setImgUrl("http://asdsadsad.png");
        myLessonsInfo2.setLessonsName("汉字的故事");
        myLessonsInfo2.setProgress(80);
        MyLessonsInfo_list.add(myLessonsInfo2);

        LessonsPo myLessonsInfo3 = new LessonsPo();
        myLessonsInfo3.setImgUrl("http://asdsadsad.png");
        myLessonsInfo3.setLessonsName("2016考验故事真题解析");
        myLessonsInfo3.setProgress(100);
        // This entry sets progress 100, the upper end of the values used here.
        MyLessonsInfo_list.add(myLessonsInfo3);

        LessonsPo myLessonsInfo4 = new LessonsPo();
        myLessonsInfo4.setImgUrl("http://asdsadsad.png");
        // This deliberately long name gives a view a text that overflows a normal single-line
        // width.
        myLessonsInfo4.setLessonsName("怎样拍摄儿童的唯美水下摄影撒旦机拉斯首都加拉建立健康的拉动金卡价接口啊三季度金砂丹啊");
        // Progress 0 gives the lower end, so a progress display sees both 0 and 100 in one list.
        myLessonsInfo4.setProgress(0);
        MyLessonsInfo_list.add(myLessonsInfo4);
        return MyLessonsInfo_list;
    }

    /**
     * 订单
     */

    public static List<OrderPo> getTestMyOrderList() {
        // Returns a new empty list on each call, so callers that check for no orders always take
        // that path.
        List<OrderPo> myOrderInfo_List = new ArrayList<>();
        return myOrderInfo_List;
    }

    /**
     * Like the order list, this returns a new empty ActivePo list every time.
     */
    public static List<ActivePo> getTestMyList() {
        List<ActivePo> myInfo_List = new ArrayList<>();
        return myInfo_List;
    }

    /**
     * Builds ten LivePo objects that set only watchNumber, with no title, cover or type.
     */
    public static List<LivePo> getLiveList() {
        List<LivePo> dataList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            LivePo bean = new LivePo();
            // The loop counter is joined to the unit character, so i = 0 gives "0万" and i = 9
            // gives "9万"; values stay single-digit because the loop stops before 10.
            bean.setWatchNumber(i + "万");
            dataList.add(bean);
        }
        return dataList;
    }


    public static List<SearchPo> getTestSearchList() {
        // Builds three SearchPo entries: one of type "1" and two of type "2". The first two share
        // a title, so only the type tells them apart.
        List<SearchPo> searchInfoList = new ArrayList<>();
        SearchPo searchInfo = new SearchPo();
        searchInfo.setType("1");
        searchInfo.setSearchTitle("新生儿食品知识");
        searchInfoList.add(searchInfo);


        SearchPo SearchInfo1 = new SearchPo();
        SearchInfo1.setType("2");
        SearchInfo1.setSearchTitle("新生儿食品知识");
        searchInfoList.add(SearchInfo1);

        SearchPo SearchInfo2 = new SearchPo();
        SearchInfo2.setType("2");
        SearchInfo2.setSearchTitle("妈妈课堂");
        searchInfoList.add(SearchInfo2);
        return searchInfoList;
    }

    public static List<CourseCategoryPo> getCourseCategoryList() {
        // Builds seventeen CourseCategoryPo entries as a flat list of a two-level tree. The three
        // roots have parentCatId 0 and catIds 1, 5 and 3, and each root's children follow it in
        // the list with parentCatId equal to that root's catId.
        List<CourseCategoryPo> courseCategoryList = new ArrayList<>();
        // First root, catId 1. Its six children right below all carry parentCatId 1 with catIds 2
        // to 7.
        CourseCategoryPo CategoryPo = new CourseCategoryPo();
        CategoryPo.setParentCatId(0l);
        CategoryPo.setTitle("亲子幼儿");
        CategoryPo.setCatId(1l);
        courseCategoryList.add(CategoryPo);

        CourseCategoryPo CategoryPo1 = new CourseCategoryPo();
        CategoryPo1.setParentCatId(1l);
        CategoryPo1.setTitle("准备怀孕");
        CategoryPo1.setCatId(2l);
        courseCategoryList.add(CategoryPo1);

        CourseCategoryPo CategoryPo2 = new CourseCategoryPo();
        CategoryPo2.setParentCatId(1l);
        CategoryPo2.setTitle("怀孕");
        CategoryPo2.setCatId(3l);
        courseCategoryList.add(CategoryPo2);

        CourseCategoryPo CategoryPo3 = new CourseCategoryPo();
        CategoryPo3.setParentCatId(1l);
        CategoryPo3.setTitle("0~5岁");
        CategoryPo3.setCatId(4l);
        courseCategoryList.add(CategoryPo3);

        CourseCategoryPo CategoryPo31 = new CourseCategoryPo();
        CategoryPo31.setParentCatId(1l);
        CategoryPo31.setTitle("新生儿");
        CategoryPo31.setCatId(5l);
        // Child catId 5 under root 1 has the same catId as the second root added further down, so
        // a lookup by catId 5 matches both.
        courseCategoryList.add(CategoryPo31);

        CourseCategoryPo CategoryPo32 = new CourseCategoryPo();
        CategoryPo32.setParentCatId(1l);
        CategoryPo32.setTitle("1~5岁");
        CategoryPo32.setCatId(6l);
        courseCategoryList.add(CategoryPo32);


        CourseCategoryPo CategoryPo33 = new CourseCategoryPo();
        CategoryPo33.setParentCatId(1l);
        CategoryPo33.setTitle("10~500岁");
        CategoryPo33.setCatId(7l);
        courseCategoryList.add(CategoryPo33);


        // Second root, catId 5. Its children use catIds 2, 3 and 4 again, so catIds are unique
        // only within one parent and not across the list.
        CourseCategoryPo CategoryPo4 = new CourseCategoryPo();
        CategoryPo4.setParentCatId(0l);
        CategoryPo4.setTitle("考试升学");
        CategoryPo4.setCatId(5l);
        courseCategoryList.add(CategoryPo4);

        CourseCategoryPo CategoryPo5 = new CourseCategoryPo();
        CategoryPo5.setParentCatId(5l);
        CategoryPo5.setTitle("高考自愿");
        CategoryPo5.setCatId(2l);
        courseCategoryList.add(CategoryPo5);

        CourseCategoryPo CategoryPo6 = new CourseCategoryPo();
        CategoryPo6.setParentCatId(5l);
        CategoryPo6.setTitle("高校的解析");
        CategoryPo6.setCatId(3l);
        courseCategoryList.add(CategoryPo6);

        CourseCategoryPo CategoryPo7 = new CourseCategoryPo();
        CategoryPo7.setParentCatId(5l);
        CategoryPo7.setTitle("专业的选择");
        CategoryPo7.setCatId(4l);
        courseCategoryList.add(CategoryPo7);

        // This and the next entry repeat the previous one exactly (parent 5, catId 4, same title),
        // giving three identical children under root 5.
        CourseCategoryPo CategoryPo71 = new CourseCategoryPo();
        CategoryPo71.setParentCatId(5l);
        CategoryPo71.setTitle("专业的选择");
        CategoryPo71.setCatId(4l);
        courseCategoryList.add(CategoryPo71);

        CourseCategoryPo CategoryPo72 = new CourseCategoryPo();
        CategoryPo72.setParentCatId(5l);
        CategoryPo72.setTitle("专业的选择");
        CategoryPo72.setCatId(4l);
        courseCategoryList.add(CategoryPo72);

        // Third root, catId 3, with four children below using parentCatId 3 and catIds 4, 5 and 6.
        // Grouping by parentCatId gives 6 children for root 1, 5 for root 5 and 3 for root 3.
        CourseCategoryPo CategoryPo8 = new CourseCategoryPo();
        CategoryPo8.setParentCatId(0l);
        CategoryPo8.setTitle("特殊儿童");
        CategoryPo8.setCatId(3l);
        courseCategoryList.add(CategoryPo8);

        CourseCategoryPo CategoryPo9 = new CourseCategoryPo();
        CategoryPo9.setParentCatId(3l);
        CategoryPo9.setTitle("智力障碍");
        CategoryPo9.setCatId(4l);
        courseCategoryList.add(CategoryPo9);


        CourseCategoryPo CategoryPo10 = new CourseCategoryPo();
        CategoryPo10.setParentCatId(3l);
        CategoryPo10.setTitle("唐氏综合症");
        CategoryPo10.setCatId(5l);
        courseCategoryList.add(CategoryPo10);

        CourseCategoryPo CategoryPo11 = new CourseCategoryPo();
        CategoryPo11.setParentCatId(3l);
        CategoryPo11.setTitle("自闭症儿童");
        CategoryPo11.setCatId(6l);
        courseCategoryList.add(CategoryPo11);


        // Total is 1 + 6 + 1 + 5 + 1 + 3 = 17 entries, with every child listed after its root.
        return courseCategoryList;

    }

    /// live直播

    public static List<LivePo> genLivePoList() {
        // Builds nine live sessions in three runs of three, with liveType 1, then 2, then 3. Each
        // entry starts from getLivePo, so all share title, cover, teacher and watch count and
        // differ only in liveType.
        List<LivePo> list = new ArrayList<>();
        LivePo livePo = getLivePo();
        // getLivePo already sets liveType 1; setting it again here keeps the first run explicit
        // alongside the runs for types 2 and 3.
        livePo.setLiveType(1);
        list.add(livePo);

        LivePo livePo1 = getLivePo();
        livePo1.setLiveType(1);
        list.add(livePo1);

        LivePo livePo2 = getLivePo();
        livePo2.setLiveType(1);
        list.add(livePo2);


        // The second run overrides the default type with 2; this works because each getLivePo call
        // returns a new object, so earlier entries keep their type.
        LivePo livePo3 = getLivePo();
        livePo3.setLiveType(2);
        list.add(livePo3);

        LivePo livePo4 = getLivePo();
        livePo4.setLiveType(2);
        list.add(livePo4);

        LivePo livePo5 = getLivePo();
        livePo5.setLiveType(2);
        list.add(livePo5);


        // The last run uses type 3, making positions 6 to 8 the type-3 entries.
        LivePo livePo6 = getLivePo();
        livePo6.setLiveType(3);
        list.add(livePo6);

        LivePo livePo7 = getLivePo();
        livePo7.setLiveType(3);
        list.add(livePo7);

        LivePo livePo8 = getLivePo();
        livePo8.setLiveType(3);
        list.add(livePo8);

        // Result order is types 1,1,1,2,2,2,3,3,3.
        return list;
    }

    /**
     * Creates a new LivePo with shared fixed values on each call, so genLivePoList can change one
     * entry without touching the others.
     */
    private static LivePo getLivePo() {

        LivePo livePo = new LivePo();
        livePo.setLiveUrl("");
        // watchNumber here is the plain string "200", while getLiveList uses a digit followed by
        // the unit character, so code reading this field sees both forms.
        livePo.setWatchNumber("200");
        livePo.setTitle("自闭症儿童");
        livePo.setCover("http://p.qpic.cn/areabbs/0/bbscd_forum_201608_02_163833uzt52e3ieqb1q2y2.jpg.thumb.jpg/0");
        livePo.setIntro("自闭症儿童自闭症儿童自闭症儿童自闭症儿童自闭症儿童");
        // This default type 1 is kept only by the first run in genLivePoList; the other runs
        // replace it.
        livePo.setLiveType(1);
        livePo.setTeacherName("易中天");
        // Every live entry carries teacherId 10 and one teacher name, so all nine sessions point
        // to the same teacher.
        livePo.setTeacherId(10l);
        livePo.setTeacherCover("http://p.qpic.cn/areabbs/0/bbscd_forum_201608_02_163833uzt52e3ieqb1q2y2.jpg.thumb.jpg/0");
        return livePo;
    }


}
