package courseserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The home page's paths and the teachers': banners, the course lists by type, tags, news, the
 * unread-message flag, the teacher list (all or by course category), a teacher's detail and the
 * follow toggle. Answers come from seed.json's banners, courses, teachers, labels, news and
 * messages, and from each account's follows and read marks.
 */
final class HomeRoutes {
    private HomeRoutes() {
    }

    static void register(CourseServer server) {
        server.route("v1/10000", call -> banners(call));
        server.route("v1/200", call -> courseList(call));
        server.route("v1/211", call -> labels(call));
        server.route("v1/703", call -> news(call));
        server.route("v1/602", call -> hasUnread(call));
        server.route("v1/400", call -> teacherList(call, null));
        server.route("v1/403", call -> teacherList(call, call.required("categoryId")));
        server.route("v1/401", call -> teacher(call, call.accountOrNull(), findTeacher(call, call.required("teacherId"))));
        server.route("v1/402", call -> follow(call));
    }

    /** The seed's banners of the position asked (all of them when none is asked). */
    private static JsonArray banners(Call call) {
        String position = call.param("position");
        JsonArray out = new JsonArray();
        for (JsonElement element : call.server.state.list("banners")) {
            JsonObject seed = element.getAsJsonObject();
            if (!position.isEmpty() && !position.equals(seed.get("position").getAsString())) {
                continue;
            }
            JsonObject banner = new JsonObject();
            banner.addProperty("id", seed.get("id").getAsLong());
            banner.addProperty("objectId", seed.get("objectId").getAsLong());
            banner.addProperty("imageUrl", image(call, seed.get("image").getAsString()));
            banner.addProperty("link", seed.has("link") ? call.server.getBaseUrl() + seed.get("link").getAsString() : "");
            banner.addProperty("linkType", seed.get("linkType").getAsString());
            String linkType = seed.get("linkType").getAsString();
            if ("0".equals(linkType) || "course".equals(linkType)) {
                JsonObject course = findById(call.server.state.list("courses"), seed.get("objectId").getAsLong());
                if (course != null) {
                    banner.add("coursePo", course(call, course));
                }
            }
            out.add(banner);
        }
        return out;
    }

    /** A page of courses: those marked with the type (boutique, recommended, famous) or one teacher's. */
    private static JsonArray courseList(Call call) {
        String type = call.required("type");
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement element : call.server.state.list("courses")) {
            JsonObject course = element.getAsJsonObject();
            boolean match;
            if ("teacher".equals(type)) {
                match = course.get("teacherId").getAsString().equals(call.required("teacherId"));
            } else if ("boutique".equals(type) || "recommended".equals(type) || "famous".equals(type)) {
                match = course.getAsJsonArray("marks").contains(new JsonPrimitive(type));
            } else {
                throw new CourseServer.Failure(CourseServer.CODE_ERROR, "不支持的课程类型" + type);
            }
            if (match) {
                matches.add(course);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject course : page(call, matches, 10)) {
            out.add(course(call, course));
        }
        return out;
    }

    private static JsonArray labels(Call call) {
        JsonArray out = new JsonArray();
        for (JsonElement element : call.server.state.list("labels")) {
            JsonObject seed = element.getAsJsonObject();
            JsonObject label = new JsonObject();
            label.addProperty("id", seed.get("id").getAsLong());
            label.addProperty("title", seed.get("title").getAsString());
            label.addProperty("imageUrl", image(call, seed.get("image").getAsString()));
            out.add(label);
        }
        return out;
    }

    /** The newest news of the type asked, at most pageSize of them. */
    private static JsonArray news(Call call) {
        String type = call.param("type");
        int size = call.intParam("pageSize", 10);
        JsonArray out = new JsonArray();
        for (JsonElement element : call.server.state.list("news")) {
            JsonObject seed = element.getAsJsonObject();
            if (out.size() >= size) {
                break;
            }
            if (!type.isEmpty() && !type.equals(seed.get("type").getAsString())) {
                continue;
            }
            JsonObject news = new JsonObject();
            news.addProperty("id", seed.get("id").getAsLong());
            news.addProperty("title", seed.get("title").getAsString());
            news.addProperty("url", call.server.getBaseUrl() + "m/news/" + seed.get("id").getAsLong());
            out.add(news);
        }
        return out;
    }

