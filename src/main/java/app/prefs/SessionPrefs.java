/*
 * Persists the SDK's session state and server-supplied strings as key/value pairs in three private
 * SharedPreferences files, all reached through one shared instance. Every accessor opens its file
 * from the stored context on each call, so setContext must run first; until then getters return ""
 * and setters do nothing. Session and start ids are random 32-character hex strings. The other
 * keys all live in the constants file and are written only when CommonUtils.isNotEmpty accepts the
 * value, so a rejected value leaves the previous one in place. Writes use apply, which updates the
 * in-memory map at once and writes to disk in the background.
 */
package app.prefs;

import app.fix.CommonUtils;
import app.fix.Logger;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 保存相关参数
 */
public class SessionPrefs {

    /**
     * Set by setContext and read by every accessor; while it is null all of them are no-ops that
     * report "".
     */
    public Context context;

    public static SessionPrefs instance;

    /**
     * Lazily creates the shared instance, checking again inside the class lock so concurrent first
     * calls end up with one object.
     */
    public static SessionPrefs getInstance() {
        if (instance == null) {
            synchronized (SessionPrefs.class) {
                if (instance == null) {
                    instance = new SessionPrefs();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before any other method; TransSdk.init calls it first with the context it
     * receives.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Creates the session id only once: it returns early when an id is already stored, so later
     * calls keep the same id while the preferences file exists.
     */
    public void generateSessionId() {
        if (this.context == null || CommonUtils.isNotEmpty(getSessionId())) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("com.iqiyi.qilin.trans.session", Context.MODE_PRIVATE).edit();
        // A random UUID with its four dashes removed, leaving 32 hexadecimal characters in one
        // token.
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        editor.putString("SessionId", uuid);
        editor.apply();
        Logger.logDebug("generate session id success");
    }

    /**
     * Reads the file and key that generateSessionId writes; "" means no id has been generated yet
     * or no context is set.
     */
    public String getSessionId() {
        if (this.context != null) {
            return context.getSharedPreferences("com.iqiyi.qilin.trans.session", Context.MODE_PRIVATE).getString("SessionId", "");
        }
        return "";
    }

    /**
     * Unlike generateSessionId, this overwrites any stored start id on every call.
     */
    public void generateStartId() {
        if (this.context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("com.iqiyi.qilin.trans.deviceId", Context.MODE_PRIVATE).edit();
            String uuid = UUID.randomUUID().toString().replaceAll("-", "");
            editor.putString("startId", uuid);
            editor.apply();
            Logger.logDebug("setStartId success");
        }
    }

    /**
     * Returns "" when no context is set or before generateStartId has stored a value.
     */
    public String getStartId() {
        if (this.context != null) {
            return context.getSharedPreferences("com.iqiyi.qilin.trans.deviceId", Context.MODE_PRIVATE).getString("startId", "");
        }
        return "";
    }

    /**
     * Stores the text as given; CloudConfFetcher passes it already encrypted with the app id, and
     * TransSdk decrypts it with the same id when reading.
     */
    public void setCloudConf(String cloudConf) {
        if (this.context == null) {
            return;
        }
        // An empty value is dropped rather than written, so this method cannot clear the stored
        // entry.
        if (!CommonUtils.isNotEmpty(cloudConf)) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("com.iqiyi.qilin.trans.constants", Context.MODE_PRIVATE).edit();
        editor.putString("cloudConf", cloudConf);
        editor.apply();
        Logger.logDebug("setConstants cloudConf success");
    }

    public String getCloudConf() {
        if (context != null) {
            return context.getSharedPreferences("com.iqiyi.qilin.trans.constants", Context.MODE_PRIVATE).getString("cloudConf", "");
        }
        return "";
    }

    /**
     * Same guards and file as setCloudConf, stored under the sdp key.
     */
    public void setSdp(String sdp) {
        if (this.context == null) {
            return;
        }
        if (!CommonUtils.isNotEmpty(sdp)) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("com.iqiyi.qilin.trans.constants", Context.MODE_PRIVATE).edit();
        editor.putString("sdp", sdp);
        editor.apply();
        Logger.logDebug("set engine sdp success");
    }

    public String getSdp() {
        if (context != null) {
            return context.getSharedPreferences("com.iqiyi.qilin.trans.constants", Context.MODE_PRIVATE).getString("sdp", "");
        }
        return "";
    }

    /**
     * Holds the log file name chosen by TransSdk.configureLog, so later debug sessions reuse the
     * same name instead of creating a new one.
     */
    public void setLogFileName(String logFileName) {
        if (this.context == null) {
            return;
        }
        if (!CommonUtils.isNotEmpty(logFileName)) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("com.iqiyi.qilin.trans.constants", Context.MODE_PRIVATE).edit();
        editor.putString("logFileName", logFileName);
        editor.apply();
        Logger.logDebug("set log file name success");
    }

    public String getLogFileName() {
        if (context != null) {
            return context.getSharedPreferences("com.iqiyi.qilin.trans.constants", Context.MODE_PRIVATE).getString("logFileName", "");
        }
        return "";
    }

    public void setCloudConfPenetrate(String cloudConfPenetrate) {
        if (this.context == null) {
            return;
        }
        if (!CommonUtils.isNotEmpty(cloudConfPenetrate)) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("com.iqiyi.qilin.trans.constants", Context.MODE_PRIVATE).edit();
        editor.putString("cloudConfPenetrate", cloudConfPenetrate);
        editor.apply();
        Logger.logDebug("set cloud Conf Penetrate success");
    }

    public String getCloudConfPenetrate() {
        if (context != null) {
            return context.getSharedPreferences("com.iqiyi.qilin.trans.constants", Context.MODE_PRIVATE).getString("cloudConfPenetrate", "");
        }
        return "";
    }

    public void setUploadPenetrate(String uploadPenetrate) {
        if (this.context == null) {
            return;
        }
        if (!CommonUtils.isNotEmpty(uploadPenetrate)) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("com.iqiyi.qilin.trans.constants", Context.MODE_PRIVATE).edit();
        editor.putString("uploadPenetrate", uploadPenetrate);
        editor.apply();
        Logger.logDebug("set upload Penetrate success");
    }

    public String getUploadPenetrate() {
        if (context != null) {
            return context.getSharedPreferences("com.iqiyi.qilin.trans.constants", Context.MODE_PRIVATE).getString("uploadPenetrate", "");
        }
        return "";
    }

    /**
     * PingBackUploader reads this value, URL-encodes it and adds it to each pingback body as cpp
     * when it is non-empty.
     */
    public void setPingBackPenetrate(String pingBackPenetrate) {
        if (this.context == null) {
            return;
        }
        if (!CommonUtils.isNotEmpty(pingBackPenetrate)) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("com.iqiyi.qilin.trans.constants", Context.MODE_PRIVATE).edit();
        editor.putString("pingBackPenetrate", pingBackPenetrate);
        editor.apply();
        Logger.logDebug("set ping back Penetrate success");
    }

    public String getPingBackPenetrate() {
        if (context != null) {
            return context.getSharedPreferences("com.iqiyi.qilin.trans.constants", Context.MODE_PRIVATE).getString("pingBackPenetrate", "");
        }
        return "";
    }

    /**
     * TransSdk treats a non-empty value under this key as proof of activation and skips its
     * delayed retry.
     */
    public void setActivateApp(String activateApp) {
        if (this.context == null) {
            return;
        }
        if (!CommonUtils.isNotEmpty(activateApp)) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("com.iqiyi.qilin.trans.constants", Context.MODE_PRIVATE).edit();
        editor.putString("activateApp", activateApp);
        editor.apply();
    }

    public String getActivateApp() {
        if (context != null) {
            return context.getSharedPreferences("com.iqiyi.qilin.trans.constants", Context.MODE_PRIVATE).getString("activateApp", "");
        }
        return "";
    }

    /**
     * Written by TransSdk.fetchOaid after a successful lookup; init falls back to this stored
     * value when it gets no oaid argument.
     */
    public void setOaid(String oaid) {
        if (this.context == null) {
            return;
        }
        if (!CommonUtils.isNotEmpty(oaid)) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("com.iqiyi.qilin.trans.constants", Context.MODE_PRIVATE).edit();
        editor.putString("oaid", oaid);
        editor.apply();
    }

    public String getOAID() {
        if (context != null) {
            return context.getSharedPreferences("com.iqiyi.qilin.trans.constants", Context.MODE_PRIVATE).getString("oaid", "");
        }
        return "";
    }
}
