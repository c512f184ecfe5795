/*
 * Tests AOLDrama's list, search, info and page calls against a fixed catalogue of drama ids from
 * 1001 upward. The test object serves as both result callback and page callback. Answers are
 * collected as JSON text, or as "error code" on failure, and pages in a list; the event listener
 * records "name data". Answers come only once the main looper idles, because each call waits for
 * the loader's posted load. That is why every test idles before it asserts.
 */
package io.dcloud.feature.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import io.dcloud.sdk.core.v3.drama.DCDramaPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AOLDramaTest implements AOLDrama.ResultCallback, AOLDrama.PageCallback {
    /**
     * Each entry is the event name, a space, then the event's data as JSON text.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Answers in arrival order: the result's JSON text, or "error code" from either callback.
     */
    private final List<String> answers = new ArrayList<>();
    private final List<DCDramaPage> pages = new ArrayList<>();
    private Activity activity;
    private AOLDrama drama;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        drama = new AOLDrama("adpid-1", activity, (event, data) -> events.add(event + " " + data));
    }

    @Override
    public void onSuccess(JSONObject result) {
        answers.add(result.toString());
    }

    @Override
    public void onSuccess(DCDramaPage page) {
        pages.add(page);
    }

    /**
     * Both callback interfaces declare this method, so list errors and page errors both land in
     * answers.
     */
    @Override
    public void onError(int code, String message) {
        answers.add("error " + code);
    }

    /**
     * Reads the "dramas" array of an answer and returns its ids in order.
     */
    private List<Long> ids(String answer) throws Exception {
        List<Long> ids = new ArrayList<>();
        JSONObject result = new JSONObject(answer);
        for (int i = 0; i < result.getJSONArray("dramas").length(); i++) {
            ids.add(result.getJSONArray("dramas").getJSONObject(i).getLong("id"));
        }
        return ids;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getDramaListFiltersByKeywordAndPages() throws Exception {
        // Page 1 of size 1 for "Return" holds only 1001, but total is 2, so hasMore is true.
        drama.getDramaList(1, 1, "Return", this);
        // Page 0 is rejected with -2; pages count from 1.
        drama.getDramaList(0, 10, "", this);
        idle();
        assertEquals(Arrays.asList(1001L), ids(answers.get(0)));
        JSONObject extra = new JSONObject(answers.get(0)).getJSONObject("extra");
        assertEquals(2, extra.getInt("total"));
        assertTrue(extra.getBoolean("hasMore"));
        assertEquals("error -2", answers.get(1));
    }

    @Test
    public void recommendedAndCollectionListsHoldTheirDramas() throws Exception {
        drama.getDramaRecommendedList(1, 10, this);
        drama.getDramaCollectionList(1, 10, this);
        idle();
        assertEquals(Arrays.asList(1001L, 1002L, 1004L), ids(answers.get(0)));
        assertEquals(Arrays.asList(1002L, 1003L), ids(answers.get(1)));
    }

    @Test
    public void historyListsDetailPagesNewestFirst() throws Exception {
        // Opening 1003, then 1001, then 1003 again gives a history of [1003, 1001]: newest first,
        // with each drama listed once.
        drama.getDramaDetailPage(1003, 1, 0, 0, null, this);
        drama.getDramaDetailPage(1001, 1, 0, 0, null, this);
        drama.getDramaDetailPage(1003, 2, 0, 0, null, this);
        drama.getDramaHistoryList(1, 10, this);
        idle();
        assertEquals(Arrays.asList(1003L, 1001L), ids(answers.get(0)));
    }

    @Test
    public void searchDramaLooksInTagsOnlyWhenAsked() throws Exception {
        // Without tags "romance" matches no title, so the first answer has an empty list.
        drama.searchDrama("romance", 1, 10, false, this);
        drama.searchDrama("romance", 1, 10, true, this);
        idle();
        assertEquals(Arrays.asList(), ids(answers.get(0)));
        assertEquals(Arrays.asList(1001L, 1002L, 1005L), ids(answers.get(1)));
    }

    @Test
    public void getDramaInfoSkipsUnknownIds() throws Exception {
        // The unknown id 9999 is left out, and the others keep the order they were asked in.
        drama.getDramaInfo(Arrays.asList(1002L, 9999L, 1001L), this);
        idle();
        assertEquals(Arrays.asList(1002L, 1001L), ids(answers.get(0)));
    }

    /**
     * Opens the page, idles so the activity is started, and builds that activity through its
     * setup.
     */
    private ActivityController<AOLDramaDetailActivity> open(long id, int cid) {
        drama.openDramaDetailPage(id, cid, 0, 0, null, this);
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(AOLDramaDetailActivity.class, intent).setup();
    }

    @Test
    public void openDramaDetailPageShowsThePageAndSendsItsEvents() throws Exception {
        ActivityController<AOLDramaDetailActivity> controller = open(1002, 1);
        // The pause and resume after the first resume add "play pause" and "play resume" after
        // "play startPlay".
        controller.pause().resume();
        ViewGroup container = controller.get().findViewById(230755586);
        assertTrue(((TextView) container.getChildAt(0)).getText().toString().startsWith("Love in the Palace"));
        assertEquals(1, pages.size());
        assertEquals(Arrays.asList("load", "play startPlay", "play pause", "play resume"), names());
    }

    @Test
    public void openDramaDetailPageReportsAMissingPage() {
        // An unknown id answers -5051 and starts no activity.
        drama.openDramaDetailPage(9999, 1, 0, 0, null, this);
        idle();
        assertEquals(Arrays.asList("error -5051"), answers);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void lockedEpisodeRunsTheUnlockFlow() throws Exception {
        // Episode 20 lies past this drama's free episodes, so the first resume runs the unlock
        // flow, whose ad fails to load.
        open(1001, 20);
        assertEquals(Arrays.asList("load", "unlockEvent unlockFlowStart", "adEvent adLoadError", "error adLoadError",
                "unlockEvent unlockFlowEnd"), names());
        // Event 3 is the "error" event with event adLoadError; its detail names the episode asked
        // for.
        JSONObject error = json(3);
        assertEquals(20, error.getJSONObject("detail").getInt("episode"));
        JSONObject end = json(4);
        assertEquals(-1, end.getInt("code"));
        assertEquals(false, end.getJSONObject("info").getBoolean("success"));
        assertEquals(-1, end.getJSONObject("info").getJSONObject("error").getInt("code"));
    }

    private JSONObject json(int event) throws Exception {
        // Drops the event name before the first space and parses the rest as JSON.
        return new JSONObject(events.get(event).substring(events.get(event).indexOf(' ') + 1));
    }

    private List<String> names() throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) {
            // Name plus the data's "event" field; "play {\"event\":\"pause\"}" gives "play pause",
            // and data without one gives just the name, the trim removing the trailing space.
            names.add((events.get(i).split(" ")[0] + " " + json(i).optString("event")).trim());
        }
        return names;
    }

    @Test
    public void homeAndDetailPagesAreHandedBackWithoutOpening() {
        // These calls hand the page back without starting an activity or sending any event;
        // unknown id 9999 gives a null page.
        drama.getDramaHomePage(1, 2, null, this);
        drama.getDramaDetailPage(1002, 1, 0, 0, null, this);
        drama.getDramaDetailPage(9999, 1, 0, 0, null, this);
        idle();
        assertNotNull(pages.get(0));
        assertNotNull(pages.get(1));
        assertNull(pages.get(2));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(events.isEmpty());
    }

    @Test
    public void callsBeforeTheLoadAreQueuedAndAnswered() {
        drama.getDramaRecommendedList(1, 10, this);
        drama.getDramaCollectionList(1, 10, this);
        // Nothing is answered before the loader's posted load runs.
        assertTrue(answers.isEmpty());
        idle();
        assertEquals(2, answers.size());
    }

    @Test
    public void failedLoadIsReportedOnceAndToEachWaitingCall() throws Exception {
        // An empty adpid makes the load fail.
        drama = new AOLDrama("", activity, (event, data) -> events.add(event + " " + data));
        drama.getDramaRecommendedList(1, 10, this);
        drama.getDramaCollectionList(1, 10, this);
        idle();
        // Both waiting calls get -1, yet only one "load" error event is sent.
        assertEquals(Arrays.asList("error -1", "error -1"), answers);
        assertEquals(Arrays.asList("error load"), names());
        // A call after the failed load starts a new load, whose failure adds one more event and
        // one more answer.
        drama.getDramaRecommendedList(1, 10, this);
        idle();
        assertEquals(2, events.size());
        assertEquals(3, answers.size());
    }

    @Test
    public void destroyDropsQueuedCallsUntold() {
        drama.getDramaRecommendedList(1, 10, this);
        // destroy removes the pending load, so the queued call is never answered.
        drama.destroy();
        idle();
        assertTrue(answers.isEmpty());
        // A call after destroy starts a fresh load and is answered.
        drama.getDramaRecommendedList(1, 10, this);
        idle();
        assertEquals(1, answers.size());
    }
}
