/*
 * Builds one pingback JSON object per call and hands it to RemoteSender. It starts from the
 * pingback base text kept in Config and uses the first entry of its trans array as the body. It
 * fills in the type, event, timing and id fields, then sends the whole object. The base is parsed
 * again on every call, so fields set by one call never carry into the next.
 */
package app.sdk.trans;

import app.fix.CommonUtils;
import app.fix.Config;
import app.fix.Logger;
import app.fix.TransType;
import app.prefs.SessionPrefs;
import app.sdk.upload.RemoteSender;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * PingBack上传逻辑封装
 */
public class PingBackUploader {

    public static volatile PingBackUploader instance;

    public static PingBackUploader getInstance() {
        if (instance == null) {
            synchronized (PingBackUploader.class) {
                if (instance == null) {
                    instance = new PingBackUploader();
                }
            }
        }
        return instance;
    }

    /**
     * 拼装数据，传给发送部分进行发送
     */
    public synchronized boolean uploadTrans(TransType type, String ec, String em, String emUri, String ev, String rid, String sid) {
        boolean ret = false;
        try {
            long rt = CommonUtils.currentTimeMillis();
            String url = Config.getPingBackUrl();
            String content = Config.getPingBackBase();
            // pingBackBase holds the pingback JSON text stored by TransSdk.configureSdk. An
            // empty value makes this throw.
            JSONObject object = new JSONObject(content);
            JSONArray array = new JSONArray();
            JSONObject body = new JSONObject();
            // A base with no keys is replaced by a fresh object, and a base without trans gets
            // one, so the body always ends up as trans[0]. An existing but empty trans array makes
            // getJSONObject(0) throw, and the call then returns false.
            if (!CommonUtils.hasKeys(object)) {
                object = new JSONObject();
            } else {
                if (object.has("trans")) {
                    array = object.getJSONArray("trans");
                    body = array.getJSONObject(0);
                }
            }
            if (!object.has("trans")) {
                object.put("trans", array.put(body));
            }
            // Only the cloud-conf and event types set t; any other type sends the body without it.
            switch (type) {
                case TRANS_TYPE_CLOUD_CONF:
                    body.put("t", new JSONArray().put("cc"));
                    break;
                case TRANS_TYPE_EVENT:
                    body.put("t", new JSONArray().put("ev"));
                    if (CommonUtils.isNotEmpty(ev)) {
                        body.put("ev", ev);
                    }
                    if (CommonUtils.isNotEmpty(emUri)) {
                        // URLEncoder turns spaces into + and other reserved bytes into %XX, so "a
                        // b/c" becomes "a+b%2Fc".
                        body.put("x", URLEncoder.encode(emUri, "utf-8"));
                    }
                    break;
                default:
                    break;
            }
            String cpp = SessionPrefs.getInstance().getPingBackPenetrate();
            if (CommonUtils.isNotEmpty(cpp)) {
                body.put("cpp", URLEncoder.encode(cpp, "utf-8"));
            }
            body.put("rt", String.valueOf(rt));
            // With org.json, putting a null rid or sid removes that key instead of storing a null.
            body.put("rid", rid);
            body.put("sid", sid);
            if (CommonUtils.isNotEmpty(ec)) {
                body.put("ec", ec);
            }
            if (CommonUtils.isNotEmpty(em)) {
                body.put("em", URLEncoder.encode(em, "utf-8"));
            }
            // pingBackUrl holds the URL resolved in TransSdk.configureSdk; it is used as
            // the send target.
            RemoteSender.getInstance().send(url, object);
            ret = true;
        } catch (Exception e) {
            Logger.logException("ping back uploadTrans error", e);
        }
        return ret;
    }

}
