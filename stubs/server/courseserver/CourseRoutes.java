package courseserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The course area of the server stand-in: categories, course lists, a course's info, chapters and
 * intro, comments, collecting, the teacher card and following, play marks and the progress list,
 * scan and share records. Courses, chapters, teachers and comments come from seed.json; what users
 * do is kept in their accounts (collections, follows, watch marks) and in the seed lists (new
 * comments, clickNum, shareNum).
 */
public final class CourseRoutes {
    private final CourseServer server;

    private CourseRoutes(CourseServer server) {
        this.server = server;
    }

    public static void register(CourseServer server) {
        CourseRoutes r = new CourseRoutes(server);
        server.route("v1/201", call -> r.categories(call));
        server.route("v1/200", call -> r.courseList(call));
        server.route("v1/214", call -> r.course(call.accountOrNull(), r.courseById(call.longParam("courseId", -1))));
        server.route("v1/202", call -> r.courseIntro(call));
        server.route("v1/203", call -> r.chapters(call));
        server.route("v1/204", call -> r.watchMark(call));
        server.route("v1/210", call -> r.progressList(call));
        server.route("v1/205", call -> r.isCollected(call));
        server.route("v1/206", call -> r.collect(call));
        server.route("v1/207", call -> r.addComment(call));
        server.route("v1/208", call -> r.comments(call));
        server.route("v1/212", call -> r.share(call));
        server.route("v1/100008", call -> r.scan(call));
        server.route("v1/401", call -> r.teacher(call));
        server.route("v1/402", call -> r.follow(call));
    }

    private String url(String path) {
        return path.startsWith("http") ? path : server.getBaseUrl() + path;
    }

    private Object categories(Call call) {
        JsonArray result = new JsonArray();
        for (JsonElement element : server.state.list("categories")) {
            JsonObject category = element.getAsJsonObject().deepCopy();
            category.addProperty("url_image", url(category.get("url_image").getAsString()));
            result.add(category);
        }
        return result;
    }

    JsonObject courseById(long id) {
        for (JsonElement element : server.state.list("courses")) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new CourseServer.Failure(CourseServer.CODE_NO_DATA, "课程不存在");
    }

    private JsonObject teacherById(long id) {
        for (JsonElement element : server.state.list("teachers")) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new CourseServer.Failure(CourseServer.CODE_NO_DATA, "导师不存在");
    }

    /** The course as the app reads it (CoursePo), with the account's progress in it. */
    private JsonObject course(State.Account account, JsonObject seed) {
        JsonObject course = new JsonObject();
        for (String name : new String[]{"id", "title", "teacherId", "intro", "price", "clickNum"}) {
            course.add(name, seed.get(name));
        }
        course.addProperty("teacherName", teacherById(seed.get("teacherId").getAsLong()).get("name").getAsString());
        course.addProperty("cover", url(seed.get("cover").getAsString()));
        course.addProperty("payState", 0);
        course.addProperty("schedule", account == null ? 0 : schedule(account, seed));
        return course;
    }

    /** Watched share of the course's length, in percent. */
    private int schedule(State.Account account, JsonObject seed) {
        long total = 0;
        long watched = 0;
        for (JsonElement element : seed.getAsJsonArray("chapters")) {
            JsonObject chapter = element.getAsJsonObject();
            long length = Long.parseLong(chapter.get("length").getAsString()) * 1000;
            Long mark = account.watched.get(chapter.get("itemId").getAsLong());
            total += length;
            watched += mark == null ? 0 : Math.min(mark, length);
        }
        return total == 0 ? 0 : (int) (watched * 100 / total);
    }

    private boolean matches(JsonObject seed, Call call) {
        String type = call.param("type");
        switch (type) {
            case "category": {
                long id = call.longParam("categoryId", -1);
                long catId = seed.get("categoryId").getAsLong();
                return catId == id || parentOf(catId) == id;
            }
            case "catTeacher": {
                long id = call.longParam("categoryId", -1);
                long catId = seed.get("categoryId").getAsLong();
                return seed.get("teacherId").getAsLong() == call.longParam("teacherId", -1)
                        && (id <= 0 || catId == id || parentOf(catId) == id);
            }
            case "key":
                return seed.get("title").getAsString().contains(call.param("key"))
                        || seed.get("intro").getAsString().contains(call.param("key"));
            case "tags":
                for (JsonElement label : seed.getAsJsonArray("labels")) {
                    if (String.valueOf(label.getAsLong()).equals(call.param("tagsId"))) return true;
                }
                return false;
            case "boutique":
            case "recommended":
            case "famous":
            case "freeVip":
                return seed.get(type).getAsBoolean();
            default:
                return true;
        }
    }

    private long parentOf(long categoryId) {
        for (JsonElement element : server.state.list("categories")) {
            JsonObject category = element.getAsJsonObject();
            if (category.get("id").getAsLong() == categoryId) return category.get("pre_type_id").getAsLong();
        }
        return -1;
    }

