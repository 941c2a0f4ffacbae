package courseserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * What the server stand-in keeps while it runs: accounts and their tokens, the SMS codes it has
 * sent, and what each user has done (follows, collections, interests, read marks, watch progress,
 * comments, chat messages, orders, feedback). It starts from seed.json. The server handles each
 * request while holding this object's lock; the methods tests call (lastCode, expireCode,
 * expireToken, payOrder) take it too.
 */
public class State {
    /** How long an SMS code stays good. */
    public static final long CODE_LIFETIME_MS = 5 * 60 * 1000;
    private static final long MINUTE = 60 * 1000;

    public static class Account {
        public long id;
        public String phone = "";
        /** As the app sends it: the SHA-1 hex digest of the password; "" when none is set. */
        public String password = "";
        public String nickname;
        public String intro = "";
        /** "1" male, "0" female, "" unknown: the values the app keeps in its preferences. */
        public String sex = "";
        public String avatarUrl = "";
        public boolean vip;
        /** platform + access token of a third-party login, or null. */
        public String thirdParty;
        public final Set<Long> followedTeachers = new LinkedHashSet<>();
        public final Set<Long> collectedCourses = new LinkedHashSet<>();
        public final Set<Long> interests = new LinkedHashSet<>();
        public final Set<String> readMessages = new LinkedHashSet<>();
        /** Chapter item id to the last position reported, in ms. */
        public final Map<Long, Long> watched = new HashMap<>();
        /** Course id to when one of its chapters was last reported. */
        public final Map<Long, Long> lastWatchedAt = new HashMap<>();
        public final Set<Long> sharedCourses = new LinkedHashSet<>();
        public final Set<Long> sharedLives = new LinkedHashSet<>();
    }

    /** A comment on a course. */
    public static class Comment {
        public long id;
        public long courseId;
        /** The author's account id, or 0 for seeded authors without an account. */
        public long userId;
        public String authorName;
        public String cover;
        public String content;
        public int score;
        public long pubTime;
        public int supportNum;
    }

    /** A chat message in a live's interaction tab. */
    public static class LiveMsg {
        public long id;
        public long liveId;
        public long userId;
        public String nickname;
        public String content;
        public long pubDate;
    }

    /** A notice in the message list: for everyone (accountId 0) or for one account. */
    public static class Message {
        public String messageId;
        public long accountId;
        public String title;
        public String summary;
        public String content;
        public long pubDate;
    }

    /** An order: made unpaid by v1/500; only payOrder (tests) makes it paid. */
    public static class Order {
        public long orderId;
        public long accountId;
        /** onDemand, live or vip, as the app names pay types. */
        public String type;
        public long objectId;
        public String title;
        public double price;
        public String imgUrl;
        public long pubTime;
        public boolean paid;
    }

    public static class Feedback {
        public long accountId;
        public String content;
        public long time;
    }

    private static class Code {
        final String code;
        final long expires;

