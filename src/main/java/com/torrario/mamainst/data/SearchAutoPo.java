/*
 * Holds one search suggestion's id and text; the setters return this so that calls chain, as in
 * new SearchAutoPo().setId(id).setContent(text).
 */
package com.torrario.mamainst.data;

/**
 * 搜索关键词
 */
public class SearchAutoPo {

    private String id;
    private String content;

    public String getId() {
        return id;
    }

    public SearchAutoPo setId(String id) {
        this.id = id;
        return this;
    }

    public String getContent() {
        return content;
    }

    public SearchAutoPo setContent(String content) {
        this.content = content;
        return this;
    }
}
