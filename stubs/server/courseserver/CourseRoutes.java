/*
 * Registers the course routes; handlers read courses as JsonObjects from State and keep
 * per-account records (collected ids, watch times, shared ids) in State.Account. courses() picks a
 * v1/200 list by type and, when orderBy is clickCount, sorts it by clickNum, highest first.
 * courseList renders each course with Views.course, and course() turns an unknown id into a
 * CODE_ERROR failure. Empty personal lists ("marked", "my" and the schedule) fail with
 * CODE_NO_DATA instead of returning an empty array. Collecting toggles: an id that is present is
 * removed, otherwise it is added. A comment's star is rounded from a decimal and must fall in 0 to
 * 5. The scan record takes objectId, then id, then courseId, and raises clickNum on the returned
 * course object.
 */
package courseserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Courses: the lists by type, a course and its intro, chapters, comments, collect, watch progress
 * and the schedule built from it, share and scan records.
 */
final class CourseRoutes {
    private CourseRoutes() {
    }

    static void register(CourseServer server) {
        // Course lists by type, paged by pageNum/pageSize.
        server.route("v1/200", call -> {
            String type = call.required("type");
            boolean personal = "marked".equals(type) || "my".equals(type);
            State.Account viewer = personal ? call.account() : call.accountOrNull();
            List<JsonObject> courses = courses(call, type, viewer);
            if (personal && courses.isEmpty()) {
                throw new CourseServer.Failure(CourseServer.CODE_NO_DATA, "暂无课程");
            }
            return courseList(call, Json.page(courses, call), viewer);
        });

        // A course's intro and its labels, joined by "，".
        server.route("v1/202", call -> {
            JsonObject course = course(call, call.requiredLong("courseId"));
            JsonObject data = new JsonObject();
            data.addProperty("courseId", course.get("id").getAsLong());
            data.addProperty("title", Json.str(course, "title"));
            data.addProperty("intro", Json.str(course, "intro"));
            data.addProperty("tags", Views.tags(call.server.state, course));
            return data;
        });

        // A course's chapters, each with where the viewer stopped (lastTime, ms).
        server.route("v1/203", call -> {
            State.Account viewer = call.accountOrNull();
            JsonObject course = course(call, call.requiredLong("courseId"));
            JsonArray result = new JsonArray();
            int index = 1;
            for (JsonElement chapter : course.getAsJsonArray("chapters")) {
                result.add(Views.chapter(call, chapter.getAsJsonObject(), index++, viewer));
            }
            return result;
        });

        // Watch progress: courseItemId, time (ms).
        server.route("v1/204", call -> {
            State state = call.server.state;
            State.Account account = call.account();
            long itemId = call.requiredLong("courseItemId");
            long time = call.requiredLong("time");
            JsonObject course = state.courseOfChapter(itemId);
            if (course == null) {
                throw AccountRoutes.fail("章节不存在");
            }
            if (time < 0) {
                throw AccountRoutes.fail("参数time格式错误");
            }
            account.watched.put(itemId, time);
            account.lastWatchedAt.put(course.get("id").getAsLong(), System.currentTimeMillis());
            JsonObject data = new JsonObject();
            data.addProperty("courseItemId", itemId);
            data.addProperty("time", time);
            data.addProperty("schedule", Views.schedule(account, course));
            return data;
        });

        // Whether the viewer has collected the course: type=course, id.
        server.route("v1/205", call -> {
            State.Account account = call.account();
            if (!"course".equals(call.param("type"))) {
                throw AccountRoutes.fail("不支持的收藏类型");
            }
            long id = course(call, call.requiredLong("id")).get("id").getAsLong();
            return collected(account, id);
        });

        // Collect or uncollect the course. CoursePlayActivity reads 999996 here as "log in first".
        server.route("v1/206", call -> {
            State.Account account = call.account(CourseServer.CODE_NO_DATA);
            long id = course(call, call.requiredLong("courseId")).get("id").getAsLong();
            if (!account.collectedCourses.remove(id)) {
                account.collectedCourses.add(id);
            }
            return collected(account, id);
        });

        // A comment: courseId, content, star (0-5).
        server.route("v1/207", call -> {
            State state = call.server.state;
            State.Account account = call.account();
            JsonObject course = course(call, call.requiredLong("courseId"));
            String content = call.param("content").trim();
            if (content.isEmpty()) {
                throw AccountRoutes.fail("评论内容不能为空");
            }
            if (content.length() > 300) {
                throw AccountRoutes.fail("评论不能超过300字");
            }
            int star = (int) Math.round(parseDouble(call.param("star"), -1));
            if (star < 0 || star > 5) {
                throw AccountRoutes.fail("评分为0-5分");
            }
            State.Comment comment = new State.Comment();
            comment.id = state.newObjectId();
            comment.courseId = course.get("id").getAsLong();
            comment.userId = account.id;
            comment.authorName = account.nickname;
            comment.cover = account.avatarUrl;
            comment.content = content;
            comment.score = star;
            comment.pubTime = System.currentTimeMillis();
            state.comments.add(comment);
            return Views.courseComment(call, comment);
        });

        // Comments: type=course with courseId, or type=my for the viewer's own; newest first, paged.
        server.route("v1/208", call -> {
            State state = call.server.state;
            List<State.Comment> comments = new ArrayList<>();
            JsonArray result = new JsonArray();
            if ("my".equals(call.param("type"))) {
                State.Account account = call.account();
                for (State.Comment comment : state.comments) {
                    if (comment.userId == account.id) {
                        comments.add(comment);
                    }
                }
                comments.sort(Comparator.comparingLong((State.Comment c) -> c.pubTime).reversed());
                for (State.Comment comment : Json.page(comments, call)) {
                    result.add(Views.myComment(call, comment));
                }
            } else {
                long courseId = course(call, call.requiredLong("courseId")).get("id").getAsLong();
                for (State.Comment comment : state.comments) {
                    if (comment.courseId == courseId) {
                        comments.add(comment);
                    }
                }
                comments.sort(Comparator.comparingLong((State.Comment c) -> c.pubTime).reversed());
                for (State.Comment comment : Json.page(comments, call)) {
                    result.add(Views.courseComment(call, comment));
                }
            }
            return result;
        });

        // The "my" tab's last watched course (first of the list); a guest gets an empty list.
        server.route("v1/209", call -> {
            State.Account viewer = call.viewer();
            if (viewer == null) {
                return new JsonArray();
            }
            return courseList(call, watchedCourses(call, viewer), viewer);
        });

        // The schedule: watched courses with how much of each was watched, latest first, paged.
        server.route("v1/210", call -> {
            State.Account account = call.account();
            List<JsonObject> courses = watchedCourses(call, account);
            if (courses.isEmpty()) {
                throw new CourseServer.Failure(CourseServer.CODE_NO_DATA, "暂无学习记录");
            }
            return courseList(call, Json.page(courses, call), account);
        });

        // Share record: courseId (a course) or livecourseId (a live).
        server.route("v1/212", call -> {
            State state = call.server.state;
            State.Account account = call.account();
            if (!call.param("livecourseId").isEmpty()) {
                long id = call.requiredLong("livecourseId");
                if (state.live(id) == null) {
                    throw AccountRoutes.fail("直播不存在");
                }
                account.sharedLives.add(id);
            } else {
                account.sharedCourses.add(course(call, call.requiredLong("courseId")).get("id").getAsLong());
            }
            return null;
        });

        // One course.
        server.route("v1/214", call ->
                Views.course(call, course(call, call.requiredLong("courseId")), call.accountOrNull()));

        // Scan (view) record: type=course and the course's id (objectId, id or courseId) count one view.
        server.route("v1/100008", call -> {
            String type = call.param("type");
            if (!type.isEmpty() && !"course".equals(type)) {
                throw AccountRoutes.fail("不支持的记录类型");
            }
            long id = call.longParam("objectId", call.longParam("id", call.longParam("courseId", -1)));
            JsonObject course = course(call, id);
            course.addProperty("clickNum", Json.lng(course, "clickNum", 0) + 1);
            JsonObject data = new JsonObject();
            data.addProperty("clickNum", course.get("clickNum").getAsLong());
            return data;
        });
    }

