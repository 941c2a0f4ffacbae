package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's IjkLibLoader (not served by a registry): the type of the loader that
 * IjkMediaPlayer.loadLibrariesOnce takes. Nothing native is loaded here.
 */
public interface IjkLibLoader {
}