    /** Whether the user of the token has a message not yet read; no token has none. */
    private static JsonObject hasUnread(Call call) {
        State.Account account = call.accountOrNull();
        boolean have = false;
        if (account != null) {
            for (JsonElement element : call.server.state.list("messages")) {
                if (!account.readMessages.contains(element.getAsJsonObject().get("id").getAsString())) {
                    have = true;
                    break;
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("isHave", have);
        return data;
    }

    /** A page of teachers, all of them or those teaching courses of the category. */
    private static JsonArray teacherList(Call call, String categoryId) {
        Set<String> ofCategory = null;
        if (categoryId != null) {
            ofCategory = new LinkedHashSet<>();
            for (JsonElement element : call.server.state.list("courses")) {
                JsonObject course = element.getAsJsonObject();
                if (course.get("categoryId").getAsString().equals(categoryId)) {
                    ofCategory.add(course.get("teacherId").getAsString());
                }
            }
        }
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement element : call.server.state.list("teachers")) {
            JsonObject teacher = element.getAsJsonObject();
            if (ofCategory == null || ofCategory.contains(teacher.get("id").getAsString())) {
                matches.add(teacher);
            }
        }
        // a token sent that is no longer good is a login that has expired; no token lists for a guest
        State.Account account = call.param("token").isEmpty() ? null : call.account();
        JsonArray out = new JsonArray();
        for (JsonObject teacher : page(call, matches, 10)) {
            out.add(teacher(call, account, teacher));
        }
        return out;
    }

    /** Follows the teacher, or unfollows one already followed; the teacher's count follows. */
    private static Object follow(Call call) {
        State.Account account = call.account();
        JsonObject teacher = findTeacher(call, call.required("idolId"));
        long id = teacher.get("id").getAsLong();
        int likeNum = teacher.get("likeNum").getAsInt();
        if (account.followedTeachers.remove(id)) {
            teacher.addProperty("likeNum", likeNum - 1);
        } else {
            account.followedTeachers.add(id);
            teacher.addProperty("likeNum", likeNum + 1);
        }
        return null;
    }

    private static JsonObject findTeacher(Call call, String id) {
        JsonObject teacher = null;
        try {
            teacher = findById(call.server.state.list("teachers"), Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            // no such teacher
        }
        if (teacher == null) {
            throw new CourseServer.Failure(CourseServer.CODE_NO_DATA, "没有这位导师");
        }
        return teacher;
    }

    private static JsonObject teacher(Call call, State.Account account, JsonObject seed) {
        JsonObject teacher = new JsonObject();
        long id = seed.get("id").getAsLong();
        teacher.addProperty("id", id);
        teacher.addProperty("name", seed.get("name").getAsString());
        teacher.addProperty("intro", seed.get("intro").getAsString());
        teacher.addProperty("cover", image(call, seed.get("image").getAsString()));
        teacher.addProperty("likeNum", seed.get("likeNum").getAsInt());
        teacher.addProperty("isLike", account != null && account.followedTeachers.contains(id));
        teacher.addProperty("message", seed.get("message").getAsString());
        return teacher;
    }

    private static JsonObject course(Call call, JsonObject seed) {
        JsonObject course = new JsonObject();
        course.addProperty("id", seed.get("id").getAsLong());
        course.addProperty("title", seed.get("title").getAsString());
        JsonObject teacher = findById(call.server.state.list("teachers"), seed.get("teacherId").getAsLong());
        course.addProperty("teacherName", teacher == null ? "" : teacher.get("name").getAsString());
        course.addProperty("teacherId", seed.get("teacherId").getAsLong());
        course.addProperty("intro", seed.get("intro").getAsString());
        course.addProperty("price", seed.get("price").getAsDouble());
        course.addProperty("payState", 0);
        course.addProperty("clickNum", seed.get("clickNum").getAsInt());
        course.addProperty("cover", image(call, seed.get("image").getAsString()));
        return course;
    }

    /** The page pageNum (from 1) of pageSize items, with the given size when none is sent. */
    private static <T> List<T> page(Call call, List<T> all, int defaultSize) {
        int size = Math.max(1, call.intParam("pageSize", defaultSize));
        int num = Math.max(1, call.intParam("pageNum", 1));
        int from = Math.min(all.size(), (num - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static JsonObject findById(JsonArray list, long id) {
        for (JsonElement element : list) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String image(Call call, String name) {
        return call.server.getBaseUrl() + "images/" + name;
    }
}
