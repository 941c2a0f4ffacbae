/*
 * Registers nine account routes, v1/100 to v1/108, on the server. Each handler reads its
 * parameters from the Call and looks up or changes accounts in the shared State. It then either
 * throws a CODE_ERROR Failure through fail or returns null, JSON, or Views.user with a token from
 * state.login. Phone parameters pass through phone(), and SMS codes are checked with
 * state.checkCode before any change is made. Stored passwords are compared without regard to case,
 * and an empty stored password never matches, so password login fails for accounts made without
 * one.
 */
package courseserver;

import com.google.gson.JsonObject;

/**
 * Accounts: SMS codes, register, password / code / third-party login, profile changes, avatar
 * upload, password change and reset. Passwords arrive as the SHA-1 hex the app makes of them
 * (except the register pre-check, which the app sends in plain text).
 */
final class AccountRoutes {
    private static final String EMPTY_PASSWORD = State.sha1("");

    private AccountRoutes() {
    }

    static void register(CourseServer server) {
        // SMS code: phone, type = register | login | password | phone (binding).
        server.route("v1/100", call -> {
            String phone = phone(call, "phone");
            String type = call.param("type");
            State.Account owner = call.server.state.byPhone(phone);
            if ("register".equals(type) && owner != null) {
                throw fail("该手机号已注册");
            }
            if (("login".equals(type) || "password".equals(type)) && owner == null) {
                throw fail("该手机号未注册");
            }
            if ("phone".equals(type) && owner != null) {
                throw fail("该手机号已被绑定");
            }
            call.server.state.sendCode(phone);
            return null;
        });

        // Register. identify 0: the first screen's check of phone and (plain) password.
        // identify 1: phone, SHA-1 password and SMS code; makes the account and logs it in.
        server.route("v1/101", call -> {
            State state = call.server.state;
            String phone = phone(call, "account");
            if (state.byPhone(phone) != null) {
                throw fail("该手机号已注册");
            }
            String password = call.required("password");
            if ("0".equals(call.param("identify"))) {
                if (password.length() < 6 || password.length() > 14) {
                    throw fail("密码长度为6-14位");
                }
                return null;
            }
            state.checkCode(phone, call.required("validateCode"));
            State.Account account = state.newAccount(phone, password);
            state.notify(account, "注册成功", "欢迎加入妈妈学院！",
                    "<p>欢迎加入妈妈学院！完善个人资料并选择关注的分类，我们会为您推荐合适的课程。</p>");
            return Views.user(call, account, state.login(account));
        });

        // Password login: account (phone), password.
        server.route("v1/102", call -> {
            State state = call.server.state;
            String phone = call.required("account");
            String password = call.required("password");
            State.Account account = state.byPhone(phone);
            if (account == null) {
                throw fail("该手机号未注册");
            }
            if (account.password.isEmpty() || !account.password.equalsIgnoreCase(password)) {
                throw fail("密码错误");
            }
            return Views.user(call, account, state.login(account));
        });

        // Third-party login: platform, access_token, nickname, photo; makes the account the first time.
        server.route("v1/103", call -> {
            State state = call.server.state;
            String key = call.required("platform") + ":" + call.required("access_token");
            State.Account account = state.byThirdParty(key);
            if (account == null) {
                account = state.newAccount("", "");
                account.thirdParty = key;
                if (!call.param("nickname").isEmpty()) {
                    account.nickname = call.param("nickname");
                }
                account.avatarUrl = call.param("photo");
            }
            return Views.user(call, account, state.login(account));
        });

        // Code login: phone_no, validateCode.
        server.route("v1/104", call -> {
            State state = call.server.state;
            String phone = phone(call, "phone_no");
            State.Account account = state.byPhone(phone);
            if (account == null) {
                throw fail("该手机号未注册");
            }
            state.checkCode(phone, call.required("validateCode"));
            return Views.user(call, account, state.login(account));
        });

        // Profile change: type = nickname | description | sex | phone, value.
        server.route("v1/105", call -> {
            State state = call.server.state;
            State.Account account = call.account();
            String value = call.param("value").trim();
            switch (call.param("type")) {
                case "nickname":
                    if (value.isEmpty() || value.length() > 16) {
                        throw fail("昵称为1-16个字");
                    }
                    account.nickname = value;
                    break;
                case "description":
                    if (value.length() > 60) {
                        throw fail("签名不能超过60个字");
                    }
                    account.intro = value;
                    break;
                case "sex":
                    if ("true".equals(value) || "1".equals(value) || "男".equals(value)) {
                        account.sex = "1";
                    } else if ("false".equals(value) || "0".equals(value) || "女".equals(value)) {
                        account.sex = "0";
                    } else {
                        throw fail("性别不正确");
                    }
                    break;
                case "phone":
                    String phone = phone(call, "value");
                    State.Account owner = state.byPhone(phone);
                    if (owner != null && owner != account) {
                        throw fail("该手机号已被绑定");
                    }
                    state.checkCode(phone, call.required("validateCode"));
                    String password = call.param("password");
                    if (account.password.isEmpty() && !password.isEmpty() && !EMPTY_PASSWORD.equalsIgnoreCase(password)) {
                        account.password = password;
                    }
                    account.phone = phone;
                    break;
                default:
                    throw fail("不支持的修改类型");
            }
            return Views.user(call, account, call.param("token"));
        });

        // Avatar upload (multipart): token, file "cover". The app reads 999996 here as "log in again".
        server.route("v1/106", call -> {
            State state = call.server.state;
            State.Account account = call.account(CourseServer.CODE_NO_DATA);
            byte[] image = call.files.get("cover");
            if (image == null || image.length == 0) {
                throw fail("缺少头像文件");
            }
            boolean png = image.length > 4 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
            String path = "images/upload/avatar-" + account.id + "-" + state.newObjectId() + (png ? ".png" : ".jpg");
            state.uploads.put(path, image);
            account.avatarUrl = path;
            JsonObject data = new JsonObject();
            data.addProperty("coverS", call.url(path));
            data.addProperty("coverM", call.url(path));
            data.addProperty("coverL", call.url(path));
            return data;
        });

        // Password change: token, newPassword, and oldPassword or the SMS code (validateCode) of the
        // account's phone.
        server.route("v1/107", call -> {
            State state = call.server.state;
            State.Account account = call.account();
            String newPassword = call.required("newPassword");
            if (!call.param("validateCode").isEmpty()) {
                if (account.phone.isEmpty()) {
                    throw fail("请先绑定手机号");
                }
                state.checkCode(account.phone, call.param("validateCode"));
            } else if (account.password.isEmpty() || !account.password.equalsIgnoreCase(call.required("oldPassword"))) {
                throw fail("原密码错误");
            }
            account.password = newPassword;
            return null;
        });

        // Forgotten password: account (phone), validateCode, newPassword; logs the account in.
        server.route("v1/108", call -> {
            State state = call.server.state;
            String phone = phone(call, "account");
            State.Account account = state.byPhone(phone);
            if (account == null) {
                throw fail("该手机号未注册");
            }
            String newPassword = call.required("newPassword");
            state.checkCode(phone, call.required("validateCode"));
            account.password = newPassword;
            return Views.user(call, account, state.login(account));
        });
    }

    /** A phone number parameter that must be 11 digits starting with 1. */
    private static String phone(Call call, String name) {
        String phone = call.required(name).trim();
        if (!phone.matches("1\\d{10}")) {
            throw fail("手机号格式不正确");
        }
        return phone;
    }

    static CourseServer.Failure fail(String msg) {
        return new CourseServer.Failure(CourseServer.CODE_ERROR, msg);
    }
}
