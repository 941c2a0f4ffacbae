package courseserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Lives: the lists (all, or by liveType from the clock), one live, and its chat (send, and the
 * messages between two times, which LiveInteractFragment polls).
 */
final class LiveRoutes {
    private LiveRoutes() {
    }

    static void register(CourseServer server) {
        // Lives of a type (1 living, 2 forecast, 3 ended; none: all), in the order of v1/305, paged.
        server.route("v1/300", call -> {
            State state = call.server.state;
            int type = call.intParam("type", 0);
            List<JsonObject> lives = new ArrayList<>();
            for (JsonObject live : sorted(state)) {
                if (type == 0 || Views.liveType(state, live) == type) {
                    lives.add(live);
                }
            }
            return liveList(call, Json.page(lives, call));
        });

        // All lives: living first, then forecasts (soonest first), then ended (latest first); paged.
        server.route("v1/305", call -> liveList(call, Json.page(sorted(call.server.state), call)));

        // One live.
        server.route("v1/303", call -> Views.live(call, live(call, call.requiredLong("liveId")), call.accountOrNull()));

        // Send a chat message: id (the live), content.
        server.route("v1/301", call -> {
            State state = call.server.state;
            State.Account account = call.account();
            long liveId = live(call, call.requiredLong("id")).get("id").getAsLong();
            String content = call.param("content").trim();
            if (content.isEmpty()) {
                throw AccountRoutes.fail("消息内容不能为空");
            }
            if (content.length() > 200) {
                throw AccountRoutes.fail("消息不能超过200字");
            }
            State.LiveMsg msg = new State.LiveMsg();
            msg.id = state.newObjectId();
            msg.liveId = liveId;
            msg.userId = account.id;
            msg.nickname = account.nickname;
            msg.content = content;
            // Pollers ask for messages after the newest they have, so no two share a time.
            long pubDate = System.currentTimeMillis();
            for (State.LiveMsg other : state.liveMessages) {
                if (other.liveId == liveId && other.pubDate >= pubDate) {
                    pubDate = other.pubDate + 1;
                }
            }
            msg.pubDate = pubDate;
            state.liveMessages.add(msg);
            return message(msg);
        });

        // Chat messages of a live (id) after pubDate and up to endDate (ms), oldest first.
        server.route("v1/302", call -> {
            State state = call.server.state;
            long liveId = live(call, call.requiredLong("id")).get("id").getAsLong();
            long after = call.longParam("pubDate", 0);
            long until = call.longParam("endDate", Long.MAX_VALUE);
            List<State.LiveMsg> messages = new ArrayList<>();
            for (State.LiveMsg msg : state.liveMessages) {
                if (msg.liveId == liveId && msg.pubDate > after && msg.pubDate <= until) {
                    messages.add(msg);
                }
            }
            messages.sort(Comparator.comparingLong(msg -> msg.pubDate));
            JsonArray result = new JsonArray();
            for (State.LiveMsg msg : messages) {
                result.add(message(msg));
            }
            return result;
        });
    }

    private static List<JsonObject> sorted(State state) {
        List<JsonObject> lives = Json.objects(state.list("lives"));
        lives.sort(Comparator.comparingInt((JsonObject live) -> Views.liveType(state, live))
                .thenComparingLong(live -> Views.liveType(state, live) == Views.LIVE_ENDED
                        ? -Views.startTime(state, live) : Views.startTime(state, live)));
        return lives;
    }

    private static JsonArray liveList(Call call, List<JsonObject> lives) {
        State.Account viewer = call.accountOrNull();
        JsonArray result = new JsonArray();
        for (JsonObject live : lives) {
            result.add(Views.live(call, live, viewer));
        }
        return result;
    }

    static JsonObject live(Call call, long id) {
        JsonObject live = call.server.state.live(id);
        if (live == null) {
            throw AccountRoutes.fail("直播不存在");
        }
        return live;
    }

    /** LiveMsgPo. */
    private static JsonObject message(State.LiveMsg msg) {
        JsonObject o = new JsonObject();
        o.addProperty("id", msg.id);
        o.addProperty("liveId", msg.liveId);
        o.addProperty("userId", msg.userId);
        o.addProperty("nickname", msg.nickname);
        o.addProperty("content", msg.content);
        o.addProperty("pubDate", msg.pubDate);
        return o;
    }
}
