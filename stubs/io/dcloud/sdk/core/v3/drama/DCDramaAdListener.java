package io.dcloud.sdk.core.v3.drama;

import org.json.JSONObject;

/**
 * Stand-in for the short-drama SDK, which no registry serves: events of the ad that unlocks an
 * episode.
 */
public interface DCDramaAdListener {
    void onLoadSuccess();

    void onLoadFail(int code, String message, JSONObject extra);

    void onReward(JSONObject data);

    void onShow();

    void onClick();

    void onVideoPlayEnd();

    void onSkip();

    void onClose();

    void onShowError(int code, String message);
}
