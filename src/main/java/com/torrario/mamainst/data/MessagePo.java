/*
 * A notification with a string id, title, body, publish time in milliseconds and a read flag;
 * there are no setters, so marking it read cannot be recorded on this object.
 */
package com.torrario.mamainst.data;

/**
 * 消息
 */
public class MessagePo {
    private String messageId;//消息id
    private String newsName;//标题
    private String newsContent;//内容
    private long pubDate;//发布时间（毫秒）
    private boolean isRead;//是否已读

    public String getMessageId() {
        return messageId;
    }

    public String getNewsName() {
        return newsName;
    }

    public String getNewsContent() {
        return newsContent;
    }

    public long getPubDate() {
        return pubDate;
    }

    public boolean isRead() {
        return isRead;
    }
}
