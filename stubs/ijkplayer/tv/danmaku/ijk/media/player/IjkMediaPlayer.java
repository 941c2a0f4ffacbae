package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer (not served by a registry): there are no native
 * libraries here, so loading them and profiling do nothing, and the player itself is an
 * AndroidMediaPlayer, playing through android.media.MediaPlayer.
 */
public class IjkMediaPlayer extends AndroidMediaPlayer {

    public IjkMediaPlayer() {
        super();
    }

    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
