package io.dcloud.sdk.core.v3.drama;

/**
 * Stand-in for the short-drama SDK, which no registry serves: a page's playback events.
 */
public interface DCDramaListener {
    void onFullDisplay(int position);

    void onPlayStart();

    void onPlayEnd();

    void onPlayError(int code, String message);

    void onPause();

    void onResume();

    void onSeek(long offset, int position);

    void onProgress(long progress);

    void onPlayComplete();

    void onNextPlaylet();
}