    /** One page of a list: pageNum from 1, pageSize items. */
    private static <T> List<T> page(List<T> all, Call call) {
        int size = Math.max(1, call.intParam("pageSize", 10));
        int from = (Math.max(1, call.intParam("pageNum", 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private Object courseList(Call call) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : server.state.list("courses")) {
            if (matches(element.getAsJsonObject(), call)) found.add(element.getAsJsonObject());
        }
        if ("clickCount".equals(call.param("orderBy"))) {
            found.sort((a, b) -> b.get("clickNum").getAsInt() - a.get("clickNum").getAsInt());
        }
        JsonArray result = new JsonArray();
        for (JsonObject seed : page(found, call)) result.add(course(call.accountOrNull(), seed));
        return result;
    }

    private Object courseIntro(Call call) {
        JsonObject seed = courseById(call.longParam("courseId", -1));
        JsonObject result = new JsonObject();
        result.add("intro", seed.get("intro"));
        result.add("tags", seed.get("tags"));
        return result;
    }

    private Object chapters(Call call) {
        State.Account account = call.accountOrNull();
        JsonArray result = new JsonArray();
        for (JsonElement element : courseById(call.longParam("courseId", -1)).getAsJsonArray("chapters")) {
            JsonObject seed = element.getAsJsonObject();
            JsonObject chapter = new JsonObject();
            chapter.addProperty("type", "1");
            chapter.add("itemId", seed.get("itemId"));
            chapter.add("title", seed.get("title"));
            chapter.add("length", seed.get("length"));
            Long mark = account == null ? null : account.watched.get(seed.get("itemId").getAsLong());
            chapter.addProperty("lastTime", mark == null ? 0 : mark);
            String video = url(seed.get("video").getAsString());
            chapter.addProperty("url_s", video + "-s.mp4");
            chapter.addProperty("url_g", video + "-g.mp4");
            chapter.addProperty("url_h", video + "-h.mp4");
            result.add(chapter);
        }
        return result;
    }

    private Object watchMark(Call call) {
        State.Account account = call.account();
        long itemId = call.longParam("courseItemId", -1);
        boolean known = false;
        for (JsonElement course : server.state.list("courses")) {
            for (JsonElement chapter : course.getAsJsonObject().getAsJsonArray("chapters")) {
                known |= chapter.getAsJsonObject().get("itemId").getAsLong() == itemId;
            }
        }
        if (!known) throw new CourseServer.Failure(CourseServer.CODE_ERROR, "课时不存在");
        account.watched.put(itemId, call.longParam("time", 0));
        return null;
    }

    private Object progressList(Call call) {
        State.Account account = call.account();
        List<JsonObject> watched = new ArrayList<>();
        for (JsonElement element : server.state.list("courses")) {
            for (JsonElement chapter : element.getAsJsonObject().getAsJsonArray("chapters")) {
                if (account.watched.containsKey(chapter.getAsJsonObject().get("itemId").getAsLong())) {
                    watched.add(course(account, element.getAsJsonObject()));
                    break;
                }
            }
        }
        List<JsonObject> page = page(watched, call);
        if (page.isEmpty()) throw new CourseServer.Failure(CourseServer.CODE_NO_DATA, "暂无数据");
        JsonArray result = new JsonArray();
        for (JsonObject course : page) result.add(course);
        return result;
    }

    private Object isCollected(Call call) {
        State.Account account = call.account();
        JsonObject result = new JsonObject();
        result.addProperty("isCollected", account.collectedCourses.contains(call.longParam("id", -1)) ? 1 : 0);
        return result;
    }

    private Object collect(Call call) {
        State.Account account = call.accountOrNull();
        if (account == null) throw new CourseServer.Failure(CourseServer.CODE_NO_DATA, "请先登录");
        long id = courseById(call.longParam("courseId", -1)).get("id").getAsLong();
        if (!account.collectedCourses.remove(id)) account.collectedCourses.add(id);
        return null;
    }

    private Object addComment(Call call) {
        State.Account account = call.account();
        long id = courseById(call.longParam("courseId", -1)).get("id").getAsLong();
        JsonObject comment = new JsonObject();
        comment.addProperty("courseId", id);
        comment.addProperty("authorName", account.nickname);
        comment.addProperty("content", call.required("content"));
        comment.addProperty("score", call.intParam("star", 0));
        comment.addProperty("pubTime", System.currentTimeMillis());
        comment.addProperty("cover", account.avatarUrl);
        comment.addProperty("supportNum", 0);
        server.state.list("courseComments").add(comment);
        return null;
    }

    private Object comments(Call call) {
        long id = call.longParam("courseId", -1);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : server.state.list("courseComments")) {
            if (element.getAsJsonObject().get("courseId").getAsLong() == id) found.add(element.getAsJsonObject());
        }
        found.sort((a, b) -> Long.compare(b.get("pubTime").getAsLong(), a.get("pubTime").getAsLong()));
        JsonArray result = new JsonArray();
        for (JsonObject seed : page(found, call)) {
            JsonObject comment = seed.deepCopy();
            comment.remove("courseId");
            String cover = comment.get("cover").getAsString();
            comment.addProperty("cover", cover.isEmpty() ? "" : url(cover));
            result.add(comment);
        }
        return result;
    }

    private Object share(Call call) {
        call.account();
        JsonObject seed = courseById(call.longParam("courseId", -1));
        seed.addProperty("shareNum", seed.has("shareNum") ? seed.get("shareNum").getAsInt() + 1 : 1);
        return null;
    }

    private Object scan(Call call) {
        if ("course".equals(call.param("type"))) {
            JsonObject seed = courseById(call.longParam("objectId", -1));
            seed.addProperty("clickNum", seed.get("clickNum").getAsInt() + 1);
        }
        return null;
    }

    private Object teacher(Call call) {
        State.Account account = call.accountOrNull();
        JsonObject seed = teacherById(call.longParam("teacherId", -1));
        JsonObject teacher = seed.deepCopy();
        teacher.addProperty("cover", url(seed.get("cover").getAsString()));
        teacher.addProperty("likeNum", server.state.followers(seed.get("id").getAsLong()));
        teacher.addProperty("isLike", account != null && account.followedTeachers.contains(seed.get("id").getAsLong()));
        return teacher;
    }

    private Object follow(Call call) {
        State.Account account = call.account();
        long id = teacherById(call.longParam("idolId", -1)).get("id").getAsLong();
        if (!account.followedTeachers.remove(id)) account.followedTeachers.add(id);
        return null;
    }
}