        Code(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    /** When this server started; seed times are minutes before or after it. */
    public final long startedAt = System.currentTimeMillis();
    public final List<Comment> comments = new ArrayList<>();
    public final List<LiveMsg> liveMessages = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Feedback> feedback = new ArrayList<>();
    /** Search word to how often it was searched, seeded from hotSearch. */
    public final Map<String, Integer> searchCounts = new LinkedHashMap<>();
    /** Uploaded files by their path on this server (images/upload/...). */
    public final Map<String, byte[]> uploads = new HashMap<>();

    private final CourseServer server;
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;
    private long nextObjectId = 1;
    private long nextOrderId = 100001;

    State(CourseServer server) {
        this.server = server;
        for (JsonElement element : server.seed.getAsJsonArray("accounts")) {
            JsonObject seed = element.getAsJsonObject();
            Account account = newAccount(seed.get("phone").getAsString(), sha1(seed.get("password").getAsString()));
            account.nickname = seed.get("nickname").getAsString();
            account.vip = seed.has("vip") && seed.get("vip").getAsBoolean();
            account.sex = Json.str(seed, "sex");
            account.intro = Json.str(seed, "intro");
            addIds(seed, "follows", account.followedTeachers);
            addIds(seed, "collections", account.collectedCourses);
            addIds(seed, "interests", account.interests);
        }
        for (JsonElement element : list("comments")) {
            JsonObject seed = element.getAsJsonObject();
            Account author = seed.has("phone") ? byPhone(seed.get("phone").getAsString()) : null;
            Comment comment = new Comment();
            comment.id = nextObjectId++;
            comment.courseId = seed.get("courseId").getAsLong();
            comment.userId = author == null ? 0 : author.id;
            comment.authorName = author == null ? Json.str(seed, "authorName") : author.nickname;
            comment.cover = author == null ? "" : author.avatarUrl;
            comment.content = seed.get("content").getAsString();
            comment.score = seed.get("score").getAsInt();
            comment.pubTime = startedAt - seed.get("minutesAgo").getAsLong() * MINUTE;
            comment.supportNum = seed.has("supportNum") ? seed.get("supportNum").getAsInt() : 0;
            comments.add(comment);
        }
        for (JsonElement element : list("liveMessages")) {
            JsonObject seed = element.getAsJsonObject();
            Account author = seed.has("phone") ? byPhone(seed.get("phone").getAsString()) : null;
            LiveMsg msg = new LiveMsg();
            msg.id = nextObjectId++;
            msg.liveId = seed.get("liveId").getAsLong();
            msg.userId = author == null ? seed.get("userId").getAsLong() : author.id;
            msg.nickname = author == null ? Json.str(seed, "nickname") : author.nickname;
            msg.content = seed.get("content").getAsString();
            msg.pubDate = startedAt - seed.get("minutesAgo").getAsLong() * MINUTE;
            liveMessages.add(msg);
        }
        for (JsonElement element : list("messages")) {
            JsonObject seed = element.getAsJsonObject();
            Message message = new Message();
            message.messageId = seed.get("messageId").getAsString();
            message.title = seed.get("newsName").getAsString();
            message.summary = seed.get("newsContent").getAsString();
            message.content = seed.get("content").getAsString();
            message.pubDate = startedAt - seed.get("minutesAgo").getAsLong() * MINUTE;
            messages.add(message);
        }
        for (JsonElement element : list("hotSearch")) {
            JsonObject seed = element.getAsJsonObject();
            searchCounts.put(seed.get("word").getAsString(), seed.get("count").getAsInt());
        }
    }

    private static void addIds(JsonObject seed, String name, Set<Long> into) {
        if (seed.has(name)) {
            for (JsonElement id : seed.getAsJsonArray(name)) {
                into.add(id.getAsLong());
            }
        }
    }

    public static String sha1(String text) {
        return digest("SHA-1", text);
    }

    public static String md5(String text) {
        return digest("MD5", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- accounts and tokens ----

    public Account byPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    public Account byId(long id) {
        return accounts.get(id);
    }

    public Iterable<Account> accounts() {
        return accounts.values();
    }

    public Account byThirdParty(String key) {
        for (Account account : accounts.values()) {
            if (key.equals(account.thirdParty)) {
                return account;
            }
        }
        return null;
    }

    public Account byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** A new account; phone may be "" (third-party logins), password "" for none. */
    public Account newAccount(String phone, String password) {
        Account account = new Account();
        account.id = nextId++;
        account.phone = phone;
        account.password = password;
        account.nickname = phone.isEmpty() ? "用户" + account.id : phone;
        accounts.put(account.id, account);
        return account;
    }

    /** A new token for the account; its earlier tokens stay good. */
    public String login(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return token;
    }

    /** Makes a token stop working, as if the login expired (for tests). */
    public synchronized void expireToken(String token) {
        tokens.remove(token);
    }

    // ---- SMS codes ----

    /** Makes a new six-digit code for the phone and "sends" it by printing it. */
    public String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new Code(code, System.currentTimeMillis() + CODE_LIFETIME_MS));
        System.out.println("[server] SMS code for " + phone + ": " + code);
        return code;
    }

    /** The last code sent to the phone, or null. */
    public synchronized String lastCode(String phone) {
        Code code = codes.get(phone);
        return code == null ? null : code.code;
    }

    /** Lets a test age the phone's code past its lifetime. */
    public synchronized void expireCode(String phone) {
        Code code = codes.get(phone);
        if (code != null) {
            codes.put(phone, new Code(code.code, 0));
        }
    }

    /** Uses up the phone's code if it matches; else the answer is a failure. */
    public void checkCode(String phone, String code) {
        Code sent = codes.get(phone);
        if (sent == null || !sent.code.equals(code)) {
            throw new CourseServer.Failure(CourseServer.CODE_ERROR, "验证码错误");
        }
        if (sent.expires < System.currentTimeMillis()) {
            throw new CourseServer.Failure(CourseServer.CODE_ERROR, "验证码已过期");
        }
        codes.remove(phone);
    }

    // ---- seed data ----

    /** A seed list by its name in seed.json, shared and changed in place. */
    public JsonArray list(String name) {
        JsonArray array = server.seed.getAsJsonArray(name);
        return array == null ? new JsonArray() : array;
    }

    /** A seed object by its name in seed.json. */
    public JsonObject object(String name) {
        return server.seed.getAsJsonObject(name);
    }

    /** The item of a seed list with this "id", or null. */
    public JsonObject find(String list, long id) {
        for (JsonElement element : list(list)) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("id").getAsLong() == id) {
                return item;
            }
        }
        return null;
    }

