/*
 * One subtitle cue whose text applies from startTime to endTime, both in milliseconds; all three
 * fields are read-only.
 */
package com.torrario.mamainst.data;

/**
 * 字幕
 */
public class SubtitlePo {
    private long startTime;//开始时间（毫秒）
    private long endTime;//结束时间（毫秒）
    private String content;//字幕内容

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getContent() {
        return content;
    }
}
