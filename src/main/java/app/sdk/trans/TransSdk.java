/*
 * Starts the SDK and holds its shared static state: the initialized flag, the ServerConfig, the
 * Config parameters filled by configureSdk and the lifecycle tracker. init runs its full path once
 * per process in a fixed order. It points SessionPrefs at the context, validates input, creates
 * the session, registers lifecycle callbacks and enables debug logging if the cached cloud
 * configuration asks for it. It then fills Config, starts the OAID lookup and the cloud
 * configuration request, sets the flag, and reports activation and a cold start. Later calls only
 * refresh the write-permission flag and the device information.
 */
package app.sdk.trans;

import app.cloud.PingBackContent;
import app.cloud.RequestParams;
import app.pingback.config.ServerConfig;
import a.a.a.a.c.crypto.CipherUtil;
import a.a.a.a.c.crypto.UploadNameGenerator;
import a.a.a.a.device.DeviceInfo;
import app.device.oaid.OaidInitializer;
import app.device.oaid.OaidReader;
import app.fix.CommonUtils;
import app.fix.Config;
import app.fix.Logger;
import app.fix.PermissionChecker;
import app.fixs.AppUsageTracker;
import app.prefs.SessionPrefs;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.iqiyi.qilin.trans.QiLinTrans;
import com.iqiyi.qilin.trans.TransParam;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class TransSdk {

    public static volatile TransSdk instance;

    /**
     * Set to true only by init, after configuration and the cloud request have started; nothing
     * here resets it, so a second init takes the early-return path.
     */
    public static volatile boolean initialized = false;

    /**
     * Created fresh by each full init; configureSdk does nothing while it is null.
     */
    public static volatile ServerConfig config;

    /**
     * Holds the application context rather than the one passed to init; registerLifecycle relies
     * on it being an Application.
     */
    public volatile Context context;

    /**
     * Replaced by configureSdk and later updated by fetchOaid and reportActiveApp, which may run
     * on other threads, so it is volatile.
     */
    public static volatile Config sdkParams;

    /**
     * Stays null when registration is skipped, which is why configureLog checks it before enabling
     * uploads.
     */
    public static volatile AppUsageTracker lifecycleCallbacks;

    public static TransSdk getInstance() {
        if (instance == null) {
            synchronized (TransSdk.class) {
                if (instance == null) {
                    instance = new TransSdk();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化SDK参数
     */
    public synchronized void init(Context context, String appId, String channelId, String oaid, QiLinTrans.InitCallback callback) {
        //初始化SharedPreferences参数
        SessionPrefs.getInstance().setContext(context);
        //获取缓存中的版本信息，用于比较最新版本
        String cachedSDKVersion = getCachedSdkVersion(appId);
        //获取最新的版本信息
        if (config != null) {
            // A ServerConfig left from an earlier init takes precedence over the cached value; on
            // the first init config is still null.
            cachedSDKVersion = config.getSdkVersion();
        }
        // getCachedSdkVersion returns "0.0.0" rather than "" on failure, so this comparison runs
        // even when no configuration is cached.
        if (CommonUtils.isNotEmpty(cachedSDKVersion)) {
            boolean isLess = CommonUtils.isLessThan("1.0.6", cachedSDKVersion);
            if (isLess) {
                Logger.logDebug("QiLinTrans SDK 可以升级到最新：" + cachedSDKVersion + "版本");
            }
        }
        // A repeated call returns here, before the null-context and appId checks, after refreshing
        // only the write flag and the device data.
        if (isInitialized()) {
            if (sdkParams != null) {
                //更新enabled值
                boolean isWriteEnabled = DeviceInfo.checkWritePermission(context);
                sdkParams.setWriteEnabled(isWriteEnabled);
            }
            initDeviceInfo(context);
            Logger.logWarn("QiLinTrans SDK 已经初始化完成，不需要再次初始化");
            return;
        }
        if (context == null) {
            Logger.logError("QiLinTrans SDK 初始化失败，context不能为null");
            throw new IllegalArgumentException("context is null");
        }
        // An empty appId returns without throwing and leaves initialized false, so a later call
        // can still complete initialization.
        if (!CommonUtils.isNotEmpty(appId)) {
            Logger.logError("QiLinTrans SDK 初始化失败, appId参数不能为空");
            return;
        }
        //保存ApplicationContext
        this.context = context.getApplicationContext();
        //判断初始化之前是否已有sessionId
        final boolean hasSessionId = CommonUtils.isNotEmpty(SessionPrefs.getInstance().getSessionId());
        //生成并保存SessionId
        initSession();
        //注册ActivityLifecycleCallbacks
        registerLifecycle();
        //是否支持debug调试
        if (isDebugEnabled(appId)) {
            // With cloudDebug set to true, configureLog ignores the level, the flag and the empty
            // path and picks its own log file on external storage.
            configureLog(TransParam.LogLevel.LOG_DEBUG, true, "", true);
        }
        //检查是否有获取到必要的权限
        if (!PermissionChecker.hasRequiredPermissions(this.context)) {
            //提示没有配置权限
            Logger.logWarn("AndroidManifest.xml未包含QiLinTrans SDK所需的权限");
        }
        //实例化ServerConfig
        config = new ServerConfig();
        // The argument wins. A blank one falls back to the OAID saved by an earlier fetchOaid run,
        // and if both are blank the background lookup below is started.
        String finalOAID = oaid;
        if (!CommonUtils.isNotEmpty(oaid)) {
            String spOAID = SessionPrefs.getInstance().getOAID();
            if (CommonUtils.isNotEmpty(spOAID)) {
                finalOAID = spOAID;
            }
        }
        //保存初始化参数，设置参数
        configureSdk(context, appId, channelId, finalOAID);
        // Started after configureSdk, so sdkParams exists when the fetched oaid arrives.
        if (!CommonUtils.isNotEmpty(finalOAID)) {
            fetchOaid(context);
        }
        //请求云控配置接口
        CloudConfFetcher.getInstance().requestCloudConf(context, config);
        // The flag is set before the activation and cold-start reports, so a failure in either
        // never undoes initialization.
        initialized = true;
        //激活和启动消息上报
        try {
            JSONObject properties = new JSONObject();
            // hasSessionId was read before initSession created an id, so this branch runs only on
            // a launch that found no stored session id.
            if (!hasSessionId) {
                //如果sdp如果不为空，则将sdp置为空
                if (CommonUtils.isNotEmpty(SessionPrefs.getInstance().getSdp())) {
                    SessionPrefs.getInstance().setSdp("");
                }
                // reportActiveApp returns true only when tracking succeeded and an IMEI is
                // available, so a device without an IMEI always schedules the retry below.
                boolean isActive = reportActiveApp(context, true);
                //激活未成功，则20s后再检查一次
                if (!isActive) {
                    //延迟激活请求
                    Thread task = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Waits 20 000 ms and then retries once if no activation has been
                                // recorded under activateApp in the meantime; an interruption or
                                // any other exception ends the thread silently.
                                Thread.sleep(20 * 1000);
                                String successActive = SessionPrefs.getInstance().getActivateApp();
                                //未激活则再次调用reportActiveApp
                                if (!CommonUtils.isNotEmpty(successActive)) {
                                    reportActiveApp(context, true);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                    task.start();
                }
            } else {
                //已有imei但尚未激活
                String spIMEI = DeviceInfo.getImei(context);
                // On later launches, a retry is scheduled only when an IMEI exists and no
                // activation has been recorded yet.
                if (CommonUtils.isNotEmpty(spIMEI) && !CommonUtils.isNotEmpty(SessionPrefs.getInstance().getActivateApp())) {
                    //延迟激活请求
                    Thread task = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The same single retry as on the first-launch path, but after 1
                                // 000 ms.
                                Thread.sleep(1000);
                                String successActive = SessionPrefs.getInstance().getActivateApp();
                                //未激活则再次调用reportActiveApp
                                if (!CommonUtils.isNotEmpty(successActive)) {
                                    reportActiveApp(context, true);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                    task.start();
                }
            }
            // Each init that reaches this point reports start_app with cold_start set to "1",
            // whatever happened with activation.
            properties.put("cold_start", "1");
            TransManager.getInstance().track("start_app", properties, false);
            //最近一次上传时间
            AppUsageTracker.setLastUploadTime(System.currentTimeMillis());
        } catch (Exception e) {
            Logger.logError("report cold start error with parse json object");
        }
        Logger.logDebug("QiLinTrans SDK 初始化成功");
    }

    public synchronized void configureLog(TransParam.LogLevel level, boolean printToFile, String filePath, boolean cloudDebug) {
        if (cloudDebug) {
            // cloudDebug overrides level and printToFile: it forces level 1 and file logging to
            // external storage under QiLinTrans/.
            Logger.setLogLevel(TransParam.LogLevel.LOG_DEBUG.value());
            Logger.setSecondaryEnabled(true);
            String logFileName;
            Date date = new Date();
            // The name is chosen once and stored, so later debug sessions reuse it: "qllog", then
            // a 14-digit yyyyMMddHHmmss timestamp, then ".log".
            if (!CommonUtils.isNotEmpty(SessionPrefs.getInstance().getLogFileName())) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                logFileName = "qllog" + format.format(date) + ".log";
                SessionPrefs.getInstance().setLogFileName(logFileName);
            } else {
                logFileName = SessionPrefs.getInstance().getLogFileName();
            }
            Logger.setPrimaryPath(Environment.getExternalStorageDirectory().getPath() + "/QiLinTrans/" + logFileName);
            Logger.setFileLogEnabled(true);
            // lifecycleCallbacks is null when lifecycle registration was skipped, in which case
            // only the logging settings change.
            if (lifecycleCallbacks != null) {
                lifecycleCallbacks.setUploadEnabled(true);
            }
        } else {
            switch (level) {
                // LOG_NONE changes only the level and leaves the secondary-output settings from an
                // earlier call in place.
                case LOG_NONE:
                    Logger.setLogLevel(TransParam.LogLevel.LOG_NONE.value());
                    break;
                case LOG_DEBUG:
                case LOG_INFO:
                case LOG_ERROR:
                    Logger.setLogLevel(level.value());
                    Logger.setSecondaryEnabled(printToFile);
                    Logger.setSecondaryPath(filePath);
                    break;
                // Any other level is treated as LOG_NONE but still applies printToFile and
                // filePath.
                default:
                    Logger.setLogLevel(TransParam.LogLevel.LOG_NONE.value());
                    Logger.setSecondaryEnabled(printToFile);
                    Logger.setSecondaryPath(filePath);
                    break;
            }
        }
    }

    /**
     * 是否已经初始化完成
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Builds a new Config from the app id, channel, OAID and the current ServerConfig;
     * PingBackUploader later reads the pingback URL and base from Config. The app id is also the
     * key CloudConfFetcher uses to encrypt the cloud configuration.
     */
    public final void configureSdk(Context context, String appId, String channelId, String oaid) {
        if (config == null) {
            return;
        }
        sdkParams = new Config();
        sdkParams.setDecryptKey(appId);
        sdkParams.setChannelId(channelId);
        //已有oaid时不覆盖
        if (!CommonUtils.isNotEmpty(Config.getOAID())) {
            sdkParams.setOaid(oaid);
        }
        //是否支持write权限
        boolean isWriteEnabled = DeviceInfo.checkWritePermission(context);
        sdkParams.setWriteEnabled(isWriteEnabled);
        UploadNameGenerator.generate(context, appId, sdkParams);
        //扩展信息
        RequestParams requestParams = new RequestParams(context);
        //初始化基础扩展信息
        sdkParams.setExtraParams(requestParams.getParams());
        //云控基础域名
        sdkParams.setPingBackUrl(PingBackContent.resolveUrl(config));
        //基础配置信息
        JSONObject jsonObject = PingBackContent.buildPingBack(context);
        // The pingback JSON is kept as a string in pingBackBase; PingBackUploader parses it back
        // on each upload.
        sdkParams.setPingBackBase(jsonObject.toString());
        // These fields are copied from config as they stand at the time of this call.
        sdkParams.setUploadUrl(config.getUploadUrl());
        sdkParams.setUploadSwitch(config.getUploadSwitch());
        sdkParams.setBlockedTypes(config.getBlockList());
        sdkParams.setHeartbeatInterval(config.getHeartbeatInterval());
        sdkParams.setPingBackSwitch(config.getPingSwitch());
        sdkParams.setMinBackgroundInterval(config.getMinBackgroundInterval());
        sdkParams.setUploadInterval(config.getUploadInterval());
        sdkParams.setMaxFileSizeKb(config.getMinLogSize());
    }

    /**
     * 初始化session
     */
    public final void initSession() {
        // generateSessionId does nothing when a session id is already stored, so the id survives
        // across launches.
        SessionPrefs.getInstance().generateSessionId();
        //是否生成StartId
        String startId = SessionPrefs.getInstance().getStartId();
        // A new start id is written only when one is already stored, and it then replaces that id
        // on each init.
        if (CommonUtils.isNotEmpty(startId)) {
            SessionPrefs.getInstance().generateStartId();
        }
    }

    /**
     * 注册LifecycleCallbacks
     */
    public final void registerLifecycle() {
        // Registering ActivityLifecycleCallbacks needs API level 14 or higher; below that no
        // tracker is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (this.context instanceof Application) {
                Application application = (Application) this.context;
                lifecycleCallbacks = new AppUsageTracker();
                application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            } else {
                Logger.logError("QiLinTrans SDK 监测App的状态失败，Context非Application实例");
            }
        }
    }

    /**
     * 初始化设备相关
     */
    public final void initDeviceInfo(Context context) {
        // The return values are discarded; the calls are made only for what DeviceInfo does during
        // them.
        DeviceInfo.getImei(context);
        DeviceInfo.getAndroidId(context);
        DeviceInfo.getMacAddress(context);
        DeviceInfo.getAaid(context);
    }

    /**
     * Decrypts the cached cloud configuration with the app key and treats its d field as the debug
     * switch. A missing d or d=0 gives false, d=1 or d=2 gives true, and any decrypt or parse
     * failure is logged and gives false.
     */
    public final boolean isDebugEnabled(String appKey) {
        try {
            String content = SessionPrefs.getInstance().getCloudConf();
            String decrypt = CipherUtil.decrypt(content, appKey);
            JSONObject object = new JSONObject(decrypt);
            //debug调试开关，非0支持debug调试
            if (!object.has("d")) {
                return false;
            }
            int debugValue = object.getInt("d");
            return debugValue != 0;
        } catch (Exception e) {
            Logger.logError("get shared preference error");
        }
        return false;
    }
    
    /**
     * 获取云控保存的sv版本字段信息
     */
    public final String getCachedSdkVersion(String appId) {
        // Returns the sv field of the decrypted cloud configuration. It returns "0.0.0" when the
        // field is absent, and also when reading, decrypting or parsing fails.
        try {
            //读取缓存的云控信息
            String content = SessionPrefs.getInstance().getCloudConf();
            String decrypt = CipherUtil.decrypt(content, appId);
            JSONObject object = new JSONObject(decrypt);
            String version = "0.0.0";
            //sdk版本号，用于跟sdk的版本比较大小
            if (object.has("sv")) {
                version = object.getString("sv");
            }
            return version;
        } catch (Exception e) {
            Logger.logError("get shared preference url error");
        }
        return "0.0.0";
    }

    /**
     * 上报激活
     */
    public final boolean reportActiveApp(Context context, boolean parseSdp) {
        // The extra request parameters are refreshed before the parseSdp check, so they are
        // updated even when the method returns false without reporting.
        RequestParams requestParams = new RequestParams(context);
        if (sdkParams != null) {
            sdkParams.setExtraParams(requestParams.getParams());
        }
        JSONObject properties = new JSONObject();
        if (!parseSdp) {
            return false;
        }
        if (sdkParams != null) {
            // When an IMEI is available, the pingback base is rebuilt, so the base that
            // PingBackUploader parses reflects the current device data.
            String imei = DeviceInfo.getImei(context);
            if (CommonUtils.isNotEmpty(imei)) {
                JSONObject pingBackBase = PingBackContent.buildPingBack(context);
                sdkParams.setPingBackBase(pingBackBase.toString());
            }
        }
        // active_app is sent with an empty property object.
        boolean ret = TransManager.getInstance().track("active_app", properties, false);
        //上报成功且有imei时返回true
        return ret && CommonUtils.isNotEmpty(DeviceInfo.getImei(context));
    }

    //获取oaid
    public final void fetchOaid(final Context context) {
        // The lookup runs only for a context that is itself an Application; init passes its
        // original argument here, not the stored application context.
        if (context instanceof Application) {
            Thread task = new Thread(new Runnable() {
                @Override
                public void run() {
                    String oaid = null;
                    try {
                        //初始化并获取oaid信息
                        OaidInitializer.init(context);
                        Map<String, String> map = OaidReader.read(context);
                        // On success the OAID goes into sdkParams, the extra parameters and the
                        // pingback base are rebuilt with it, and it is saved so the next init can
                        // use it without a lookup. A missing or empty value changes nothing.
                        if (map != null && map.containsKey("oaid")) {
                            Logger.logDebug("QiLinTransHelper get oaid success");
                            oaid = map.get("oaid");
                            if (sdkParams != null && CommonUtils.isNotEmpty(oaid)) {
                                sdkParams.setOaid(oaid);
                                sdkParams.setExtraParams(new RequestParams(context).getParams());
                                //更新基础配置并保存oaid
                                JSONObject jsonObject = PingBackContent.buildPingBack(context);
                                sdkParams.setPingBackBase(jsonObject.toString());
                                SessionPrefs.getInstance().setOaid(oaid);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logError("QiLinTransHelper get oaid failed");
                    }
                }
            });
            task.start();
        }
    }
}
