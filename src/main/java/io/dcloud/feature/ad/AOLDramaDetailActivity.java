/*
 * Full-screen host for a DCDramaPage's fragment. Instead of placing the page in the Intent, open
 * stores it in a static map under a random UUID and passes only that key. onCreate looks the page
 * up and puts its fragment into a black container filling the window, finishing at once if the
 * page or fragment is missing. The map entry is removed when the page has no fragment or when the
 * activity finishes, whether through onDestroy or a back press. Immersive mode is applied on
 * create and each time the window regains focus.
 */
package io.dcloud.feature.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.dcloud.sdk.core.v3.drama.DCDramaPage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AOLDramaDetailActivity extends FragmentActivity {
    private static final String EXTRA_SESSION_ID = "aol_drama_session_id";
    /**
     * The container view is given this fixed id, and the fragment transaction targets the same id.
     */
    private static final int CONTAINER_ID = 230755586;
    /**
     * Shared by all instances and guarded by synchronizing on the map itself. An entry stays until
     * removeSession is called for its key.
     */
    private static final Map<String, DCDramaPage> SESSIONS = new HashMap<>();

    /**
     * The key read from the launching Intent; it is null if the extra is absent.
     */
    private String sessionId;

    public static void open(Context context, DCDramaPage dramaPage) {
        if (context == null || dramaPage == null) {
            return;
        }
        // A fresh key per call, so opening the same page twice creates two separate entries.
        String id = UUID.randomUUID().toString();
        synchronized (SESSIONS) {
            SESSIONS.put(id, dramaPage);
        }
        Intent intent = new Intent(context, AOLDramaDetailActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, id);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyImmersiveMode();

        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        container.setBackgroundColor(Color.BLACK);
        container.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        setContentView(container);

        // After the process is recreated the static map is empty. The lookup then returns null and
        // the activity finishes.
        sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        DCDramaPage dramaPage = getSession(sessionId);
        if (dramaPage == null) {
            finish();
            return;
        }

        Fragment fragment = dramaPage.getFragment();
        if (fragment == null) {
            // The entry is dropped here because nothing else will show this page.
            removeSession(sessionId);
            finish();
            return;
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(CONTAINER_ID, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            applyImmersiveMode();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipping removal when not finishing, as on a configuration change, keeps the entry so
        // the recreated activity, with the same Intent, finds the page again.
        if (isFinishing()) {
            removeSession(sessionId);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A back callback of the hosted page may keep the activity open.
        if (isFinishing()) {
            removeSession(sessionId);
        }
    }

    private static DCDramaPage getSession(String sessionId) {
        if (sessionId == null) {
            return null;
        }
        synchronized (SESSIONS) {
            return SESSIONS.get(sessionId);
        }
    }

    private static void removeSession(String sessionId) {
        if (sessionId == null) {
            return;
        }
        synchronized (SESSIONS) {
            SESSIONS.remove(sessionId);
        }
    }

    // Edge-to-edge layout with a transparent status bar and hidden navigation bar.
    private void applyImmersiveMode() {
        Window window = getWindow();
        // The translucent flags are cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added so that
        // the transparent bar colors set next take effect.
        window.setBackgroundDrawable(null);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // On API 28 and later, content may extend into short-edge display cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and later, the insets controller shows the status bar and hides the
            // navigation bar. A swipe brings the bars back only temporarily.
            window.setDecorFitsSystemWindows(false);
            WindowInsetsController insetsController = window.getInsetsController();
            if (insetsController != null) {
                insetsController.show(WindowInsets.Type.statusBars());
                insetsController.hide(WindowInsets.Type.navigationBars());
                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        }
    }
}
