package courseserver;

import java.util.Map;

/**
 * One request to the server stand-in: its path, its parameters (query string and form or multipart
 * body alike), the files of a multipart body, and the server it reached.
 */
public class Call {
    public final CourseServer server;
    public final String path;
    public final Map<String, String> params;
    public final Map<String, byte[]> files;

    Call(CourseServer server, String path, Map<String, String> params, Map<String, byte[]> files) {
        this.server = server;
        this.path = path;
        this.params = params;
        this.files = files;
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

    /** The account of the token sent; a missing or unknown token is a login that has expired. */
    public State.Account account() {
        State.Account account = server.state.byToken(param("token"));
        if (account == null) {
            throw new CourseServer.Failure(CourseServer.CODE_LOGIN_EXPIRED, "登录已过期，请重新登录");
        }
        return account;
    }

    /** The account of the token sent, or null when there is none. */
    public State.Account accountOrNull() {
        return server.state.byToken(param("token"));
    }
}
