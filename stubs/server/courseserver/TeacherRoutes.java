package courseserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Teachers: the list, by category, one teacher, follow / unfollow and the followed list. */
final class TeacherRoutes {
    private TeacherRoutes() {
    }

    static void register(CourseServer server) {
        // All teachers, paged; orderBy defaultOrder (by id) or likeNum. The home page shows the
        // "log in again" dialog on 999994, which an unknown token gets here.
        server.route("v1/400", call -> {
            State state = call.server.state;
            State.Account viewer = call.viewer();
            List<JsonObject> teachers = Json.objects(state.list("teachers"));
            if ("likeNum".equals(call.param("orderBy"))) {
                teachers.sort(Comparator.comparingLong((JsonObject t) -> Views.likeNum(state, t)).reversed());
            }
            return teacherList(call, Json.page(teachers, call), viewer);
        });

        // One teacher.
        server.route("v1/401", call -> {
            JsonObject teacher = teacher(call, call.requiredLong("teacherId"));
            return Views.teacher(call, teacher, call.accountOrNull());
        });

        // Follow or unfollow a teacher: idolId.
        server.route("v1/402", call -> {
            State.Account account = call.account();
            JsonObject teacher = teacher(call, call.requiredLong("idolId"));
            long id = teacher.get("id").getAsLong();
            if (!account.followedTeachers.remove(id)) {
                account.followedTeachers.add(id);
            }
            JsonObject data = new JsonObject();
            data.addProperty("isLike", account.followedTeachers.contains(id));
            data.addProperty("likeNum", Views.likeNum(call.server.state, teacher));
            return data;
        });

        // Teachers who teach in a category (or its children), paged.
        server.route("v1/403", call -> {
            State state = call.server.state;
            long categoryId = call.requiredLong("categoryId");
            List<JsonObject> teachers = new ArrayList<>();
            for (JsonObject teacher : Json.objects(state.list("teachers"))) {
                long id = teacher.get("id").getAsLong();
                for (JsonObject course : Json.objects(state.list("courses"))) {
                    if (course.get("teacherId").getAsLong() == id && CourseRoutes.inCategory(state, course, categoryId)) {
                        teachers.add(teacher);
                        break;
                    }
                }
            }
            return teacherList(call, Json.page(teachers, call), call.accountOrNull());
        });

        // The teachers the account follows, the latest first, paged.
        server.route("v1/109", call -> {
            State.Account account = call.account();
            List<Long> ids = new ArrayList<>(account.followedTeachers);
            Collections.reverse(ids);
            List<JsonObject> teachers = new ArrayList<>();
            for (long id : ids) {
                JsonObject teacher = call.server.state.teacher(id);
                if (teacher != null) {
                    teachers.add(teacher);
                }
            }
            return teacherList(call, Json.page(teachers, call), account);
        });
    }

    private static JsonArray teacherList(Call call, List<JsonObject> teachers, State.Account viewer) {
        JsonArray result = new JsonArray();
        for (JsonObject teacher : teachers) {
            result.add(Views.teacher(call, teacher, viewer));
        }
        return result;
    }

    static JsonObject teacher(Call call, long id) {
        JsonObject teacher = call.server.state.teacher(id);
        if (teacher == null) {
            throw AccountRoutes.fail("老师不存在");
        }
        return teacher;
    }
}
