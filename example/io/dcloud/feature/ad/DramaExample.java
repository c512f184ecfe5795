/*
 * Creates an AOLDrama on a Robolectric activity and queues a list call and a tag search. It then
 * idles the main looper so the load and both answers complete. The first drama id of the first
 * successful answer is opened as a detail page. The activity that this asks for is built from its
 * recorded intent and taken through its whole lifecycle before the AOLDrama is destroyed.
 */
package io.dcloud.feature.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import io.dcloud.sdk.core.v3.drama.DCDramaPage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The caller's part, played under Robolectric: lists and searches dramas, opens the first one's
 * detail page, starts the activity that it asks for, and prints every answer and event.
 */
@RunWith(RobolectricTestRunner.class)
public class DramaExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every event name and its data go to standard output.
        AOLDrama drama = new AOLDrama("example-adpid", activity, (event, data) -> System.out.println("event " + event + " " + data));
        List<JSONObject> results = new ArrayList<>();
        AOLDrama.ResultCallback print = new AOLDrama.ResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                System.out.println("result " + result);
                results.add(result);
            }

            @Override
            public void onError(int code, String message) {
                System.out.println("error " + code + " " + message);
            }
        };
        drama.getDramaList(1, 3, "", print);
        drama.searchDrama("romance", 1, 10, true, print);
        // Answers arrive only from work posted to the main looper, so results stays empty until
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the first answer to arrive is a success with a non-empty "dramas" array.
        long first = results.get(0).getJSONArray("dramas").getJSONObject(0).getLong("id");
        drama.openDramaDetailPage(first, 1, 0, 0, null, new AOLDrama.PageCallback() {
            @Override
            public void onSuccess(DCDramaPage page) {
                System.out.println("detail page loaded");
            }

            @Override
            public void onError(int code, String message) {
                print.onError(code, message);
            }
        });
        // Robolectric records the started activity instead of launching it, so its intent is taken
        // from the caller's shadow.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The pause, resume and pause calls raise the page's pause and resume playback events.
        Robolectric.buildActivity(AOLDramaDetailActivity.class, intent).setup().pause().resume().pause().stop().destroy();
        drama.destroy();
    }
}
