package io.dcloud.sdk.core.v3.drama;

/**
 * Stand-in for the short-drama SDK, which no registry serves: told when a page's view has loaded.
 */
public interface DCDramaPageLoaderListener {
    void onSuccess();

    void onError(int code, String message);
}
