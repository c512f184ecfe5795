/*
 * setUp opens drama 1003 at episode 2 through AOLDrama, idles the main looper so the load
 * completes, and keeps the intent this starts. Each test builds AOLDramaDetailActivity from that
 * intent. The tests check the page text and window flags, finishing on an unknown session, and
 * that back or finish drops the session. They also check that the page survives recreation.
 */
package io.dcloud.feature.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AOLDramaDetailActivityTest {
    /**
     * Carries the session id under "aol_drama_session_id"; a later activity built from it finds
     * the session only while it is kept.
     */
    private Intent intent;

    @Before
    public void setUp() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // A null event listener and a null page callback are both accepted.
        new AOLDrama("adpid-1", caller, null).openDramaDetailPage(1003, 2, 0, 0, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        intent = shadowOf(caller).getNextStartedActivity();
    }

    private static String shown(AOLDramaDetailActivity activity) {
        // The first child of the view with this id is the page's TextView; its text is what the
        // page shows.
        return ((TextView) ((ViewGroup) activity.findViewById(230755586)).getChildAt(0)).getText().toString();
    }

    @Test
    public void showsThePageImmersive() {
        AOLDramaDetailActivity activity = Robolectric.buildActivity(AOLDramaDetailActivity.class, intent).setup().get();
        assertEquals("The Last Detective\nEpisode 2", shown(activity));
        int flags = activity.getWindow().getAttributes().flags;
        // Masks both flags: draws-system-bar-backgrounds must be set and fullscreen clear.
        assertEquals(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                flags & (WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void closesForAnUnknownSession() {
        // Copies the intent but points it at a session that does not exist; the activity then
        // finishes during setup.
        Intent unknown = new Intent(intent).putExtra("aol_drama_session_id", "gone");
        assertTrue(Robolectric.buildActivity(AOLDramaDetailActivity.class, unknown).setup().get().isFinishing());
    }

    @Test
    public void backAndFinishDropTheSession() {
        // Back finishes this activity; a second activity from the same intent finishing shows the
        // session is gone.
        Robolectric.buildActivity(AOLDramaDetailActivity.class, intent).setup().get().onBackPressed();
        assertTrue(Robolectric.buildActivity(AOLDramaDetailActivity.class, intent).setup().get().isFinishing());
        // The first session was dropped, so a fresh one is opened and the intent replaced.
        setUp();
        ActivityController<AOLDramaDetailActivity> controller = Robolectric.buildActivity(AOLDramaDetailActivity.class, intent).setup();
        controller.get().finish();
        // finish() followed by the rest of the lifecycle drops the session just as back does.
        controller.pause().stop().destroy();
        assertTrue(Robolectric.buildActivity(AOLDramaDetailActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void keepsItsPageAcrossRecreation() {
        ActivityController<AOLDramaDetailActivity> controller = Robolectric.buildActivity(AOLDramaDetailActivity.class, intent).setup();
        // An enabled callback takes the back press, so the activity neither finishes nor drops its
        // session.
        controller.get().getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        });
        controller.get().onBackPressed();
        // After recreation the new instance must still find its session and show the same page.
        controller.recreate();
        assertFalse(controller.get().isFinishing());
        assertEquals("The Last Detective\nEpisode 2", shown(controller.get()));
    }
}
