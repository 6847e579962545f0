/*
 * Requests the remote cloud configuration and stores the reply in SessionPrefs, encrypted with
 * Config.getDecryptKey(), which TransSdk.configureSdk sets to the app id. TransSdk.init calls this
 * once per full initialization. On later runs, isDebugEnabled and getCachedSdkVersion decrypt the
 * same stored text with the app id.
 */
package app.sdk.trans;

import app.cloud.CloudConfTask;
import app.cloud.CloudUrlBuilder;
import app.cloud.RequestConfig;
import app.pingback.config.ServerConfig;
import a.a.a.a.c.crypto.CipherUtil;
import app.fix.CommonUtils;
import app.fix.Config;
import app.fix.Logger;
import app.prefs.SessionPrefs;

import android.content.Context;

public class CloudConfFetcher {

    public static volatile CloudConfFetcher instance;

    public static CloudConfFetcher getInstance() {
        if (instance == null) {
            synchronized (CloudConfFetcher.class) {
                if (instance == null) {
                    instance = new CloudConfFetcher();
                }
            }
        }
        return instance;
    }
    
    /**
     * 获取云控信息
     *
     * @param context  上下文
     * @param config   ServerConfig基础对象
     */
    public void requestCloudConf(Context context, ServerConfig config) {
        // An empty URL from the builder means no request is made, and the stored configuration
        // stays as it was.
        String url = CloudUrlBuilder.buildQueryString(context, config);
        if (CommonUtils.isNotEmpty(url)) {
            RequestConfig configuration = new RequestConfig();
            CloudConfTask fetcher = new CloudConfTask(configuration, url, config, new CloudConfTask.ConfCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        //请求到信息后加密保存到SharedPreferences
                        if (CommonUtils.isNotEmpty(result)) {
                            // Any failure in encryption or storage is caught below and only
                            // logged, leaving the previously cached value untouched.
                            String encrypt = CipherUtil.encrypt(result, Config.getDecryptKey());
                            SessionPrefs.getInstance().setCloudConf(encrypt);
                        }
                    } catch (Exception e) {
                        Logger.logError("save cloud conf error");
                    }
                }
            });
            fetcher.execute();
        }
    }

}
