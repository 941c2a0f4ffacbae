/*
 * Finds the subtitle whose time span covers a playback position by a linear scan of the list.
 */
package com.torrario.mamainst.utils;

import com.torrario.mamainst.data.SubtitlePo;

import java.util.List;

/**
 * 字幕
 */
public class SubtitleParseUtils {

    /**
     * 播放位置 position（毫秒）所在的那条字幕，没有时返回 null
     */
    public static SubtitlePo getSubtitlePo(List<SubtitlePo> subtitlePoList, long position) {
        if (subtitlePoList == null) {
            return null;
        }
        for (SubtitlePo subtitlePo : subtitlePoList) {
            // Both ends are inclusive and the first match in list order wins, so where spans
            // overlap or share a boundary, the earlier entry is returned.
            if (subtitlePo.getStartTime() <= position && position <= subtitlePo.getEndTime()) {
                return subtitlePo;
            }
        }
        return null;
    }
}
