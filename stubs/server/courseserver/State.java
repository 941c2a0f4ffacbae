package courseserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * What the server stand-in keeps while it runs: accounts and their tokens, the SMS codes it has
 * sent, and what each user has done. It starts from the accounts in seed.json.
 */
public class State {
    /** How long an SMS code stays good. */
    public static final long CODE_LIFETIME_MS = 5 * 60 * 1000;

    public static class Account {
        public long id;
        public String phone;
        /** As the app sends it: the SHA-1 hex digest of the password. */
        public String password;
        public String nickname;
        public String intro = "";
        public String sex = "";
        public String avatarUrl = "";
        public boolean vip;
        public final Set<Long> followedTeachers = new LinkedHashSet<>();
        public final Set<Long> collectedCourses = new LinkedHashSet<>();
        public final Set<Long> interests = new LinkedHashSet<>();
        public final Set<String> readMessages = new LinkedHashSet<>();
        public final Map<Long, Long> watched = new HashMap<>();
    }

    private static class Code {
        final String code;
        final long expires;

        Code(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    private final CourseServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;

    State(CourseServer server) {
        this.server = server;
        for (JsonElement element : server.seed.getAsJsonArray("accounts")) {
            JsonObject seed = element.getAsJsonObject();
            Account account = newAccount(seed.get("phone").getAsString(), sha1(seed.get("password").getAsString()));
            account.nickname = seed.get("nickname").getAsString();
            account.vip = seed.has("vip") && seed.get("vip").getAsBoolean();
        }
    }

    public static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public Account byPhone(String phone) {
        return accounts.get(phone);
    }

    public Account byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public Account newAccount(String phone, String password) {
        Account account = new Account();
        account.id = nextId++;
        account.phone = phone;
        account.password = password;
        account.nickname = phone;
        accounts.put(phone, account);
        return account;
    }

    /** A new token for the account; its earlier tokens stay good. */
    public String login(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return token;
    }

    /** Makes a new six-digit code for the phone and "sends" it by printing it. */
    public String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new Code(code, System.currentTimeMillis() + CODE_LIFETIME_MS));
        System.out.println("[server] SMS code for " + phone + ": " + code);
        return code;
    }

    /** The last code sent to the phone, or null. */
    public String lastCode(String phone) {
        Code code = codes.get(phone);
        return code == null ? null : code.code;
    }

    /** Lets a test age the phone's code past its lifetime. */
    public void expireCode(String phone) {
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

    /** How many accounts follow the teacher. */
    public int followers(long teacherId) {
        int count = 0;
        for (Account account : accounts.values()) {
            if (account.followedTeachers.contains(teacherId)) {
                count++;
            }
        }
        return count;
    }

    /** A seed list by its name in seed.json, shared and changed in place. */
    public JsonArray list(String name) {
        return server.seed.getAsJsonArray(name);
    }
}
