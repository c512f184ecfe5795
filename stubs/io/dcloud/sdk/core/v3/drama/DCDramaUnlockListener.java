package io.dcloud.sdk.core.v3.drama;

import io.dcloud.sdk.core.entry.DCDramaInfo;

import java.util.Map;

/**
 * Stand-in for the short-drama SDK, which no registry serves: the flow that unlocks a paid episode.
 */
public interface DCDramaUnlockListener {
    void unlockStart(DCDramaInfo dramaInfo, Map<String, Object> extraInfo);

    void showCustomAd(DCDramaInfo dramaInfo);

    void unlockEnd(DCDramaInfo dramaInfo, boolean success, String errorMsg, Map<String, Object> extraInfo);
}
