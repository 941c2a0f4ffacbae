package courseserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The web pages (m/...) the app opens in WebViews: help, feedback, the VIP list, terms, about us
 * and news. Plain HTML. The
 * feedback and VIP pages call the JavaScript interface "pay" that their screens register:
 * performPayFunctionOnAndroid() after feedback is sent (FeedbackActivity), and
 * performPayFunctionOnAndroid(name, price) to buy VIP (MyVipDataActivity, WapActivity).
 */
final class WebRoutes {
    private WebRoutes() {
    }

    static void register(CourseServer server) {
        server.page("m/appHelp", call -> {
            StringBuilder body = new StringBuilder("<h1>帮助中心</h1>");
            for (JsonElement element : call.server.state.list("help")) {
                JsonObject item = element.getAsJsonObject();
                body.append("<h3>").append(Json.html(Json.str(item, "q"))).append("</h3><p>")
                        .append(Json.html(Json.str(item, "a"))).append("</p>");
            }
            body.append("<p><a href=\"").append(Json.html(call.url("m/my/appFeedBack?token=" + call.param("token"))))
                    .append("\">意见反馈</a></p>");
            return page("帮助中心", body.toString());
        });

        // The feedback form; posting content stores it for the account and tells the app.
        server.page("m/my/appFeedBack", call -> {
            State state = call.server.state;
            State.Account account = call.accountOrNull();
            if (account == null) {
                return page("意见反馈", "<h1>意见反馈</h1><p>请先登录后再提交反馈。</p>");
            }
            String error = "";
            if (call.params.containsKey("content")) {
                String content = call.param("content").trim();
                if (content.isEmpty()) {
                    error = "<p class=\"error\">请填写反馈内容</p>";
                } else if (content.length() > 500) {
                    error = "<p class=\"error\">反馈内容不能超过500字</p>";
                } else {
                    State.Feedback feedback = new State.Feedback();
                    feedback.accountId = account.id;
                    feedback.content = content;
                    feedback.time = System.currentTimeMillis();
                    state.feedback.add(feedback);
                    return page("意见反馈", "<h1>意见反馈</h1><p>反馈已提交，感谢您的宝贵意见！</p>"
                            + "<script>if (window.pay) { window.pay.performPayFunctionOnAndroid(); }</script>");
                }
            }
            return page("意见反馈", "<h1>意见反馈</h1>" + error
                    + "<form method=\"post\" action=\"" + Json.html(call.url("m/my/appFeedBack")) + "\">"
                    + "<input type=\"hidden\" name=\"token\" value=\"" + Json.html(call.param("token")) + "\">"
                    + "<textarea name=\"content\" rows=\"6\" placeholder=\"请写下您的意见和建议\"></textarea>"
                    + "<p><button type=\"submit\">提交</button></p></form>");
        });

        // VIP types with a buy button each, and the account's VIP state.
        server.page("m/user/vipList", call -> {
            State.Account account = call.accountOrNull();
            StringBuilder body = new StringBuilder("<h1>VIP会员</h1>");
            if (account == null) {
                body.append("<p>登录后即可开通会员。</p>");
            } else if (account.vip) {
                body.append("<p>").append(Json.html(account.nickname)).append("，您已是VIP会员。</p>");
            } else {
                body.append("<p>").append(Json.html(account.nickname)).append("，您还不是VIP会员。</p>");
            }
            for (JsonElement element : call.server.state.list("vipTypes")) {
                JsonObject type = element.getAsJsonObject();
                String title = Json.str(type, "title");
                double price = Json.dbl(type, "price");
                body.append("<div class=\"vip\"><h3>").append(Json.html(title)).append("</h3><p>")
                        .append(Json.html(Json.str(type, "intro"))).append("</p><p>￥")
                        .append(String.format(Locale.ROOT, "%.2f", price)).append(" / ")
                        .append(type.get("days").getAsInt()).append("天</p>");
                if (account != null) {
                    body.append("<button onclick=\"window.pay.performPayFunctionOnAndroid('")
                            .append(Json.html(title)).append("', ").append(price).append(")\">")
                            .append(account.vip ? "续费" : "立即开通").append("</button>");
                }
                body.append("</div>");
            }
            return page("VIP会员", body.toString());
        });

        server.page("m/appTerms", call -> textPage(call, "terms"));
        server.page("m/appAboutUs", call -> textPage(call, "aboutUs"));

        server.page("m/news/detail", call -> {
            State state = call.server.state;
            JsonObject news = state.find("news", call.longParam("newsId", -1));
            if (news == null) {
                return page("资讯", "<p>资讯不存在或已删除。</p>");
            }
            return page(Json.str(news, "title"), "<h1>" + Json.html(Json.str(news, "title")) + "</h1><p class=\"time\">"
                    + time(state.at(-news.get("minutesAgo").getAsLong())) + "</p>" + Json.str(news, "content"));
        });
    }

    private static String textPage(Call call, String name) {
        JsonObject text = call.server.state.object("pages").getAsJsonObject(name);
        return page(Json.str(text, "title"), "<h1>" + Json.html(Json.str(text, "title")) + "</h1>" + Json.str(text, "body"));
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** A whole page around the body HTML. */
    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html lang=\"zh-CN\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + Json.html(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px;color:#333}textarea{width:100%}"
                + ".error{color:#e64340}.time{color:#999}.vip{border-top:1px solid #eee}</style>"
                + "</head><body>\n" + body + "\n</body></html>\n";
    }
}
