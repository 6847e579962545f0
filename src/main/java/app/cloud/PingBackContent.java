package app.cloud;

import a.a.a.a.c.crypto.CipherUtil;
import app.fix.CommonUtils;
import app.fix.Config;
import app.fix.Logger;
import app.fix.UrlConfig;
import app.pingback.config.JsonHelper;
import app.pingback.config.ServerConfig;
import app.prefs.SessionPrefs;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Where ping backs go, and the base ping back that PingBackUploader fills in on each upload.
 */
public class PingBackContent {

    /**
     * The config's ping back URL, else the stored cloud conf's "u"."pb", else the default.
     */
    public static String resolveUrl(ServerConfig config) {
        if (CommonUtils.isNotEmpty(config.getPingBackUrl())) {
            return config.getPingBackUrl();
        }
        try {
            String cloudConf = SessionPrefs.getInstance().getCloudConf();
            if (CommonUtils.isNotEmpty(cloudConf)) {
                String decryptedConf = CipherUtil.decrypt(cloudConf, Config.getDecryptKey());
                String pingBackUrl = JsonHelper.getJsonValue(JsonHelper.getJsonValue(decryptedConf, "u"), "pb");
                if (CommonUtils.isNotEmpty(pingBackUrl)) {
                    return pingBackUrl;
                }
            }
        } catch (Exception e) {
            Logger.logError("get ping back url error");
        }
        return UrlConfig.monitorUrl;
    }

    /**
     * {"trans":[{...}]}: one object holding the fields of RequestParams.
     */
    public static JSONObject buildPingBack(Context context) {
        JSONObject pingBack = new JSONObject();
        pingBack.put("trans", new JSONArray().put(new RequestParams(context).getParams()));
        return pingBack;
    }
}
