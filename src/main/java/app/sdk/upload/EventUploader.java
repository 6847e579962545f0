/*
 * Sends tracked events to the server on a background UploadTask, after deciding whether upload is
 * allowed and which URL to use. Both decisions read the stored cloud configuration, decrypted with
 * Config.getDecryptKey(), and let Config values override it. Each event result reported back
 * through the task's callback is forwarded to PingBackUploader as an event ping-back.
 */
package app.sdk.upload;

import app.cloud.EventCallback;
import app.cloud.UploadTask;
import a.a.a.a.c.crypto.CipherUtil;
import app.fix.CommonUtils;
import app.fix.Config;
import app.fix.Logger;
import app.fix.TransType;
import app.fix.UrlConfig;
import app.prefs.SessionPrefs;
import app.sdk.trans.PingBackUploader;

import android.os.AsyncTask;

import org.json.JSONObject;

public class EventUploader {
    public static volatile EventUploader instance = null;

    public static EventUploader getInstance() {
        if (instance == null) {
            synchronized (EventUploader.class) {
                if (instance == null) {
                    instance = new EventUploader();
                }
            }
        }

        return instance;
    }

    /**
     * Synchronized on the shared instance; the network work runs on AsyncTask's thread pool, so
     * this returns once the task is queued.
     */
    public synchronized void upload(String transType, JSONObject transParam, boolean realtime) {
        String realTimeFlag;

        if (realtime) {
            realTimeFlag = "1";
        } else {
            realTimeFlag = "0";
        }

        boolean uploadSwitch = isUploadEnabled();
        // Only an upload switch of 0 blocks upload. The default -1 leaves the cloud switch in charge.
        if (Config.getUploadSwitch() == 0) {
            uploadSwitch = false;
        }

        if (uploadSwitch) {
            // The callback passes the fields it receives straight to PingBackUploader.uploadTrans,
            // tagged as TRANS_TYPE_EVENT.
            UploadTask uploadTask = new UploadTask(new EventCallback() {
                @Override
                public void onEvent(String ec, String em, String emUri, String ev, String rid, String sid) {
                    PingBackUploader.getInstance().uploadTrans(TransType.TRANS_TYPE_EVENT, ec, em, emUri, ev, rid, sid);
                }
            });

            // Destination precedence is a non-empty uploadUrl, then cloud "u.ul", then the default
            // URL. For example, an empty uploadUrl with "ul" set uses "ul".
            String uploadDomain = UrlConfig.conversionUrl;
            String cloudUploadUrl = getUploadDomain();

            if (CommonUtils.isNotEmpty(cloudUploadUrl)) {
                uploadDomain = cloudUploadUrl;
            }

            String uploadUrl = Config.getUploadUrl();
            if (CommonUtils.isNotEmpty(uploadUrl)) {
                uploadDomain = uploadUrl;
            }

            JSONObject extraParams = Config.getExtraParams();
            // Extra parameters without keys are sent as an empty object, so the task always gets a
            // JSON string.
            if (!CommonUtils.hasKeys(extraParams)) {
                extraParams = new JSONObject();
            }

            // The task receives five string arguments in this order: realtime flag "1" or "0",
            // destination URL, type, parameter JSON, extra JSON.
            uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, realTimeFlag, uploadDomain, transType, transParam.toString(), extraParams.toString());
        } else {
            Logger.logDebug("upload trans is not allow by sdk");
        }
    }

    /**
     * Returns the "ul" string inside the "u" object of the decrypted cloud configuration, or null
     * when no configuration is stored, either key is missing, or decrypting or parsing throws.
     */
    public final String getUploadDomain() {
        String uploadDomain = null;

        try {
            String cloudConf = SessionPrefs.getInstance().getCloudConf();
            if (CommonUtils.isNotEmpty(cloudConf)) {
                String decryptedCloudConf = CipherUtil.decrypt(cloudConf, Config.getDecryptKey());
                JSONObject cloudConfJson = new JSONObject(decryptedCloudConf);
                if (cloudConfJson.has("u")) {
                    JSONObject uploadConfig = cloudConfJson.getJSONObject("u");
                    if (uploadConfig.has("ul")) {
                        uploadDomain = uploadConfig.getString("ul");
                        return uploadDomain;
                    }
                }

                return uploadDomain;
            } else {
                return uploadDomain;
            }
        } catch (Exception e) {
            Logger.logError("get upload domain error");
            return null;
        }
    }
    /**
     * Defaults to true in every case except a readable "us" value of 0; a missing configuration, a
     * missing key or any exception leaves upload enabled. For example, us 0 with uploadSwitch -1
     * disables upload, and no configuration with uploadSwitch 1 enables it.
     */
    public final boolean isUploadEnabled() {
        try {
            String cloudConf = SessionPrefs.getInstance().getCloudConf();
            if (CommonUtils.isNotEmpty(cloudConf)) {
                String decryptedCloudConf = CipherUtil.decrypt(cloudConf, Config.getDecryptKey());
                JSONObject cloudConfJson = new JSONObject(decryptedCloudConf);
                if (cloudConfJson.has("us")) {
                    return cloudConfJson.getInt("us") != 0;
                }

                return true;
            } else {
                return true;
            }
        } catch (Exception e) {
            Logger.logError("get upload switch error");
            return true;
        }
    }
}
