/*
 * Same controller contract as in the medio package, but MediaController here resolves to this
 * package's own type, not android.widget.
 */
package com.torrario.mamainst.ui.video.widget.medio.mediacontroller;

import android.view.View;

public interface IMediaController {
    void show(int timeout);

    void show();

    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void setEnabled(boolean enabled);

    void showOnce(View view);
}
