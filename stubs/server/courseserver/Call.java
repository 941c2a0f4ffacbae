package courseserver;

import java.util.Map;

/**
 * One request to the server stand-in: its path, its parameters (query string and form or multipart
 * body alike), the files of a multipart body, the server it reached and the base URL it was
 * reached at (from the Host header), which makes the data's relative paths absolute.
 */
public class Call {
    public final CourseServer server;
    public final String path;
    public final Map<String, String> params;
    public final Map<String, byte[]> files;
    /** "http://host:port/" as the client called it. */
    public final String base;

    Call(CourseServer server, String path, Map<String, String> params, Map<String, byte[]> files, String base) {
        this.server = server;
        this.path = path;
        this.params = params;
        this.files = files;
        this.base = base;
    }

    /** The parameter, or "" when it is missing. */
    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    public long longParam(String name, long defValue) {
        try {
            return Long.parseLong(param(name).trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public int intParam(String name, int defValue) {
        return (int) longParam(name, defValue);
    }

    /** A parameter that must be there: else the answer is a failure naming it. */
    public String required(String name) {
        String value = param(name);
        if (value.isEmpty()) {
            throw new CourseServer.Failure(CourseServer.CODE_ERROR, "缺少参数" + name);
        }
        return value;
    }

    /** A numeric parameter that must be there. */
    public long requiredLong(String name) {
        String value = required(name);
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new CourseServer.Failure(CourseServer.CODE_ERROR, "参数" + name + "格式错误");
        }
    }

    /** The account of the token sent; a missing or unknown token is a login that has expired. */
    public State.Account account() {
        return account(CourseServer.CODE_LOGIN_EXPIRED);
    }

    /**
     * The account of the token sent; a missing or unknown token fails with the code the caller
     * handles for "not logged in" (999994 mostly, 999996 where a screen reads that as such).
     */
    public State.Account account(int code) {
        State.Account account = server.state.byToken(param("token"));
        if (account == null) {
            throw new CourseServer.Failure(code, param("token").isEmpty() ? "请先登录" : "登录已过期，请重新登录");
        }
        return account;
    }

    /** The account of the token sent, or null when there is none or it is unknown. */
    public State.Account accountOrNull() {
        return server.state.byToken(param("token"));
    }

    /**
     * For screens open to guests that react to an expired login: no token is a guest (null), an
     * unknown token is a login that has expired.
     */
    public State.Account viewer() {
        return param("token").isEmpty() ? null : account();
    }

    /** A path of this server made absolute; absolute URLs and "" stay as they are. */
    public String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path == null ? "" : path;
        }
        return base + (path.startsWith("/") ? path.substring(1) : path);
    }
}
