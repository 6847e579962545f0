/*
 * Builds a fresh JSONObject on each getParams call, reading the key, sid, session id, app details
 * and device identifiers at that moment. PingBackContent.buildPingBack wraps the object in a
 * "trans" array.
 */
package app.cloud;

import a.a.a.a.device.AppInfo;
import a.a.a.a.device.DeviceInfo;
import app.fix.CommonUtils;
import app.fix.Config;
import app.prefs.SessionPrefs;

import android.content.Context;
import android.os.Build;

import com.iqiyi.qilin.trans.QiLinTrans;

import org.json.JSONObject;

/**
 * The app and device fields every event upload and ping back carries, named as
 * CloudUrlBuilder.buildParams names them, plus the advertising id. Read when getParams is called.
 */
public class RequestParams {

    public final Context context;

    public RequestParams(Context context) {
        this.context = context;
    }

    public JSONObject getParams() {
        JSONObject params = new JSONObject();
        String imei = DeviceInfo.getImei(context);

        // "a" carries Config.getDecryptKey, the same key CipherUtil uses for the stored cloud
        // conf.
        params.put("a", Config.getDecryptKey());
        params.put("sid", Config.getSid());
        params.put("devid", SessionPrefs.getInstance().getSessionId());
        params.put("pn", AppInfo.getPackageName(context));
        params.put("an", AppInfo.getAppName(context));
        params.put("av", AppInfo.getVersionName(context));
        params.put("ac", String.valueOf(AppInfo.getVersionCode(context)));
        params.put("aid", DeviceInfo.getAndroidId(context));
        // The IMEI is sent only as its MD5 hash, and as "" when none is available.
        params.put("imei", CommonUtils.isNotEmpty(imei) ? CommonUtils.md5(imei) : "");
        params.put("mac", DeviceInfo.getMacAddress(context));
        // nullToEmpty keeps the key in the JSON, since org.json drops a key whose value is put as
        // null.
        params.put("oaid", CommonUtils.nullToEmpty(Config.getOAID()));
        params.put("m", DeviceInfo.getMachineModel());
        params.put("osv", Build.VERSION.RELEASE);
        params.put("net", DeviceInfo.getNetworkType(context));
        params.put("cid", CommonUtils.nullToEmpty(Config.getChannelId()));
        params.put("sv", QiLinTrans.getSdkVersion());
        params.put("aaid", DeviceInfo.getAaid(context));

        return params;
    }
}
