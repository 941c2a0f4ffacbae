package courseserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The "my" area: messages and their read marks, the activities list, and the interests (categories) chosen. */
final class MyRoutes {
    private MyRoutes() {
    }

    static void register(CourseServer server) {
        // Messages: everyone's notices and the account's own, newest first, paged; none at all is 999996.
        server.route("v1/600", call -> {
            State.Account account = call.account();
            List<State.Message> messages = call.server.state.messagesOf(account);
            if (messages.isEmpty()) {
                throw new CourseServer.Failure(CourseServer.CODE_NO_DATA, "暂无消息");
            }
            messages.sort(Comparator.comparingLong((State.Message m) -> m.pubDate).reversed());
            JsonArray result = new JsonArray();
            for (State.Message message : Json.page(messages, call)) {
                result.add(Views.message(message, account));
            }
            return result;
        });

        // One message (messageId) with its HTML content; reading it marks it read.
        server.route("v1/601", call -> {
            State.Account account = call.account();
            String id = call.required("messageId");
            for (State.Message message : call.server.state.messagesOf(account)) {
                if (message.messageId.equals(id)) {
                    account.readMessages.add(id);
                    JsonObject data = new JsonObject();
                    data.addProperty("messageId", message.messageId);
                    data.addProperty("title", message.title);
                    data.addProperty("pubDate", message.pubDate);
                    data.addProperty("content", message.content);
                    return data;
                }
            }
            throw AccountRoutes.fail("消息不存在");
        });

        // The activities list (URL_BANNER_ACTIVITY_LIST), paged when pageSize is sent; none at all is 999996.
        server.route("v1/700", call -> {
            List<JsonObject> activities = Json.objects(call.server.state.list("activities"));
            if (activities.isEmpty()) {
                throw new CourseServer.Failure(CourseServer.CODE_NO_DATA, "暂无活动");
            }
            JsonArray result = new JsonArray();
            for (JsonObject active : Json.page(activities, call)) {
                result.add(Views.active(call, active));
            }
            return result;
        });

        // Whether the account has unread messages (the home page's bell); a guest has none.
        server.route("v1/602", call -> {
            State.Account viewer = call.viewer();
            boolean unread = false;
            if (viewer != null) {
                for (State.Message message : call.server.state.messagesOf(viewer)) {
                    unread |= !viewer.readMessages.contains(message.messageId);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("isHave", unread);
            return data;
        });

        // The categories one can be interested in, with the account's choice (isFav).
        server.route("v1/803", call -> {
            State.Account account = call.account();
            JsonArray result = new JsonArray();
            for (JsonObject category : Json.objects(call.server.state.list("categories"))) {
                if (category.get("pre_type_id").getAsLong() != 0) {
                    long id = category.get("id").getAsLong();
                    JsonObject o = new JsonObject();
                    o.addProperty("id", id);
                    o.addProperty("title", Json.str(category, "title"));
                    o.addProperty("image", call.url(Json.str(category, "url_image")));
                    o.addProperty("isFav", account.interests.contains(id));
                    result.add(o);
                }
            }
            return result;
        });

        // Sets the account's interests: favTypes, category ids joined by commas ("" for none).
        server.route("v1/804", call -> {
            State state = call.server.state;
            State.Account account = call.account();
            Set<Long> ids = new LinkedHashSet<>();
            for (String part : call.param("favTypes").split(",")) {
                if (part.trim().isEmpty()) {
                    continue;
                }
                long id;
                try {
                    id = Long.parseLong(part.trim());
                } catch (NumberFormatException e) {
                    throw AccountRoutes.fail("参数favTypes格式错误");
                }
                if (state.find("categories", id) == null) {
                    throw AccountRoutes.fail("分类不存在");
                }
                ids.add(id);
            }
            account.interests.clear();
            account.interests.addAll(ids);
            JsonObject data = new JsonObject();
            data.addProperty("favTypes", call.param("favTypes"));
            return data;
        });
    }
}
