package courseserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The home and category pages: banners, news, labels, categories, the app's share link,
 * and the offline activities (files/test/...).
 */
final class HomeRoutes {
    private HomeRoutes() {
    }

    static void register(CourseServer server) {
        // Banners of a position (the home page sends 1).
        server.route("v1/10000", call -> {
            State.Account viewer = call.accountOrNull();
            long position = call.longParam("position", 1);
            JsonArray result = new JsonArray();
            for (JsonObject banner : Json.objects(call.server.state.list("banners"))) {
                if (Json.lng(banner, "position", 1) == position) {
                    result.add(Views.banner(call, banner, viewer));
                }
            }
            return result;
        });

        // News of a type (2 headlines, 1 live articles), newest first, paged by pageNum/pageSize.
        server.route("v1/703", call -> {
            List<JsonObject> news = new ArrayList<>();
            for (JsonObject item : Json.objects(call.server.state.list("news"))) {
                if (call.param("type").isEmpty() || Json.str(item, "type").equals(call.param("type"))) {
                    news.add(item);
                }
            }
            news.sort(Comparator.comparingLong(item -> item.get("minutesAgo").getAsLong()));
            JsonArray result = new JsonArray();
            for (JsonObject item : Json.page(news, call)) {
                result.add(Views.news(call, item));
            }
            return result;
        });

        // Labels (the home page's tag row).
        server.route("v1/211", call -> {
            JsonArray result = new JsonArray();
            for (JsonObject label : Json.objects(call.server.state.list("labels"))) {
                result.add(Views.label(call, label));
            }
            return result;
        });

        // Categories as one flat list (pre_type_id 0 for the top ones); type=children gives only
        // the children, up to pageSize.
        server.route("v1/201", call -> {
            boolean children = "children".equals(call.param("type"));
            List<JsonObject> categories = new ArrayList<>();
            for (JsonObject category : Json.objects(call.server.state.list("categories"))) {
                if (!children || category.get("pre_type_id").getAsLong() != 0) {
                    categories.add(category);
                }
            }
            JsonArray result = new JsonArray();
            for (JsonObject category : Json.page(categories, call)) {
                result.add(Views.category(call, category));
            }
            return result;
        });

        // The app's share text and link (type=share).
        server.route("v1/10010", call -> {
            if (!"share".equals(call.param("type"))) {
                throw AccountRoutes.fail("不支持的分享类型");
            }
            JsonObject share = call.server.state.object("share");
            JsonObject data = new JsonObject();
            data.addProperty("title", Json.str(share, "title"));
            data.addProperty("url", call.url(Json.str(share, "path")));
            return data;
        });

        // Offline activities.
        server.route("files/test/offlineActiveList", call -> {
            JsonArray result = new JsonArray();
            for (JsonObject active : Json.page(Json.objects(call.server.state.list("activities")), call)) {
                result.add(Views.active(call, active));
            }
            return result;
        });

        // One activity, by the activeId that ActiveDetailActivity sends.
        server.route("files/test/active_detail", call -> {
            JsonObject active = call.server.state.find("activities", call.longParam("activeId", -1));
            if (active == null) {
                throw AccountRoutes.fail("活动不存在");
            }
            return Views.active(call, active);
        });
    }
}
