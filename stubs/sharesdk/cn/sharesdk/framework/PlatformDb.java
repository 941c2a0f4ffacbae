package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's PlatformDb (not served by a registry): the signed-in user of a platform.
 * No one ever signs in here, so every value is null.
 */
public class PlatformDb {

    PlatformDb() {
    }

    public String getUserName() {
        return null;
    }

    public String getUserIcon() {
        return null;
    }

    public String getUserId() {
        return null;
    }
}
