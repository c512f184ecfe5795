package io.dcloud.sdk.core.v3.drama;

import org.json.JSONArray;

/**
 * Stand-in for the short-drama SDK, which no registry serves: told how DCDramaLoader.load ends.
 */
public interface DCDramaPageLoadListener {
    void onDramaPageLoad(DCDramaService service);

    void onError(int code, String message, JSONArray detail);
}
