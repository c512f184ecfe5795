package com.hjq.permissions;

import android.app.Fragment;

/**
 * Stand-in for the permissions library's fragment, which no registry serves. ApiCompat calls only
 * requestPermissions(String[], int), which the framework Fragment has.
 */
public class PermissionFragment extends Fragment {
}
