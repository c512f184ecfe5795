/*
 * Checks that ApiCompat's forwarders land on the Android objects. A permission request made
 * through an attached fragment shows up as an activity-for-result of the host. An insertion action
 * mode callback ends up on the edit text. Each BitmapFactory.Options setter writes its own field.
 */
package com.alipay.sdk.m.b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.hjq.permissions.PermissionFragment;

import io.dcloud.common.core.ui.keyboard.DCEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ApiCompatTest {
    @Test
    public void permissionsAreAskedOfTheFragmentsActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionFragment fragment = new PermissionFragment();
        // commitNow attaches the fragment at once, so it has a host activity when the request is
        // made.
        activity.getFragmentManager().beginTransaction().add(fragment, "permissions").commitNow();
        String[] permissions = {"android.permission.CAMERA"};
        ApiCompat.requestPermissions(fragment, permissions, 7);
        // The framework turns the fragment's request into a request-permissions intent started for
        // result by the host activity; Robolectric records it.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The request code passed to ApiCompat is expected to come through unchanged.
        assertEquals(7, request.requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        assertArrayEquals(permissions, request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
    }

    @Test
    public void insertionActionModeCallbackIsTheEditTexts() {
        DCEditText editText = new DCEditText(Robolectric.buildActivity(Activity.class).setup().get());
        // Its methods do nothing; only its identity matters for the check below.
        ActionMode.Callback callback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        };
        ApiCompat.setCustomInsertionActionModeCallback(editText, callback);
        // assertSame demands the very instance passed in, not an equal one.
        assertSame(callback, editText.getCustomInsertionActionModeCallback());
    }

    @Test
    public void bitmapOptionsForwardersSetTheirFields() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Two different color spaces, so a setter that wrote the wrong field would fail one of the
        // assertSame checks.
        ColorSpace displayP3 = ColorSpace.get(ColorSpace.Named.DISPLAY_P3);
        ColorSpace adobe = ColorSpace.get(ColorSpace.Named.ADOBE_RGB);
        // A new Options starts with these three fields null, so each assert passes only if its
        // setter wrote the field.
        ApiCompat.setOutConfig(options, Bitmap.Config.RGB_565);
        ApiCompat.setInPreferredColorSpace(options, displayP3);
        ApiCompat.setOutColorSpace(options, adobe);
        assertEquals(Bitmap.Config.RGB_565, options.outConfig);
        assertSame(displayP3, options.inPreferredColorSpace);
        assertSame(adobe, options.outColorSpace);
    }
}
