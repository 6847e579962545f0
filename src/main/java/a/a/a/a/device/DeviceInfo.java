/*
 * Collects device identifiers and connection details for the caller and caches most of them in
 * public static fields. The IMEI, Android id, MAC address and advertising id are fetched on first
 * use and then served from the cache. The advertising id is loaded on a background thread through
 * AdvertisingIdClient and becomes visible only on a later call. Every getter except
 * getMacAddressFromInterfaces catches its own exceptions, logs them and falls back to the cached
 * value, an empty string or "0". The fields are read and written without locking.
 */
package a.a.a.a.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings.Secure;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import app.fix.Logger;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;

public class DeviceInfo {
    public static String imei = "";
    public static String androidId = "";
    public static boolean androidIdLoaded = false;
    public static String macAddress = "";
    public static boolean macAddressLoaded = false;
    public static String aaid = "";
    public static boolean aaidLoaded = false;
    /**
     * Together with writePermissionChecked, the permission is looked up only on the first call,
     * and a grant made later is not seen.
     */
    public static boolean writePermission = false;
    public static boolean writePermissionChecked = false;

    public static String getImei(Context context) {
        try {
            // There is no loaded flag here: while the permission is missing the check repeats on
            // each call. Once getDeviceId returns a value, even null, the empty-string test stops
            // further queries.
            if ("".equals(imei) && ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager == null) {
                    return imei;
                }
                imei = telephonyManager.getDeviceId();
                Logger.logDebug("get imei success");
            }
        } catch (Exception e) {
            Logger.logError("get imei failed");
        }
        return imei;
    }

    public static boolean checkWritePermission(Context context) {
        try {
            if (!writePermission && !writePermissionChecked && ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                writePermission = true;
            }
            // Marked as checked even when the permission was denied; only an exception above
            // leaves it false, so the next call retries.
            writePermissionChecked = true;
        } catch (Exception e) {
            Logger.logError("get write permission failed");
        }
        return writePermission;
    }

    public static String getAndroidId(Context context) {
        try {
            // The flag makes this a one-time read: a null from Settings is cached and returned as
            // null.
            if ("".equals(androidId) && !androidIdLoaded) {
                androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
                androidIdLoaded = true;
                Logger.logDebug("get android id success");
            }
        } catch (Exception e) {
            Logger.logException("get android id error", e);
        }
        return androidId;
    }

    public static String getMacAddress(Context context) {
        try {
            if ("".equals(macAddress) && !macAddressLoaded) {
                // From API 23 on the Wi-Fi manager no longer reports the real address
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    macAddress = getWifiMacAddress(context);
                } else {
                    macAddress = getMacAddressFromInterfaces();
                }
                Logger.logDebug("get mac address success");
                // Set only after a branch returns normally, so an exception leaves the flag false
                // and the next call retries.
                macAddressLoaded = true;
            }
        } catch (Exception e) {
            Logger.logException("get mac error: " + Build.VERSION.SDK_INT, e);
        }
        return macAddress;
    }

    public static String getMacAddressFromInterfaces() throws SocketException {
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            NetworkInterface networkInterface = interfaces.nextElement();
            String name = networkInterface.getName();
            // Only the interface named wlan0 counts; if there is none the loop ends and "" is
            // returned.
            if (name != null && name.equals("wlan0")) {
                byte[] hardwareAddress = networkInterface.getHardwareAddress();
                if (hardwareAddress == null || hardwareAddress.length == 0) {
                    return "";
                }
                StringBuilder stringBuilder = new StringBuilder();
                for (byte addressByte : hardwareAddress) {
                    // %02X gives two upper-case hex digits per byte, negative bytes included, each
                    // followed by a colon. Bytes 0x0A and 0xFF give "0A:FF:", and the trailing
                    // colon is removed below.
                    stringBuilder.append(String.format("%02X:", addressByte));
                }
                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                return stringBuilder.toString();
            }
        }
        return "";
    }

    public static String getWifiMacAddress(Context context) {
        try {
            // loadClass reports a missing class by throwing ClassNotFoundException, which the
            // catch below turns into "".
            if (ClassLoader.getSystemClassLoader().loadClass("android.net.wifi.WifiInfo") == null) {
                Logger.logError("cat not get wifi info class.");
                return "";
            }
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return "";
            }
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo == null) {
                return "";
            }
            return connectionInfo.getMacAddress();
        } catch (Exception e) {
            Logger.logException("get mac address error", e);
            return "";
        }
    }

    // Loads the advertising id in the background; returns the cached value meanwhile.
    public static String getAaid(final Context context) {
        try {
            // aaidLoaded is set only inside the thread after success. Every call made before then,
            // including calls while a load is running, starts another thread, and the first call
            // returns the cached value, normally still "".
            if ("".equals(aaid) && !aaidLoaded) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Runs off the main thread, as getAdvertisingIdInfo requires; the
                            // stored value is AdIdInfo's JSON-style string, not the bare id. Any
                            // failure is swallowed and leaves aaid empty, so a later call retries.
                            DeviceInfo.aaid = AdvertisingIdClient.getAdvertisingIdInfo(context).toString();
                            DeviceInfo.aaidLoaded = true;
                            Logger.logDebug("get aaid success");
                        } catch (Exception e) {
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            Logger.logException("get AAID error. ", e);
        }
        return aaid;
    }

    public static String getMachineModel() {
        try {
            // Spaces become plus signs and other unsafe characters become percent escapes, so a
            // model "Model X 1" is returned as "Model+X+1".
            return URLEncoder.encode(Build.MODEL, "utf-8");
        } catch (Exception e) {
            Logger.logError("get machine model error");
            return "";
        }
    }

    // Maps the active connection (and the mobile network type) to the codes used by the SDK.
    public static String getNetworkType(Context context) {
        // Stays "0" when there is no connectivity service or no active network, and for active
        // types other than Wi-Fi and mobile.
        String str = "0";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return str;
            }
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return str;
            }
            int type = activeNetworkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                str = "1";
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    // Mobile subtypes map to their own codes, which do not follow the order of the
                    // constants: NETWORK_TYPE_LTE gives "14" and HSDPA gives "5". Any subtype not
                    // listed, including unknown, gives "-1".
                    switch (telephonyManager.getNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            str = "2";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            str = "3";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            str = "4";
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            str = "8";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            str = "9";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            str = "10";
                            break;
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            str = "11";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            str = "5";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            str = "6";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            str = "7";
                            break;
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            str = "16";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            str = "13";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            str = "14";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            str = "15";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            str = "12";
                            break;
                        case TelephonyManager.NETWORK_TYPE_GSM:
                            str = "17";
                            break;
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                            str = "18";
                            break;
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                            str = "19";
                            break;
                        case TelephonyManager.NETWORK_TYPE_NR:
                            str = "20";
                            break;
                        default:
                            str = "-1";
                            break;
                    }
                } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
                    str = "25";
                } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_VPN) {
                    str = "26";
                }
            }
            Logger.logDebug("get network type success");
        } catch (Exception e) {
            Logger.logException("get APN Type error. ", e);
        }
        return str;
    }
}