    /** The courses of a v1/200 type, in the order the list shows them. */
    private static List<JsonObject> courses(Call call, String type, State.Account viewer) {
        State state = call.server.state;
        List<JsonObject> all = Json.objects(state.list("courses"));
        List<JsonObject> result = new ArrayList<>();
        switch (type) {
            case "boutique":
            case "recommended":
            case "famous":
            case "freeVip":
                for (JsonObject course : all) {
                    if (Json.flag(course, type)) {
                        result.add(course);
                    }
                }
                break;
            case "category":
            case "catTeacher": {
                long categoryId = call.requiredLong("categoryId");
                long teacherId = "catTeacher".equals(type) ? call.requiredLong("teacherId") : -1;
                for (JsonObject course : all) {
                    if (inCategory(state, course, categoryId)
                            && (teacherId < 0 || course.get("teacherId").getAsLong() == teacherId)) {
                        result.add(course);
                    }
                }
                break;
            }
            case "key": {
                String key = call.param("key").trim();
                for (JsonObject course : all) {
                    if (!key.isEmpty() && matches(state, course, key)) {
                        result.add(course);
                    }
                }
                break;
            }
            case "tags": {
                long tagId = call.requiredLong("tagsId");
                for (JsonObject course : all) {
                    if (Json.hasId(course, "tags", tagId)) {
                        result.add(course);
                    }
                }
                break;
            }
            case "teacher": {
                long teacherId = call.requiredLong("teacherId");
                for (JsonObject course : all) {
                    if (course.get("teacherId").getAsLong() == teacherId) {
                        result.add(course);
                    }
                }
                break;
            }
            case "marked": {
                List<Long> ids = new ArrayList<>(viewer.collectedCourses);
                Collections.reverse(ids);
                for (long id : ids) {
                    JsonObject course = state.course(id);
                    if (course != null) {
                        result.add(course);
                    }
                }
                break;
            }
            case "my":
                for (int i = state.orders.size() - 1; i >= 0; i--) {
                    State.Order order = state.orders.get(i);
                    JsonObject course = state.course(order.objectId);
                    if (order.paid && order.accountId == viewer.id && "onDemand".equals(order.type)
                            && course != null && !result.contains(course)) {
                        result.add(course);
                    }
                }
                break;
            default:
                throw AccountRoutes.fail("不支持的课程类型");
        }
        if ("clickCount".equals(call.param("orderBy"))) {
            result.sort(Comparator.comparingLong((JsonObject c) -> Json.lng(c, "clickNum", 0)).reversed());
        }
        return result;
    }