    public JsonObject course(long id) {
        return find("courses", id);
    }

    public JsonObject teacher(long id) {
        return find("teachers", id);
    }

    public JsonObject live(long id) {
        return find("lives", id);
    }

    /** The course that holds the chapter item, or null. */
    public JsonObject courseOfChapter(long itemId) {
        for (JsonElement element : list("courses")) {
            JsonObject course = element.getAsJsonObject();
            for (JsonElement chapter : course.getAsJsonArray("chapters")) {
                if (chapter.getAsJsonObject().get("itemId").getAsLong() == itemId) {
                    return course;
                }
            }
        }
        return null;
    }

    /** A time of the seed given in minutes after (or, negative, before) the server started. */
    public long at(long minutes) {
        return startedAt + minutes * MINUTE;
    }

    public long newObjectId() {
        return nextObjectId++;
    }

    // ---- orders and what they give ----

    public Order newOrder(Account account, String type, long objectId, String title, double price, String imgUrl) {
        Order order = new Order();
        order.orderId = nextOrderId++;
        order.accountId = account.id;
        order.type = type;
        order.objectId = objectId;
        order.title = title;
        order.price = price;
        order.imgUrl = imgUrl;
        order.pubTime = System.currentTimeMillis();
        orders.add(order);
        return order;
    }

    public Order order(long orderId) {
        for (Order order : orders) {
            if (order.orderId == orderId) {
                return order;
            }
        }
        return null;
    }

    /**
     * Marks an order paid, as a payment confirmation would. No endpoint calls this: only tests,
     * through the server object. A VIP order makes its account VIP.
     */
    public synchronized void payOrder(long orderId) {
        Order order = order(orderId);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        order.paid = true;
        if ("vip".equals(order.type)) {
            byId(order.accountId).vip = true;
        }
    }

    /** Whether the account has a paid order for the object. */
    public boolean hasPaid(Account account, String type, long objectId) {
        if (account == null) {
            return false;
        }
        for (Order order : orders) {
            if (order.paid && order.accountId == account.id && order.type.equals(type) && order.objectId == objectId) {
                return true;
            }
        }
        return false;
    }

    /** Adds a notice for one account, newest in its message list. */
    public Message notify(Account account, String title, String summary, String content) {
        Message message = new Message();
        message.messageId = "u" + newObjectId();
        message.accountId = account.id;
        message.title = title;
        message.summary = summary;
        message.content = content;
        message.pubDate = System.currentTimeMillis();
        messages.add(message);
        return message;
    }

    /** Notices the account sees: everyone's and its own. */
    public List<Message> messagesOf(Account account) {
        List<Message> result = new ArrayList<>();
        for (Message message : messages) {
            if (message.accountId == 0 || message.accountId == account.id) {
                result.add(message);
            }
        }
        return result;
    }
}
