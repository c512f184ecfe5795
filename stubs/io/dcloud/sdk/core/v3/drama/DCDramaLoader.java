package io.dcloud.sdk.core.v3.drama;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import io.dcloud.sdk.core.entry.DCloudAOLSlot;

import org.json.JSONArray;

/**
 * Stand-in for the short-drama SDK's loader, which no registry serves. A load completes later on
 * the main thread, as a network load would: an empty adpid fails it, any other gives the service.
 */
public class DCDramaLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DCDramaService service;

    public DCDramaLoader(Activity activity) {
    }

    public void load(DCloudAOLSlot slot, DCDramaPageLoadListener listener) {
        handler.post(() -> {
            String adpid = slot.getAdpid();
            if (adpid == null || adpid.isEmpty()) {
                listener.onError(-1, "empty adpid", new JSONArray().put("adpid"));
                return;
            }
            service = new DCDramaService();
            listener.onDramaPageLoad(service);
        });
    }

    public boolean isLoaded() {
        return service != null;
    }

    public DCDramaService getDramaService() {
        return service;
    }

    // A load still running is dropped with its listener.
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        service = null;
    }
}