    /** Whether the course is in the category or in one of its children. */
    static boolean inCategory(State state, JsonObject course, long categoryId) {
        long courseCategory = course.get("categoryId").getAsLong();
        if (courseCategory == categoryId) {
            return true;
        }
        JsonObject category = state.find("categories", courseCategory);
        return category != null && category.get("pre_type_id").getAsLong() == categoryId;
    }

    /** Whether the key is in the course's title, intro, teacher, category or labels. */
    static boolean matches(State state, JsonObject course, String key) {
        JsonObject teacher = state.teacher(course.get("teacherId").getAsLong());
        JsonObject category = state.find("categories", course.get("categoryId").getAsLong());
        return Json.matches(key, Json.str(course, "title"), Json.str(course, "intro"),
                teacher == null ? "" : Json.str(teacher, "name"),
                category == null ? "" : Json.str(category, "title"),
                Views.tags(state, course));
    }

    /** The courses the account has watched, the latest first. */
    private static List<JsonObject> watchedCourses(Call call, State.Account account) {
        List<Long> ids = new ArrayList<>(account.lastWatchedAt.keySet());
        ids.sort(Comparator.comparingLong((Long id) -> account.lastWatchedAt.get(id)).reversed());
        List<JsonObject> result = new ArrayList<>();
        for (long id : ids) {
            JsonObject course = call.server.state.course(id);
            if (course != null) {
                result.add(course);
            }
        }
        return result;
    }

    static JsonArray courseList(Call call, List<JsonObject> courses, State.Account viewer) {
        JsonArray result = new JsonArray();
        for (JsonObject course : courses) {
            result.add(Views.course(call, course, viewer));
        }
        return result;
    }

    /** The course by id; an unknown one fails. */
    static JsonObject course(Call call, long id) {
        JsonObject course = call.server.state.course(id);
        if (course == null) {
            throw AccountRoutes.fail("课程不存在");
        }
        return course;
    }

    private static JsonObject collected(State.Account account, long courseId) {
        JsonObject data = new JsonObject();
        data.addProperty("isCollected", account.collectedCourses.contains(courseId) ? 1 : 0);
        return data;
    }

    private static double parseDouble(String text, double defValue) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
