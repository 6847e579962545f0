/*
 * A static facade that forwards SDK setup, logging and event reporting to the TransSdk and
 * TransManager singletons, so callers never touch those classes directly. The init overloads fill
 * in null for any keys or callback they do not take, then end in one TransSdk init call.
 * uploadTrans sends an event name with optional JSON properties, and onResume and onDestroy pass
 * lifecycle calls through, each returning the manager's boolean.
 */
package com.iqiyi.qilin.trans;

import app.sdk.trans.TransManager;
import app.sdk.trans.TransSdk;

import android.content.Context;

import org.json.JSONObject;

public class QiLinTrans {
    
    /**
     * Declares no methods; the instance is passed unchanged to TransSdk.
     */
    public interface InitCallback {
        
    }
    
    public static String getSdkVersion() {
        return "1.0.6";
    }
    
    public static void init(Context context, String appKey) {
        // Chains into the four-argument form with null keys, which then adds a null callback.
        init(context, appKey, null, null);
    }
    
    public static void init(Context context, String appKey, String publicKey, String privateKey) {
        init(context, appKey, publicKey, privateKey, null);
    }
    
    public static void init(Context context, String appKey, String publicKey,
                            String privateKey, InitCallback callback) {
        TransSdk.getInstance().init(context, appKey, publicKey, privateKey, callback);
    }
    
    public static void setDebug(TransParam.LogLevel level, boolean logcat, String file) {
        // The last argument is always false, so callers cannot set it.
        TransSdk.getInstance().configureLog(level, logcat, file, false);
    }

    public static boolean uploadTrans(String event) {
        return uploadTrans(event, null);
    }
    
    public static boolean uploadTrans(String event, JSONObject properties) {
        // The third argument to track is always true here; the result is returned as is.
        return TransManager.getInstance().track(event, properties, true);
    }
    
    public static boolean onResume() {
        return TransManager.getInstance().onResume();
    }
    
    public static boolean onDestroy() {
        return TransManager.getInstance().onDestroy();
    }
}
