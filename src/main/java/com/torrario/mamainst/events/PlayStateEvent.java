/*
 * Carries a play state string; STATE_START and STATE_END are the only values defined here, but the
 * constructor and the setter accept any string.
 */
package com.torrario.mamainst.events;

/**
 * 播放状态事件 开始 或者 结束
 */
public class PlayStateEvent {

    public final static String  STATE_START = "start";
    public final static String  STATE_END = "end";

    private String playState;

    public PlayStateEvent(String playState) {
        this.playState = playState;
    }

    public String getPlayState() {
        return playState;
    }

    public void setPlayState(String playState) {
        this.playState = playState;
    }
}
