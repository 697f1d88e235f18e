/*
 * Asks the user at launch for fine location, Bluetooth connect and Bluetooth scan access, then
 * closes itself. It requests only the permissions that are not yet held. onCreate calls
 * requestPermissions, which filters the fixed list through checkRequestedPermission. The system's
 * answer comes back in onRequestPermissionsResult under REQUEST_CODE, where each denial is logged
 * and the activity finishes whether or not everything was granted. The activity sets no layout and
 * keeps no state between these steps.
 */
package com.oplus.engineermode.permissions;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.telecom.Log;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionActivity extends Activity {
    private static final String TAG = "RequestPermissionActivity";
    private static final String[] REQUIRE_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
                                                         Manifest.permission.BLUETOOTH_CONNECT,
                                                         Manifest.permission.BLUETOOTH_SCAN};
    /**
     * Code matched in onRequestPermissionsResult; a callback with any other code is ignored and
     * leaves the activity open.
     */
    private static final int REQUEST_CODE = 8888;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            boolean isAllGranted = true;
            // permissions and grantResults are parallel arrays, so index i names the permission
            // whose result is checked; an empty grantResults leaves isAllGranted true.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PERMISSION_GRANTED) {
                    Log.i(TAG, permissions[i] + " not granted");
                    isAllGranted = false;
                }
            }

            if (isAllGranted) {
                Log.d(TAG, "permissions granted");
            } else {
                Log.d(TAG, "permissions not granted");
            }
            // The outcome is only logged and nothing is returned to the caller, so the activity
            // closes the same way on grant and on denial.
            finish();
        }
    }

    private void requestPermissions() {
        String[] requestedPermissions = checkRequestedPermission(this, REQUIRE_PERMISSIONS);
        // When every permission is already held, no request is made and onRequestPermissionsResult
        // never runs, so the activity finishes here.
        if (requestedPermissions.length > 0) {
            ActivityCompat.requestPermissions(this, requestedPermissions, REQUEST_CODE);
            Log.d(TAG, "checkPermissions RequestedPermission size = " + requestedPermissions.length);
        } else {
            finish();
        }
    }

    /**
     * Returns the permissions not yet granted to activity, in input order; if only location is
     * already held, the result holds the two Bluetooth permissions.
     */
    private static String[] checkRequestedPermission(Activity activity, String[] permissions) {
        List<String> requestPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PERMISSION_GRANTED) {
                requestPermissions.add(permission);
            }
        }
        String[] requestedPermission = new String[requestPermissions.size()];
        requestPermissions.toArray(requestedPermission);
        return requestedPermission;
    }
}
