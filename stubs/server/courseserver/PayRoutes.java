package courseserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Orders and payment parameters. An order starts unpaid, its price from the seed; the WeChat and
 * Alipay endpoints only answer the parameters the app hands to those SDKs. Nothing here marks an
 * order paid: only State.payOrder does, which tests call on the server object.
 */
final class PayRoutes {
    private PayRoutes() {
    }

    static void register(CourseServer server) {
        // Make an order: type (onDemand | live | vip), objectId, signature. The order list's "pay"
        // sends an unpaid order's own id as objectId, which gives that order back.
        server.route("v1/500", call -> {
            State state = call.server.state;
            State.Account account = call.account();
            String type = call.required("type");
            long objectId = call.requiredLong("objectId");
            // As the app signs (utils.SafeMD5): md5(token + "token=..&type=..&objectId=..").
            String token = call.param("token");
            String signed = "token=" + token + "&type=" + type + "&objectId=" + call.param("objectId");
            if (!State.md5(token + signed).equals(call.required("signature"))) {
                throw AccountRoutes.fail("签名错误");
            }
            State.Order existing = state.order(objectId);
            if (existing != null && existing.accountId == account.id && existing.type.equals(type) && !existing.paid) {
                return Views.order(call, existing);
            }
            String title;
            double price;
            String imgUrl;
            switch (type) {
                case "onDemand": {
                    JsonObject course = CourseRoutes.course(call, objectId);
                    if (Views.isPaidCourse(state, course, account)) {
                        throw AccountRoutes.fail("您已购买该课程");
                    }
                    title = Json.str(course, "title");
                    price = Json.dbl(course, "price");
                    imgUrl = Json.str(course, "cover");
                    break;
                }
                case "live": {
                    JsonObject live = LiveRoutes.live(call, objectId);
                    if (state.hasPaid(account, "live", objectId)) {
                        throw AccountRoutes.fail("您已购买该直播");
                    }
                    title = Json.str(live, "title");
                    price = Json.dbl(live, "price");
                    imgUrl = Json.str(live, "cover");
                    break;
                }
                case "vip": {
                    JsonObject vip = state.find("vipTypes", objectId);
                    if (vip == null) {
                        throw AccountRoutes.fail("会员类型不存在");
                    }
                    title = "VIP" + Json.str(vip, "title");
                    price = Json.dbl(vip, "price");
                    imgUrl = "";
                    break;
                }
                default:
                    throw AccountRoutes.fail("支付类型错误");
            }
            if (price <= 0) {
                throw AccountRoutes.fail("免费内容无需购买");
            }
            for (State.Order order : state.orders) {
                if (order.accountId == account.id && order.type.equals(type) && order.objectId == objectId && !order.paid) {
                    return Views.order(call, order);
                }
            }
            State.Order order = state.newOrder(account, type, objectId, title, price, imgUrl);
            state.notify(account, "订单待支付", "您的订单《" + title + "》已生成，请尽快完成支付。",
                    "<p>订单号：" + order.orderId + "</p><p>商品：" + Json.html(title) + "</p><p>金额：￥"
                            + String.format(Locale.ROOT, "%.2f", price) + "</p>");
            return Views.order(call, order);
        });

        // The account's orders: type (course | live | vip), status (all | paid | unpaid); newest first, paged.
        server.route("v1/501", call -> {
            State state = call.server.state;
            State.Account account = call.account();
            String type = call.param("type");
            String orderType = "course".equals(type) ? "onDemand" : type;
            String status = call.param("status");
            List<State.Order> orders = new ArrayList<>();
            for (int i = state.orders.size() - 1; i >= 0; i--) {
                State.Order order = state.orders.get(i);
                if (order.accountId == account.id
                        && (orderType.isEmpty() || orderType.equals(order.type))
                        && !("paid".equals(status) && !order.paid)
                        && !("unpaid".equals(status) && order.paid)) {
                    orders.add(order);
                }
            }
            JsonArray result = new JsonArray();
            for (State.Order order : Json.page(orders, call)) {
                result.add(Views.order(call, order));
            }
            return result;
        });

        // WeChat pay parameters for an unpaid order: orderId.
        server.route("v1/503", call -> {
            State.Account account = call.account();
            State.Order order = unpaidOrder(call, account, call.requiredLong("orderId"));
            JsonObject config = call.server.state.object("payConfig").getAsJsonObject("wechat");
            String appid = Json.str(config, "appid");
            String partnerid = Json.str(config, "partnerid");
            // WeChat Pay issues the prepay id from its unified-order call, but here it is built
            // locally by joining "wx", the order's pubTime and its orderId, so no WeChat server is
            // asked and each order always gets the same id.
            String prepayid = "wx" + order.pubTime + order.orderId;
            String noncestr = UUID.randomUUID().toString().replace("-", "");
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            String packageName = "Sign=WXPay";
            String signed = "appid=" + appid + "&noncestr=" + noncestr + "&package=" + packageName
                    + "&partnerid=" + partnerid + "&prepayid=" + prepayid + "&timestamp=" + timestamp
                    + "&key=" + Json.str(config, "key");
            JsonObject data = new JsonObject();
            data.addProperty("appid", appid);
            data.addProperty("partnerid", partnerid);
            data.addProperty("prepayid", prepayid);
            data.addProperty("noncestr", noncestr);
            data.addProperty("timestamp", timestamp);
            data.addProperty("packageName", packageName);
            data.addProperty("sign", State.md5(signed).toUpperCase(Locale.ROOT));
            return data;
        });

        // Alipay parameters for an unpaid order: orderNo, title, description, price (must be the order's).
        server.route("v1/504", call -> {
            State.Account account = call.account();
            State.Order order = unpaidOrder(call, account, call.requiredLong("orderNo"));
            String price = call.param("price");
            if (!price.isEmpty()) {
                try {
                    if (Math.abs(Double.parseDouble(price) - order.price) > 0.001) {
                        throw AccountRoutes.fail("订单金额不符");
                    }
                } catch (NumberFormatException e) {
                    throw AccountRoutes.fail("参数price格式错误");
                }
            }
            JsonObject config = call.server.state.object("payConfig").getAsJsonObject("alipay");
            String partner = Json.str(config, "partner");
            String seller = Json.str(config, "seller");
            String body = call.param("description").isEmpty() ? order.title : call.param("description");
            String info = "partner=\"" + partner + "\"&seller_id=\"" + seller + "\"&out_trade_no=\"" + order.orderId
                    + "\"&subject=\"" + order.title + "\"&body=\"" + body + "\"&total_fee=\""
                    + String.format(Locale.ROOT, "%.2f", order.price)
                    + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            // Alipay's sign_type "RSA" stands for an RSA signature made with the merchant's
            // private key, whereas here the sign is State.sha1 applied to the info string with the
            // rsa_private text appended.
            String payInfo = info + "&sign=\"" + State.sha1(info + Json.str(config, "rsa_private")) + "\"&sign_type=\"RSA\"";
            JsonObject data = new JsonObject();
            data.addProperty("partner", partner);
            data.addProperty("seller", seller);
            data.addProperty("rsa_private", Json.str(config, "rsa_private"));
            data.addProperty("payInfo", payInfo);
            return data;
        });
    }

    /** The caller's own order, which must not be paid yet. */
    private static State.Order unpaidOrder(Call call, State.Account account, long orderId) {
        State.Order order = call.server.state.order(orderId);
        if (order == null || order.accountId != account.id) {
            throw AccountRoutes.fail("订单不存在");
        }
        if (order.paid) {
            throw AccountRoutes.fail("订单已支付");
        }
        return order;
    }
}
