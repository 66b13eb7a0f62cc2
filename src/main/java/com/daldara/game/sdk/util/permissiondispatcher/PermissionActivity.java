/*
 * Asks Android for the permissions named in its intent. It passes one combined answer to
 * CheckPermission.onResult.
 */
package com.daldara.game.sdk.util.permissiondispatcher;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Invisible activity that shows Android's permission request and hands the answer back to
 * CheckPermission.
 */
public class PermissionActivity extends Activity {

    static final String KEY_PERMISSIONS = "key_permissions";
    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        // With no permissions in the intent it closes without answering, so the pending listener
        // is not called.
        if (permissions == null) {
            finish();
            return;
        }
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is interrupted, counts as denied. Otherwise
        // every result must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // Finishing comes first, so the screen closes whatever the listener does next.
        finish();
        CheckPermission.onResult(granted);
    }
}
