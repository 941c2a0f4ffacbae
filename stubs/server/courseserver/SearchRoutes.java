package courseserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Search: the hot words (v1/10002), suggestions for typed text (v1/10004), courses and teachers
 * found by a key (v1/10009), and following or unfollowing a teacher (v1/402). Hot words come from
 * seed.json; the keys searched are remembered while the server runs and come back as suggestions.
 */
final class SearchRoutes {
    private static final int MAX_SUGGESTIONS = 10;

    private final CourseServer server;
    /** The keys searched, the latest first. */
    private final List<String> searched = new ArrayList<>();

    private SearchRoutes(CourseServer server) {
        this.server = server;
    }

    static void register(CourseServer server) {
        SearchRoutes routes = new SearchRoutes(server);
        server.route("v1/10002", routes::hotWords);
        server.route("v1/10004", routes::suggestions);
        server.route("v1/10009", routes::search);
        server.route("v1/402", routes::follow);
    }

    /** The app sends the number of words it wants under pageNum. */
    private Object hotWords(Call call) {
        JsonArray words = server.state.list("hotWords");
        int count = call.intParam("pageNum", words.size());
        JsonArray out = new JsonArray();
        for (int i = 0; i < words.size() && i < count; i++) {
            out.add(words.get(i));
        }
        return out;
    }

    /** Keys searched, hot words, course titles and teacher names that hold the text typed. */
    private Object suggestions(Call call) {
        String key = call.param("key").trim();
        Set<String> terms = new LinkedHashSet<>(searched);
        for (JsonElement word : server.state.list("hotWords")) {
            terms.add(word.getAsString());
        }
        for (JsonElement course : server.state.list("courses")) {
            terms.add(course.getAsJsonObject().get("title").getAsString());
        }
        for (JsonElement teacher : server.state.list("teachers")) {
            terms.add(teacher.getAsJsonObject().get("name").getAsString());
        }
        JsonArray out = new JsonArray();
        for (String term : terms) {
            if (!key.isEmpty() && term.contains(key) && out.size() < MAX_SUGGESTIONS) {
                out.add(term);
            }
        }
        return out;
    }

    /** type "course" or "teacher"; pageNum counts from 1. An empty key finds everything. */
    private Object search(Call call) {
        String type = call.required("type");
        String key = call.param("key").trim();
        int pageNum = Math.max(1, call.intParam("pageNum", 1));
        int pageSize = Math.max(1, call.intParam("pageSize", 20));
        JsonArray found = new JsonArray();
        if ("teacher".equals(type)) {
            State.Account account = call.accountOrNull();
            for (JsonElement element : server.state.list("teachers")) {
                JsonObject teacher = element.getAsJsonObject();
                if (holds(teacher, key, "name", "intro", "message")) {
                    JsonObject row = withImage(teacher);
                    row.addProperty("isLike", account != null
                            && account.followedTeachers.contains(teacher.get("id").getAsLong()));
                    found.add(row);
                }
            }
        } else if ("course".equals(type)) {
            remember(key);
            for (JsonElement element : server.state.list("courses")) {
                JsonObject course = element.getAsJsonObject();
                if (holds(course, key, "title", "teacherName", "intro")) {
                    found.add(withImage(course));
                }
            }
        } else {
            throw new CourseServer.Failure(CourseServer.CODE_ERROR, "未知的搜索类型" + type);
        }
        JsonArray page = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < found.size() && i < pageNum * pageSize; i++) {
            page.add(found.get(i));
        }
        return page;
    }

    /** A GET with token and idolId: follows the teacher, or unfollows one already followed. */
    private Object follow(Call call) {
        State.Account account = call.account();
        long id = call.longParam("idolId", -1);
        for (JsonElement element : server.state.list("teachers")) {
            JsonObject teacher = element.getAsJsonObject();
            if (teacher.get("id").getAsLong() == id) {
                boolean followed = account.followedTeachers.remove(id);
                if (!followed) {
                    account.followedTeachers.add(id);
                }
                teacher.addProperty("likeNum", teacher.get("likeNum").getAsInt() + (followed ? -1 : 1));
                return null;
            }
        }
        throw new CourseServer.Failure(CourseServer.CODE_ERROR, "没有这位导师");
    }

    private void remember(String key) {
        if (!key.isEmpty()) {
            searched.remove(key);
            searched.add(0, key);
        }
    }

    private static boolean holds(JsonObject item, String key, String... fields) {
        for (String field : fields) {
            if (item.has(field) && item.get(field).getAsString().contains(key)) {
                return true;
            }
        }
        return false;
    }

    /** A copy whose cover, a path on this server, is given as a full URL. */
    private JsonObject withImage(JsonObject item) {
        JsonObject copy = item.deepCopy();
        if (copy.has("cover") && !copy.get("cover").getAsString().startsWith("http")) {
            copy.addProperty("cover", server.getBaseUrl() + copy.get("cover").getAsString());
        }
        return copy;
    }
}
