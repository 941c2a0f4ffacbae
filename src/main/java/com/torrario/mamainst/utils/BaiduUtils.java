/*
 * Holds in static fields the object id and message type carried by a push notification; until
 * assigned, they read as 0 and null.
 */
package com.torrario.mamainst.utils;

/**
 * 推送通知带来的数据：点开通知时要打开的对象
 */
public class BaiduUtils {

    /**
     * 通知对应的对象id（课程id、直播id）
     */
    private static long notificationTypeId;

    /**
     * 通知对应的消息id
     */
    private static String notificationType;

    public static long getNotificationTypeId() {
        return notificationTypeId;
    }

    public static String getNotificationType() {
        return notificationType;
    }
}
