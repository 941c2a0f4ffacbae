/*
 * Base for video-play tabs that each take a course through loadData.
 */
package com.torrario.mamainst.ui.fragment;

import com.torrario.mamainst.data.CoursePo;

public abstract class VideoPlayBaseFragment extends BaseFragment {
    public abstract void loadData(CoursePo coursePo);

}
