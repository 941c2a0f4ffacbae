/*
 * A discussion topic with a title and author, both written through setters and not readable back.
 */
package com.torrario.mamainst.data;

/**
 * 话题
 */
public class TopicPo {
    private String title;//标题
    private String author;//作者

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
