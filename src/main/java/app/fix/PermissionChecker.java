/*
 * Reports whether the app's manifest requests every permission in the permission array, returning
 * true only when all four are declared; extra declared permissions do not matter.
 */
package app.fix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

public class PermissionChecker {
    public static String[] permission = new String[]{
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.READ_PHONE_STATE"
    };

    public static boolean hasRequiredPermissions(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = null;

            if (packageInfo != null) {
                requestedPermissions = packageInfo.requestedPermissions;
            }

            // No package info or an empty request list counts as missing permissions.
            if (!CommonUtils.hasElements(requestedPermissions)) {
                return false;
            } else {
                List<String> requiredPermissions = Arrays.asList(PermissionChecker.permission);
                List<String> declaredPermissions = Arrays.asList(requestedPermissions);
                return declaredPermissions.containsAll(requiredPermissions);
            }
        } catch (Exception e) {
            // Any lookup failure, such as the package not being found, is logged as a warning and
            // treated as missing.
            Logger.logWarn(e.getMessage());
            return false;
        }
    }
}
