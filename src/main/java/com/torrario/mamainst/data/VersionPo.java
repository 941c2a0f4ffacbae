/*
 * Holds app update information: a description, a publish date, a minimum and a newest version
 * number, and a package address. Every value is a plain string, and the class does no comparing,
 * so callers must parse version numbers themselves.
 */
package com.torrario.mamainst.data;

/**
 * 版本升级
 */
public class VersionPo{

    private String updateDesc;
    private String pubDate;
    /**
     * The field and its accessors spell the name miniVesrionNum, and any mapping by name must use
     * that exact spelling.
     */
    private String miniVesrionNum;
    private String newestVersionNum;
    private String packUrl;
    public VersionPo() {
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getMiniVesrionNum() {
        return miniVesrionNum;
    }

    public void setMiniVesrionNum(String miniVesrionNum) {
        this.miniVesrionNum = miniVesrionNum;
    }

    public String getNewestVersionNum() {
        return newestVersionNum;
    }

    public void setNewestVersionNum(String newestVersionNum) {
        this.newestVersionNum = newestVersionNum;
    }

    public String getPackUrl() {
        return packUrl;
    }

    public void setPackUrl(String packUrl) {
        this.packUrl = packUrl;
    }
}
