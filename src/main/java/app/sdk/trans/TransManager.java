/*
 * Entry point for reporting events: track checks SDK state, the type name, the parameters and the
 * block list, then hands the event to EventUploader. onResume reports an app start when
 * AppUsageTracker says the app was in the background. The block list comes from the "ebl" key of
 * the decrypted cloud configuration, or from Config when that holds a non-empty list.
 */
package app.sdk.trans;

import a.a.a.a.c.crypto.CipherUtil;
import app.fix.CommonUtils;
import app.fix.Config;
import app.fix.Logger;
import app.fixs.AppUsageTracker;
import app.prefs.SessionPrefs;
import app.sdk.upload.EventUploader;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransManager {
    public static volatile TransManager instance = null;

    public static TransManager getInstance() {
        if (instance == null) {
            synchronized (TransManager.class) {
                if (instance == null) {
                    instance = new TransManager();
                }
            }
        }

        return instance;
    }

    /**
     * Checks run in a fixed order, and the first failure logs an error and returns false. True
     * means the event was passed to EventUploader, not that it was sent, since that uploader may
     * still drop it when upload is switched off.
     */
    public synchronized boolean track(String transType, JSONObject transParam, boolean realtime) {
        if (!TransSdk.getInstance().isInitialized()) {
            Logger.logError("QiLinTrans SDK 数据上报失败，SDK未被初始化");
            return false;
        }

        if (!CommonUtils.isValidTransType(transType)) {
            Logger.logError("QiLinTrans SDK 数据上报失败，transType命名不符合规范");
            return false;
        }

        if (transParam == null) {
            // A null parameter object is replaced by an empty one and skips the format check.
            transParam = new JSONObject();
        } else if (!CommonUtils.isValidTransParam(transParam)) {
            Logger.logError("QiLinTrans SDK 数据上报失败，transParam不符合规范");
            return false;
        }

        if (isTransTypeBlocked(transType)) {
            Logger.logError("QiLinTrans SDK 当前TransType = " + transType + "由云端规避不可用");
            return false;
        }

        EventUploader.getInstance().upload(transType, transParam, realtime);
        return true;
    }

    public synchronized boolean onResume() {
        if (AppUsageTracker.isInBackground()) {
            try {
                // Reports the start twice: first non-realtime with cold_start "0", then realtime
                // with empty parameters, and only the second result is returned.
                JSONObject params = new JSONObject();
                params.put("cold_start", "0");
                TransManager.getInstance().track("start_app", params, false);
                AppUsageTracker.setLastUploadTime(System.currentTimeMillis());
                return track("start_app", new JSONObject(), true);
            } catch (Exception e) {
                // 忽略异常
            }
        }

        // Reached when the app was not in the background or the reports threw; both count as
        // success.
        return true;
    }

    public synchronized boolean onDestroy() {
        return true;
    }

    public final boolean isTransTypeBlocked(String transType) {
        // Starts empty so a missing or unreadable cloud configuration blocks nothing unless Config
        // supplies a list. For example, cloud ["a"] with local ["b"] blocks only "b".
        JSONArray blockedList = new JSONArray();

        try {
            String cloudConf = SessionPrefs.getInstance().getCloudConf();
            if (CommonUtils.isNotEmpty(cloudConf)) {
                String decryptedConf = CipherUtil.decrypt(cloudConf, Config.getDecryptKey());
                JSONObject cloudConfJson = new JSONObject(decryptedConf);
                if (cloudConfJson.has("ebl")) {
                    blockedList = cloudConfJson.getJSONArray("ebl");
                }
            }
        } catch (Exception e) {
            Logger.logError("get shared preference url error");
        } finally {
            // a locally configured block list takes precedence over the cloud one
            JSONArray localBlockedTypes = Config.getBlockedTypes();
            if (CommonUtils.hasElements(localBlockedTypes)) {
                blockedList = localBlockedTypes;
            }
        }

        try {
            for (int i = 0; i < blockedList.length(); i++) {
                if (blockedList.getString(i).equals(transType)) {
                    return true;
                }
            }
        } catch (Exception e2) {
            Logger.logError("get JSONArray error");
        }

        return false;
    }
}
