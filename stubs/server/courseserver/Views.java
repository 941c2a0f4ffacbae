package courseserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The app's Po shapes, built from the seed and the state for one viewer (null for a guest). Keys
 * are the Po field names (Gson's default naming), each named after its getter; relative paths of
 * the seed are made absolute from the request's host.
 */
final class Views {
    /** liveType values as the app reads them. */
    static final int LIVE_LIVING = 1;
    static final int LIVE_FORECAST = 2;
    static final int LIVE_ENDED = 3;

    private Views() {
    }

    /** CoursePo. payState 1 when it costs nothing, the viewer bought it, or is VIP and it is free for VIPs. */
    static JsonObject course(Call call, JsonObject course, State.Account viewer) {
        State state = call.server.state;
        long id = course.get("id").getAsLong();
        JsonObject teacher = state.teacher(course.get("teacherId").getAsLong());
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", Json.str(course, "title"));
        o.addProperty("intro", Json.str(course, "intro"));
        o.addProperty("teacherId", course.get("teacherId").getAsLong());
        o.addProperty("teacherName", teacher == null ? "" : Json.str(teacher, "name"));
        o.addProperty("categoryId", course.get("categoryId").getAsLong());
        o.addProperty("price", Json.dbl(course, "price"));
        o.addProperty("payState", isPaidCourse(state, course, viewer) ? 1 : 0);
        o.addProperty("clickNum", Json.lng(course, "clickNum", 0));
        o.addProperty("supportNum", Json.lng(course, "supportNum", 0));
        o.addProperty("cover", call.url(Json.str(course, "cover")));
        o.addProperty("state", Json.str(course, "state"));
        o.addProperty("schedule", viewer == null ? 0 : schedule(viewer, course));
        return o;
    }

    static boolean isPaidCourse(State state, JsonObject course, State.Account viewer) {
        long id = course.get("id").getAsLong();
        return Json.dbl(course, "price") <= 0 || state.hasPaid(viewer, "onDemand", id)
                || (viewer != null && viewer.vip && Json.flag(course, "freeVip"));
    }

    /** How much of the course the account has watched, in percent of its chapters' length. */
    static int schedule(State.Account account, JsonObject course) {
        long total = 0;
        long seen = 0;
        for (JsonElement element : course.getAsJsonArray("chapters")) {
            JsonObject chapter = element.getAsJsonObject();
            long length = Long.parseLong(Json.str(chapter, "length")) * 1000;
            Long position = account.watched.get(chapter.get("itemId").getAsLong());
            total += length;
            seen += position == null ? 0 : Math.min(position, length);
        }
        return total == 0 ? 0 : (int) Math.round(seen * 100.0 / total);
    }

    /** CourseChapterPo, with the @SerializedName keys of data/CourseChapterPo. */
    static JsonObject chapter(Call call, JsonObject chapter, int index, State.Account viewer) {
        long itemId = chapter.get("itemId").getAsLong();
        Long position = viewer == null ? null : viewer.watched.get(itemId);
        JsonObject o = new JsonObject();
        o.addProperty("type", "1");
        o.addProperty("itemId", itemId);
        o.addProperty("title", Json.str(chapter, "title"));
        o.addProperty("length", Json.str(chapter, "length"));
        o.addProperty("lastTime", position == null ? 0 : position);
        o.addProperty("url_s", call.url(Json.str(chapter, "url_s")));
        o.addProperty("url_g", call.url(Json.str(chapter, "url_g")));
        o.addProperty("url_h", call.url(Json.str(chapter, "url_h")));
        o.addProperty("index", index);
        o.addProperty("isChecked", false);
        return o;
    }

    /** TeacherPo. likeNum counts the seed's base and the accounts following now. */
    static JsonObject teacher(Call call, JsonObject teacher, State.Account viewer) {
        long id = teacher.get("id").getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", Json.str(teacher, "name"));
        o.addProperty("intro", Json.str(teacher, "intro"));
        o.addProperty("cover", call.url(Json.str(teacher, "cover")));
        o.addProperty("likeNum", likeNum(call.server.state, teacher));
        o.addProperty("isLike", viewer != null && viewer.followedTeachers.contains(id));
        o.addProperty("message", Json.str(teacher, "message"));
        return o;
    }

    static long likeNum(State state, JsonObject teacher) {
        long id = teacher.get("id").getAsLong();
        long count = Json.lng(teacher, "likeNum", 0);
        for (State.Account account : state.accounts()) {
            if (account.followedTeachers.contains(id)) {
                count++;
            }
        }
        return count;
    }

    /** 1 living, 2 forecast, 3 ended: from the live's times and the clock. */
    static int liveType(State state, JsonObject live) {
        long now = System.currentTimeMillis();
        long start = startTime(state, live);
        if (now < start) {
            return LIVE_FORECAST;
        }
        return now < endTime(state, live) ? LIVE_LIVING : LIVE_ENDED;
    }

    static long startTime(State state, JsonObject live) {
        return state.at(live.get("startMinutes").getAsLong());
    }

    static long endTime(State state, JsonObject live) {
        return state.at(live.get("startMinutes").getAsLong() + live.get("durationMinutes").getAsLong());
    }

    /**
     * LivePo. isPay 1 when the viewer bought it; isCanWatch when it is free, bought or the viewer is
     * VIP, and it has started.
     */
    static JsonObject live(Call call, JsonObject live, State.Account viewer) {
        State state = call.server.state;
        long id = live.get("id").getAsLong();
        int type = liveType(state, live);
        JsonObject teacher = state.teacher(live.get("teacherId").getAsLong());
        boolean paid = state.hasPaid(viewer, "live", id);
        boolean free = Json.dbl(live, "price") <= 0;
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", Json.str(live, "title"));
        o.addProperty("intro", Json.str(live, "intro"));
        o.addProperty("teacherId", live.get("teacherId").getAsLong());
        o.addProperty("teacherName", teacher == null ? "" : Json.str(teacher, "name"));
        o.addProperty("teacherCover", teacher == null ? "" : call.url(Json.str(teacher, "cover")));
        o.addProperty("cover", call.url(Json.str(live, "cover")));
        o.addProperty("price", Json.dbl(live, "price"));
        o.addProperty("startTime", startTime(state, live));
        o.addProperty("endTime", endTime(state, live));
        o.addProperty("liveType", type);
        // No screen reads LivePo's state and its type is not known: the liveType digit as text
        // parses into a String or a number field alike.
        o.addProperty("state", String.valueOf(type));
        o.addProperty("linkUrl", "");
        o.addProperty("liveUrl", call.url(Json.str(live, "liveUrl")));
        o.addProperty("reviewUrl", type == LIVE_ENDED ? call.url(Json.str(live, "reviewUrl")) : "");
        o.addProperty("watchNumber", String.valueOf(watchNumber(state, live)));
        o.addProperty("isPay", paid ? 1 : 0);
        o.addProperty("isCanWatch", type != LIVE_FORECAST && (free || paid || (viewer != null && viewer.vip)));
        o.addProperty("articleId", Json.lng(live, "articleId", 0));
        return o;
    }

    /** The seed's audience plus everyone who has written in the live's chat. */
    static long watchNumber(State state, JsonObject live) {
        long id = live.get("id").getAsLong();
        java.util.Set<String> writers = new java.util.HashSet<>();
        for (State.LiveMsg msg : state.liveMessages) {
            if (msg.liveId == id) {
                writers.add(msg.userId + ":" + msg.nickname);
            }
        }
        return Json.lng(live, "watchNumber", 0) + writers.size();
    }

    /** CourseCommentPo. */
    static JsonObject courseComment(Call call, State.Comment comment) {
        JsonObject o = new JsonObject();
        o.addProperty("id", comment.id);
        o.addProperty("courseId", comment.courseId);
        o.addProperty("authorName", comment.authorName);
        o.addProperty("cover", call.url(comment.cover));
        o.addProperty("content", comment.content);
        o.addProperty("score", comment.score);
        o.addProperty("pubTime", comment.pubTime);
        o.addProperty("supportNum", comment.supportNum);
        return o;
    }

    /** CommentPo: one of the viewer's own comments, with its course. */
    static JsonObject myComment(Call call, State.Comment comment) {
        JsonObject course = call.server.state.course(comment.courseId);
        JsonObject o = new JsonObject();
        o.addProperty("id", comment.id);
        o.addProperty("courseId", comment.courseId);
        o.addProperty("title", course == null ? "" : Json.str(course, "title"));
        o.addProperty("cover", course == null ? "" : call.url(Json.str(course, "cover")));
        o.addProperty("content", comment.content);
        o.addProperty("score", comment.score);
        o.addProperty("pubTime", comment.pubTime);
        return o;
    }

    /** OrderPo. */
    static JsonObject order(Call call, State.Order order) {
        JsonObject o = new JsonObject();
        o.addProperty("orderId", order.orderId);
        o.addProperty("type", order.type);
        o.addProperty("objectId", order.objectId);
        o.addProperty("title", order.title);
        o.addProperty("price", order.price);
        o.addProperty("isPay", order.paid);
        o.addProperty("imgUrl", call.url(order.imgUrl));
        o.addProperty("pubTime", order.pubTime);
        return o;
    }

    /** UserPo: the account as the app keeps it after a login (token "" when none is given). */
    static JsonObject user(Call call, State.Account account, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("id", account.id);
        o.addProperty("token", token);
        o.addProperty("phone", account.phone);
        o.addProperty("nickname", account.nickname);
        o.addProperty("avatarUrl", call.url(account.avatarUrl));
        o.addProperty("intro", account.intro);
        o.addProperty("sex", account.sex);
        o.addProperty("isVip", account.vip);
        return o;
    }

    /** MessagePo. */
    static JsonObject message(State.Message message, State.Account viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("messageId", message.messageId);
        o.addProperty("newsName", message.title);
        o.addProperty("newsContent", message.summary);
        o.addProperty("pubDate", message.pubDate);
        o.addProperty("isRead", viewer.readMessages.contains(message.messageId));
        return o;
    }

    /** CourseCategoryPo, with the @SerializedName keys of data/CourseCategoryPo. */
    static JsonObject category(Call call, JsonObject category) {
        JsonObject o = new JsonObject();
        o.addProperty("id", category.get("id").getAsLong());
        o.addProperty("pre_type_id", category.get("pre_type_id").getAsLong());
        o.addProperty("title", Json.str(category, "title"));
        o.addProperty("url_image", call.url(Json.str(category, "url_image")));
        return o;
    }

    /** LabelPo. */
    static JsonObject label(Call call, JsonObject label) {
        JsonObject o = new JsonObject();
        o.addProperty("id", label.get("id").getAsLong());
        o.addProperty("title", Json.str(label, "title"));
        o.addProperty("imageUrl", call.url(Json.str(label, "imageUrl")));
        return o;
    }

    /** NewsPo; url is the news page on this server. */
    static JsonObject news(Call call, JsonObject news) {
        JsonObject o = new JsonObject();
        o.addProperty("id", news.get("id").getAsLong());
        o.addProperty("type", news.get("type").getAsInt());
        o.addProperty("title", Json.str(news, "title"));
        o.addProperty("url", call.url("m/news/detail?newsId=" + news.get("id").getAsLong()));
        o.addProperty("pubDate", call.server.state.at(-news.get("minutesAgo").getAsLong()));
        return o;
    }

    /** BannerPo; a course banner carries its course as coursePo. */
    static JsonObject banner(Call call, JsonObject banner, State.Account viewer) {
        JsonObject o = new JsonObject();
        String linkType = Json.str(banner, "linkType");
        o.addProperty("id", banner.get("id").getAsLong());
        o.addProperty("objectId", Json.lng(banner, "objectId", 0));
        o.addProperty("imageUrl", call.url(Json.str(banner, "imageUrl")));
        o.addProperty("linkType", linkType);
        o.addProperty("link", call.url(Json.str(banner, "link")));
        if ("0".equals(linkType) || "course".equals(linkType)) {
            JsonObject course = call.server.state.course(Json.lng(banner, "objectId", 0));
            if (course != null) {
                o.add("coursePo", course(call, course, viewer));
            }
        }
        return o;
    }

    /** ActivePo. */
    static JsonObject active(Call call, JsonObject active) {
        JsonObject o = new JsonObject();
        o.addProperty("id", active.get("id").getAsLong());
        o.addProperty("title", Json.str(active, "title"));
        o.addProperty("cover", call.url(Json.str(active, "cover")));
        o.addProperty("address", Json.str(active, "address"));
        o.addProperty("dateTime", Json.str(active, "dateTime"));
        o.addProperty("type", Json.str(active, "type"));
        o.addProperty("price", Json.dbl(active, "price"));
        o.addProperty("intro", Json.str(active, "intro"));
        return o;
    }

    /** The seed item's label titles joined by the full-width comma the app splits on. */
    static String tags(State state, JsonObject course) {
        StringBuilder text = new StringBuilder();
        JsonArray ids = course.getAsJsonArray("tags");
        if (ids != null) {
            for (JsonElement id : ids) {
                JsonObject label = state.find("labels", id.getAsLong());
                if (label != null) {
                    text.append(text.length() == 0 ? "" : "，").append(Json.str(label, "title"));
                }
            }
        }
        return text.toString();
    }
}
