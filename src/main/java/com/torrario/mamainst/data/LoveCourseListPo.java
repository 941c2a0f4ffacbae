/*
 * One course category the user may follow; only isFav has a setter, so the follow state can be
 * changed on the object while id, image and title stay as received.
 */
package com.torrario.mamainst.data;

/**
 * 兴趣（关注的课程分类）
 */
public class LoveCourseListPo {
    private long id;//分类id
    private String image;//图片
    private String title;//标题
    private boolean isFav;//是否已关注

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFav() {
        return isFav;
    }

    public void setFav(boolean isFav) {
        this.isFav = isFav;
    }
}
