/*
 * Wraps a drama content loader for one ad slot id. Every query or page request goes through
 * runWithService, which runs it at once if the service is loaded; otherwise it queues the request
 * until the single in-flight load finishes. List and search results become a JSONObject with
 * "dramas" and "extra" keys. openDramaDetailPage also routes the page's play, ad and unlock
 * callbacks to the shared EventCallback and starts AOLDramaDetailActivity with the page. destroy
 * drops queued requests without calling their callbacks.
 */
package io.dcloud.feature.ad;

import android.app.Activity;

import io.dcloud.sdk.core.entry.DCDramaInfo;
import io.dcloud.sdk.core.entry.DCloudAOLSlot;
import io.dcloud.sdk.core.v3.drama.DCDramaAdListener;
import io.dcloud.sdk.core.v3.drama.DCDramaListener;
import io.dcloud.sdk.core.v3.drama.DCDramaLoader;
import io.dcloud.sdk.core.v3.drama.DCDramaPage;
import io.dcloud.sdk.core.v3.drama.DCDramaPageLoadListener;
import io.dcloud.sdk.core.v3.drama.DCDramaPageLoaderListener;
import io.dcloud.sdk.core.v3.drama.DCDramaResultListener;
import io.dcloud.sdk.core.v3.drama.DCDramaService;
import io.dcloud.sdk.core.v3.drama.DCDramaUnlockListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AOLDrama {
    private final String adpid;
    private final Activity activity;
    private final EventCallback eventCallback;
    private final DCDramaLoader dramaLoader;
    /**
     * Requests waiting for the service. Each keeps its error callback so that a failed load can
     * report to every waiting caller.
     */
    private final List<PendingAction> pendingActions = new ArrayList<>();
    /**
     * True while a load request is in flight, so later calls join the queue instead of starting a
     * second load. Either load outcome resets it, and so does destroy.
     */
    private boolean loading;

    public interface ErrorCallback {
        void onError(int code, String message);
    }

    public interface ResultCallback extends ErrorCallback {
        void onSuccess(JSONObject result);
    }

    public interface PageCallback extends ErrorCallback {
        void onSuccess(DCDramaPage page);
    }

    public interface EventCallback {
        void onEvent(String event, JSONObject data);
    }

    public AOLDrama(String adpid, Activity activity, EventCallback eventCallback) {
        this.adpid = adpid;
        this.activity = activity;
        this.eventCallback = eventCallback;
        // The loader is created here, but load is only started on the first request that finds no
        // loaded service.
        this.dramaLoader = new DCDramaLoader(activity);
    }

    public void getDramaList(int page, int limit, String keyword, ResultCallback callback) {
        // The result arrives asynchronously through createResultListener. If the service load
        // itself fails, callback.onError receives the load's code and message instead.
        runWithService(callback, service -> service.getDramaList(page, limit, keyword, createResultListener(callback)));
    }

    public void getDramaRecommendedList(int page, int limit, ResultCallback callback) {
        runWithService(callback, service -> service.getDramaRecommendedList(page, limit, createResultListener(callback)));
    }

    public void getDramaCollectionList(int page, int limit, ResultCallback callback) {
        runWithService(callback, service -> service.getDramaCollectionList(page, limit, createResultListener(callback)));
    }

    public void getDramaHistoryList(int page, int limit, ResultCallback callback) {
        runWithService(callback, service -> service.getDramaHistoryList(page, limit, createResultListener(callback)));
    }

    public void searchDrama(String dramaName, int page, int limit, boolean includeTags, ResultCallback callback) {
        runWithService(callback, service -> service.searchDrama(dramaName, page, limit, includeTags, createResultListener(callback)));
    }

    public void getDramaInfo(List<Long> ids, ResultCallback callback) {
        runWithService(callback, service -> service.getDramaInfo(ids, createResultListener(callback)));
    }

    public void openDramaDetailPage(long id, int cid, int subCid, int type, Map<String, Object> ext, PageCallback callback) {
        runWithService(callback, service -> {
            DCDramaPage page = service.getDramaDetailPage(id, cid, subCid, type, ext);
            // A missing page is reported as code -5051 with a fixed message, and no event goes to
            // EventCallback.
            if (page == null) {
                if (callback != null) {
                    callback.onError(-5051, "广告加载异常，请稍后重试");
                }
                return;
            }
            // The load listener is attached before the activity opens. On success it sends the
            // "load" event and then hands the page to the caller. On failure it sends an "error"
            // event tagged "load" and then calls onError.
            page.setLoadListener(new DCDramaPageLoaderListener() {
                @Override
                public void onSuccess() {
                    dispatchLoadEvent();
                    if (callback != null) {
                        callback.onSuccess(page);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    dispatchErrorEvent(code, message, null, "load");
                    if (callback != null) {
                        callback.onError(code, message);
                    }
                }
            });
            // Listeners are bound before the page is handed to the activity, so early playback and
            // ad callbacks already reach EventCallback.
            bindEventListeners(page);
            // The activity opens right away rather than waiting for the page load to succeed.
            AOLDramaDetailActivity.open(activity, page);
        });
    }

    public void getDramaHomePage(int page, int limit, Map<String, Object> ext, PageCallback callback) {
        runWithService(callback, service -> {
            // Unlike openDramaDetailPage, the page is passed to the callback even when null, and
            // neither listeners nor an activity are set up.
            DCDramaPage dramaPage = service.getDramaHomePage(page, limit, ext);
            if (callback != null) {
                callback.onSuccess(dramaPage);
            }
        });
    }

    public void getDramaDetailPage(long id, int cid, int subCid, int type, Map<String, Object> ext, PageCallback callback) {
        runWithService(callback, service -> {
            DCDramaPage dramaPage = service.getDramaDetailPage(id, cid, subCid, type, ext);
            if (callback != null) {
                callback.onSuccess(dramaPage);
            }
        });
    }

    /**
     * Queued requests are dropped without any callback. Clearing loading means a later request on
     * this instance starts a new load.
     */
    public void destroy() {
        pendingActions.clear();
        loading = false;
        dramaLoader.destroy();
    }

    // Runs the action once the drama service is available, queueing it while the loader is loading.
    private void runWithService(ErrorCallback callback, ServiceAction action) {
        DCDramaService service = dramaLoader.getDramaService();
        // A non-null service alone is not enough; the loader must also report it is loaded before
        // the action runs directly.
        if (dramaLoader.isLoaded() && service != null) {
            action.run(service);
            return;
        }
        // The request is queued before the loading check, so calls made during an in-flight load
        // share that one request.
        pendingActions.add(new PendingAction(action, callback));
        if (loading) {
            return;
        }
        loading = true;
        // The slot is built from adpid only.
        dramaLoader.load(new DCloudAOLSlot.Builder().adpid(adpid).build(), new DCDramaPageLoadListener() {
            @Override
            public void onDramaPageLoad(DCDramaService service) {
                loading = false;
                // The queue is copied and cleared before running. An action that calls
                // runWithService again therefore adds to the fresh list and not to the one being
                // iterated. Actions get the service passed to this listener, not the loader's
                // getter.
                List<PendingAction> actions = new ArrayList<>(pendingActions);
                pendingActions.clear();
                for (PendingAction action : actions) {
                    action.action.run(service);
                }
            }

            @Override
            public void onError(int code, String message, JSONArray detail) {
                loading = false;
                // A failed load sends one "error" event, however many callers were waiting. For
                // example, three queued requests give one event tagged "load" and then up to three
                // onError calls; callers with a null callback are skipped.
                dispatchErrorEvent(code, message, null, "load");
                List<PendingAction> actions = new ArrayList<>(pendingActions);
                pendingActions.clear();
                for (PendingAction action : actions) {
                    if (action.callback != null) {
                        action.callback.onError(code, message);
                    }
                }
            }
        });
    }

    /**
     * Turns the service's list callback into a ResultCallback call, doing nothing when callback is
     * null.
     */
    private DCDramaResultListener createResultListener(ResultCallback callback) {
        return new DCDramaResultListener() {
            @Override
            public void onSuccess(List<DCDramaInfo> dramas, Map<String, Object> extraInfo) {
                if (callback != null) {
                    callback.onSuccess(createDramaResult(dramas, extraInfo));
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        };
    }

    /**
     * A null list yields an empty array and null entries are skipped, so a list of two dramas
     * where one is null gives a one-element "dramas" array. A null extraInfo becomes an empty
     * object.
     */
    private JSONObject createDramaResult(List<DCDramaInfo> dramas, Map<String, Object> extraInfo) {
        JSONObject result = new JSONObject();
        JSONArray dramaArray = new JSONArray();
        if (dramas != null) {
            for (DCDramaInfo drama : dramas) {
                if (drama != null) {
                    dramaArray.put(drama.toJson());
                }
            }
        }
        try {
            result.put("dramas", dramaArray);
            result.put("extra", extraInfo != null ? new JSONObject(extraInfo) : new JSONObject());
        } catch (JSONException ignored) {
        }
        return result;
    }

    /**
     * Maps page callbacks onto three EventCallback types: "play", "adEvent" and "unlockEvent".
     * Each event payload carries an event name, info, code and message, built by
     * dispatchDramaEvent.
     */
    private void bindEventListeners(DCDramaPage page) {
        page.setDramaListener(new DCDramaListener() {
            @Override
            public void onFullDisplay(int position) {
                dispatchDramaEvent("play", "fullDisplay", put(new JSONObject(), "position", position), 0, "");
            }

            @Override
            public void onPlayStart() {
                dispatchDramaEvent("play", "startPlay", null, 0, "");
            }

            @Override
            public void onPlayEnd() {
                dispatchDramaEvent("play", "overPlay", null, 0, "");
            }

            @Override
            public void onPlayError(int code, String message) {
                // The same empty info object goes into the "play" event and into a separate
                // "error" event with the same code and message.
                JSONObject info = new JSONObject();
                dispatchDramaEvent("play", "playError", info, code, message);
                dispatchErrorEvent(code, message, info, "playError");
            }

            @Override
            public void onPause() {
                dispatchDramaEvent("play", "pause", null, 0, "");
            }

            @Override
            public void onResume() {
                dispatchDramaEvent("play", "resume", null, 0, "");
            }

            @Override
            public void onSeek(long offset, int position) {
                // The seek offset is reported under the "endTime" key.
                dispatchDramaEvent(
                        "play",
                        "seek",
                        put(put(new JSONObject(), "endTime", offset), "position", position),
                        0,
                        ""
                );
            }

            @Override
            public void onProgress(long progress) {
                dispatchDramaEvent("play", "progress", put(new JSONObject(), "progress", progress), 0, "");
            }

            @Override
            public void onPlayComplete() {
                dispatchDramaEvent("play", "playCompletion", null, 0, "");
            }

            @Override
            public void onNextPlaylet() {
                dispatchDramaEvent("play", "nextPlaylet", null, 0, "");
            }
        });

        page.setDramaAdListener(new DCDramaAdListener() {
            @Override
            public void onLoadSuccess() {
                dispatchDramaEvent("adEvent", "adLoad", null, 0, "");
            }

            @Override
            public void onLoadFail(int code, String message, JSONObject extra) {
                // The SDK's extra object serves both as the event info and as the error detail.
                dispatchDramaEvent("adEvent", "adLoadError", extra, code, message);
                dispatchErrorEvent(code, message, extra, "adLoadError");
            }

            @Override
            public void onReward(JSONObject data) {
                dispatchDramaEvent("adEvent", "adReward", data, 0, "");
            }

            @Override
            public void onShow() {
                dispatchDramaEvent("adEvent", "adShow", null, 0, "");
            }

            @Override
            public void onClick() {
                dispatchDramaEvent("adEvent", "adClick", null, 0, "");
            }

            @Override
            public void onVideoPlayEnd() {
                dispatchDramaEvent("adEvent", "adPlayFinish", null, 0, "");
            }

            @Override
            public void onSkip() {
                dispatchDramaEvent("adEvent", "adSkip", null, 0, "");
            }

            @Override
            public void onClose() {
                dispatchDramaEvent("adEvent", "adClose", null, 0, "");
            }

            @Override
            public void onShowError(int code, String message) {
                JSONObject info = new JSONObject();
                dispatchDramaEvent("adEvent", "adShowError", info, code, message);
                dispatchErrorEvent(code, message, info, "adShowError");
            }
        });

        page.setDramaUnlockListener(new DCDramaUnlockListener() {
            @Override
            public void unlockStart(DCDramaInfo dramaInfo, Map<String, Object> extraInfo) {
                dispatchDramaEvent(
                        "unlockEvent",
                        "unlockFlowStart",
                        createUnlockInfo(dramaInfo, extraInfo),
                        0,
                        ""
                );
            }

            @Override
            public void showCustomAd(DCDramaInfo dramaInfo) {
                dispatchDramaEvent(
                        "unlockEvent",
                        "unlockShowCustomAd",
                        createUnlockInfo(dramaInfo, null),
                        0,
                        ""
                );
            }

            @Override
            public void unlockEnd(DCDramaInfo dramaInfo, boolean success, String errorMsg, Map<String, Object> extraInfo) {
                // On failure with errorMsg "x", info.error is {code:-1, message:"x"}, and the
                // event's top-level code is -1 with message "x". On success the top-level message
                // is empty even if errorMsg is set. A failure with a null errorMsg has no error
                // object and an empty message.
                JSONObject info = createUnlockInfo(dramaInfo, extraInfo);
                put(info, "success", success);
                if (errorMsg != null) {
                    put(info, "error", put(put(new JSONObject(), "code", -1), "message", errorMsg));
                }
                dispatchDramaEvent(
                        "unlockEvent",
                        "unlockFlowEnd",
                        info,
                        success ? 0 : -1,
                        success ? "" : errorMsg
                );
            }
        });
    }

    /**
     * With a null dramaInfo the put stores no "dramaInfo" key, because org.json removes a key put
     * with a null value. "extraInfo" is added only when present.
     */
    private JSONObject createUnlockInfo(DCDramaInfo dramaInfo, Map<String, Object> extraInfo) {
        JSONObject info = new JSONObject();
        put(info, "dramaInfo", dramaInfo == null ? null : dramaInfo.toJson());
        if (extraInfo != null) {
            put(info, "extraInfo", new JSONObject(extraInfo));
        }
        return info;
    }

    private void dispatchLoadEvent() {
        if (eventCallback == null) {
            return;
        }
        eventCallback.onEvent("load", new JSONObject());
    }

    /**
     * The payload shape is {code, message, detail, event}. A null message becomes "", and a null
     * detail becomes an empty JSONArray, so detail can be an array or an object. "event" is
     * omitted when null.
     */
    private void dispatchErrorEvent(int code, String message, JSONObject detail, String event) {
        if (eventCallback == null) {
            return;
        }
        JSONObject data = new JSONObject();
        put(data, "code", code);
        put(data, "message", message == null ? "" : message);
        put(data, "detail", detail == null ? new JSONArray() : detail);
        if (event != null) {
            put(data, "event", event);
        }
        eventCallback.onEvent("error", data);
    }

    /**
     * type selects the channel ("play", "adEvent" or "unlockEvent"), and event names the callback
     * within it. A null info becomes an empty object and a null message becomes "".
     */
    private void dispatchDramaEvent(String type, String event, JSONObject info, int code, String message) {
        if (eventCallback == null) {
            return;
        }
        JSONObject data = new JSONObject();
        put(data, "event", event);
        put(data, "info", info == null ? new JSONObject() : info);
        put(data, "code", code);
        put(data, "message", message == null ? "" : message);
        eventCallback.onEvent(type, data);
    }

    /**
     * Returns the same object so puts can be nested. A JSONException is swallowed, leaving that
     * key absent.
     */
    private JSONObject put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException ignored) {
        }
        return object;
    }

    private interface ServiceAction {
        void run(DCDramaService service);
    }

    /**
     * Pairs a deferred action with the caller's error callback, which may be null.
     */
    private static class PendingAction {
        private final ServiceAction action;
        private final ErrorCallback callback;

        PendingAction(ServiceAction action, ErrorCallback callback) {
            this.action = action;
            this.callback = callback;
        }
    }
}
