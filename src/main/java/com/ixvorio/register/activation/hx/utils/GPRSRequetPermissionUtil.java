/*
 * Checks two things in order, asking the user for the first one missing: that the app holds fine
 * location permission, and that device location is turned on. Both asks use request code 100. The
 * caller sees the answer in onRequestPermissionsResult or onActivityResult, and calls
 * showGPSContacts again to reach the next step. The returned int tells it which step is pending.
 */
package com.ixvorio.register.activation.hx.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * 定位权限和定位开关
 */
public class GPRSRequetPermissionUtil {

    /** Request code of both asks; MainActivity answers the permission one. */
    public static final int REQUEST_CODE = 100;

    /**
     * @return 0 when the location permission is held and location is on; 1 after asking for the
     *         permission (request code 100); 2 after sending the user to the location settings
     */
    public int showGPSContacts(Activity activity) {
        // Only fine location is checked, but both fine and coarse are requested when it is
        // missing.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE);
            return 1;
        }
        // Reached only once the permission is held.
        if (isLocationOn(activity)) {
            return 0;
        }
        Toast.makeText(activity, "请打开位置信息", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        try {
            // If no settings screen can handle the intent, the error is logged and 2 is still
            // returned.
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            LogUtils.e("GPRSRequetPermissionUtil", e.toString());
        }
        return 2;
    }

    private boolean isLocationOn(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as location off.
        if (lm == null) {
            return false;
        }
        // From Android P the manager reports one overall switch. Before that, location counts as
        // on when either the GPS or the network provider is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
