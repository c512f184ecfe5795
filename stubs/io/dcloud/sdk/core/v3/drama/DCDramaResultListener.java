package io.dcloud.sdk.core.v3.drama;

import io.dcloud.sdk.core.entry.DCDramaInfo;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the short-drama SDK, which no registry serves: receives a list of dramas.
 */
public interface DCDramaResultListener {
    void onSuccess(List<DCDramaInfo> dramas, Map<String, Object> extraInfo);

    void onError(int code, String message);
}
