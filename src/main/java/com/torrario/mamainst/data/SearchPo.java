/*
 * A popular search entry: the search term, readable and writable, and a type string that can be
 * set but not read back.
 */
package com.torrario.mamainst.data;

/**
 * 热门搜索
 */
public class SearchPo {
    private String searchTitle;//搜索词
    private String type;//类型

    public String getSearchTitle() {
        return searchTitle;
    }

    public void setSearchTitle(String searchTitle) {
        this.searchTitle = searchTitle;
    }

    public void setType(String type) {
        this.type = type;
    }
}
