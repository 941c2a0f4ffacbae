package courseserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Search: hot words (from the seed's counts plus what users search), suggestions while typing,
 * and the course and teacher results. The app reads the word lists as text and splits it on ",",
 * so words with "," or quotes are left out.
 */
final class SearchRoutes {
    private static final int MAX_SUGGESTIONS = 10;

    private SearchRoutes() {
    }

    static void register(CourseServer server) {
        // Hot words, most searched first; pageNum is how many the app wants.
        server.route("v1/10002", call -> {
            int count = call.intParam("pageNum", 10);
            List<Map.Entry<String, Integer>> words = new ArrayList<>(call.server.state.searchCounts.entrySet());
            words.sort((a, b) -> b.getValue() - a.getValue());
            JsonArray result = new JsonArray();
            for (Map.Entry<String, Integer> word : words) {
                if (result.size() < Math.max(count, 0) && plain(word.getKey())) {
                    result.add(word.getKey());
                }
            }
            return result;
        });

        // Suggestions for a key: hot words, course titles and teacher names holding it.
        server.route("v1/10004", call -> {
            State state = call.server.state;
            String key = call.param("key").trim();
            Set<String> words = new LinkedHashSet<>();
            if (!key.isEmpty()) {
                List<Map.Entry<String, Integer>> hot = new ArrayList<>(state.searchCounts.entrySet());
                hot.sort((a, b) -> b.getValue() - a.getValue());
                for (Map.Entry<String, Integer> word : hot) {
                    if (Json.matches(key, word.getKey())) {
                        words.add(word.getKey());
                    }
                }
                for (JsonObject course : Json.objects(state.list("courses"))) {
                    if (Json.matches(key, Json.str(course, "title"))) {
                        words.add(Json.str(course, "title"));
                    }
                }
                for (JsonObject teacher : Json.objects(state.list("teachers"))) {
                    if (Json.matches(key, Json.str(teacher, "name"))) {
                        words.add(Json.str(teacher, "name"));
                    }
                }
            }
            JsonArray result = new JsonArray();
            for (String word : words) {
                if (result.size() < MAX_SUGGESTIONS && plain(word)) {
                    result.add(word);
                }
            }
            return result;
        });

        // Search results: type teacher gives teachers; course (and category / catTeacher with
        // categoryId, teacherId) gives courses; key is matched in titles, intros, names, labels. A
        // first page counts the key as searched once.
        server.route("v1/10009", call -> {
            State state = call.server.state;
            State.Account viewer = call.accountOrNull();
            String type = call.param("type");
            String key = call.param("key").trim();
            if (!key.isEmpty() && call.intParam("pageNum", 1) <= 1) {
                state.searchCounts.merge(key, 1, Integer::sum);
            }
            JsonArray result = new JsonArray();
            if ("teacher".equals(type)) {
                List<JsonObject> teachers = new ArrayList<>();
                for (JsonObject teacher : Json.objects(state.list("teachers"))) {
                    if (key.isEmpty() || Json.matches(key, Json.str(teacher, "name"), Json.str(teacher, "intro"),
                            Json.str(teacher, "message"))) {
                        teachers.add(teacher);
                    }
                }
                for (JsonObject teacher : Json.page(teachers, call)) {
                    result.add(Views.teacher(call, teacher, viewer));
                }
                return result;
            }
            if (!type.isEmpty() && !"course".equals(type) && !"key".equals(type)
                    && !"category".equals(type) && !"catTeacher".equals(type)) {
                throw AccountRoutes.fail("不支持的搜索类型");
            }
            long categoryId = "category".equals(type) || "catTeacher".equals(type) ? call.requiredLong("categoryId") : -1;
            long teacherId = "catTeacher".equals(type) ? call.requiredLong("teacherId") : -1;
            List<JsonObject> courses = new ArrayList<>();
            for (JsonObject course : Json.objects(state.list("courses"))) {
                if ((key.isEmpty() || CourseRoutes.matches(state, course, key))
                        && (categoryId < 0 || CourseRoutes.inCategory(state, course, categoryId))
                        && (teacherId < 0 || course.get("teacherId").getAsLong() == teacherId)) {
                    courses.add(course);
                }
            }
            return CourseRoutes.courseList(call, Json.page(courses, call), viewer);
        });
    }

    private static boolean plain(String word) {
        return !word.contains(",") && !word.contains("\"");
    }
}
