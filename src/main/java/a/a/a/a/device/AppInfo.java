/*
 * Lazily reads the app's label, package name, version name and version code, caches them in static
 * fields and logs the value on every call. Each getter loads its value only while the value still
 * holds its sentinel ("" or -1) and its loaded flag is false. A failed load leaves the flag false,
 * so the next call tries again. All four getters are static synchronized on the AppInfo class
 * object, so their loads never overlap.
 */
package a.a.a.a.device;

import android.content.Context;

import app.fix.Logger;

public class AppInfo {
    public static String appName = "";
    public static boolean appNameLoaded = false;
    public static String packageName = "";
    public static boolean packageNameLoaded = false;
    public static String versionName = "";
    public static boolean versionNameLoaded = false;
    public static int versionCode = -1;
    public static boolean versionCodeLoaded = false;

    public static synchronized String getAppName(Context context) {
        // The static synchronized method already holds this same class monitor, so this block only
        // re-enters it.
        synchronized (AppInfo.class) {
            if ("".equals(appName) && !appNameLoaded) {
                try {
                    // labelRes is a string resource id; an exception while resolving it is printed
                    // and leaves appNameLoaded false, so the lookup is repeated on the next call.
                    appName = context.getResources().getString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes);
                    appNameLoaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Logger.logDebug("app name: " + appName);
        }
        return appName;
    }

    public static synchronized String getPackageName(Context context) {
        synchronized (AppInfo.class) {
            if ("".equals(packageName) && !packageNameLoaded) {
                try {
                    packageName = context.getApplicationContext().getPackageName();
                    packageNameLoaded = true;
                } catch (Exception e) {
                }
            }
            Logger.logDebug("app package name = " + packageName);
        }
        return packageName;
    }

    public static synchronized String getVersionName(Context context) {
        synchronized (AppInfo.class) {
            if ("".equals(versionName) && !versionNameLoaded) {
                try {
                    // Once the flag is set the value is never reloaded, even if it came back null.
                    versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    versionNameLoaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Logger.logDebug("app version name: " + versionName);
        }
        return versionName;
    }

    public static synchronized int getVersionCode(Context context) {
        synchronized (AppInfo.class) {
            // -1 marks a value not yet read; the loaded flag also stops a reload when the package
            // itself reports -1.
            if (versionCode == -1 && !versionCodeLoaded) {
                try {
                    versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    versionCodeLoaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Logger.logDebug("app version code: " + versionCode);
            return versionCode;
        }
    }
}
