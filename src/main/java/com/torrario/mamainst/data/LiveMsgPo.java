/*
 * One interactive message in a live session: sender id and nickname, text and send time in
 * milliseconds, all exposed through getters only.
 */
package com.torrario.mamainst.data;

/**
 * 直播互动消息
 */
public class LiveMsgPo {
    private long userId;//发送人id
    private String content;//内容
    private long pubDate;//发送时间（毫秒）
    private String nickname;//发送人昵称

    public long getUserId() {
        return userId;
    }

    public String getContent() {
        return content;
    }

    public long getPubDate() {
        return pubDate;
    }

    public String getNickname() {
        return nickname;
    }
}
