package app.cloud;

import app.pingback.config.ServerConfig;
import a.a.a.a.c.crypto.CipherUtil;
import a.a.a.a.c.crypto.XorEncoder;
import a.a.a.a.device.AppInfo;
import a.a.a.a.device.DeviceInfo;
import app.fix.CommonUtils;
import app.fix.Config;
import app.fix.Logger;
import app.fix.UrlConfig;
import app.prefs.SessionPrefs;

import android.content.Context;
import android.os.Build;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class CloudUrlBuilder {

    public static String buildQueryString(Context context,
                                          ServerConfig serverConfig) {

        long timestamp = System.currentTimeMillis();

        Map<String, String> params = buildParams(context,
                serverConfig,
                timestamp);

        StringBuilder paramList = new StringBuilder();
        boolean isFirst = true;
        for (String param : params.keySet()) {
            if (CommonUtils.isNotEmpty(params.get(param))) {
                if (isFirst) {
                    paramList.append(param + "=" + params.get(param));
                } else {
                    paramList.append("&" + param + "=" + params.get(param));
                }
                isFirst = false;
            }
        }

        return buildEncryptedUrl(paramList.toString(),
                serverConfig,
                timestamp);
    }

    public static Map<String, String> buildParams(Context context,
                                                  ServerConfig serverConfig,
                                                  long timestamp) {

        int randomInt = new Random().nextInt(10000);

        String requestId = CommonUtils.md5(Config.getSid() +
                                                    timestamp +
                                                    randomInt);

        serverConfig.setRequestId(requestId);

        Map<String, String> params = new HashMap<String, String>();

        params.put("a", Config.getDecryptKey());
        params.put("rid", requestId);
        params.put("ost", "a");
        params.put("sid", Config.getSid());
        params.put("aid", DeviceInfo.getAndroidId(context));
        params.put("pn", AppInfo.getPackageName(context));

        if (CommonUtils.isNotEmpty(DeviceInfo.getImei(context))) {
            params.put("imei", CommonUtils.md5(DeviceInfo.getImei(context)));
        } else {
            params.put("imei", "");
        }

        if (CommonUtils.isNotEmpty(Config.getChannelId())) {
            params.put("cid", Config.getChannelId());
        }

        if (CommonUtils.isNotEmpty(Config.getOAID())) {
            params.put("oaid", Config.getOAID());
        } else {
            params.put("oaid", "");
        }

        params.put("mac", DeviceInfo.getMacAddress(context));
        params.put("osv", Build.VERSION.RELEASE);
        params.put("sv", "1.0.6");

        try {
            params.put("an", URLEncoder.encode(AppInfo.getAppName(context),
                    "utf-8"));
        } catch (Exception e) {
            Logger.logException("url encoder encode app name error", e);
        }

        params.put("av", AppInfo.getVersionName(context));

        if (AppInfo.getVersionCode(context) > 0) {
            params.put("ac", String.valueOf(AppInfo.getVersionCode(context)));
        }

        params.put("m", DeviceInfo.getMachineModel());
        params.put("net", DeviceInfo.getNetworkType(context));

        params.put("devid", SessionPrefs.getInstance().getSessionId());
        params.put("cpc", SessionPrefs.getInstance().getCloudConfPenetrate());

        params.put("ts", String.valueOf(timestamp));
        params.put("ecv", "1");

        return params;
    }

    public static String buildEncryptedUrl(String param,
                                           ServerConfig serverConfig,
                                           long timestamp) {

        String url = UrlConfig.controlUrl;

        // a cached url overrides the default, the request's own url overrides both
        String cachedUrl = readCachedUrl();
        if (CommonUtils.isNotEmpty(cachedUrl)) {
            url = cachedUrl;
        }

        if (CommonUtils.isNotEmpty(serverConfig.getControlUrl())) {
            url = serverConfig.getControlUrl();
        }

        if (!url.endsWith("?")) {
            url = url + "?";
        }

        String sid = Config.getSid();

        StringBuilder builder = new StringBuilder()
                .append(url)
                .append("sid")
                .append("=")
                .append(sid)
                .append(CommonUtils.buildQueryParam("rid",
                        CommonUtils.md5(Config.getSid() +
                                                 timestamp)))
                .append(CommonUtils.buildQueryParam("ost",
                        "a"))
                .append(CommonUtils.buildQueryParam("sv",
                        "1.0.6"))
                .append(CommonUtils.buildQueryParam("ts",
                        String.valueOf(timestamp)))
                .append(CommonUtils.buildQueryParam("ecv",
                        "1"));

        try {
            builder.append(CommonUtils.buildQueryParam("e", XorEncoder.xorEncode(param, sid.substring(sid.length() - 20))));
        } catch (Exception e) {
            Logger.logError("cloud get url encrypt error");
            return null;
        }

        return builder.toString();
    }

    public static String readCachedUrl() {
        try {
            String result = SessionPrefs.getInstance().getCloudConf();
            if (!CommonUtils.isNotEmpty(result)) {
                return null;
            }

            String decryptedConf = CipherUtil.decrypt(result,
                    Config.getDecryptKey());

            JSONObject confJson = new JSONObject(decryptedConf);

            if (!confJson.has("u")) {
                return null;
            }

            JSONObject uObj = confJson.getJSONObject("u");

            if (!uObj.has("cc")) {
                return null;
            }

            return uObj.getString("cc");
        } catch (Exception e) {
            Logger.logError("get shared preference url error");
        }

        return null;
    }
}
