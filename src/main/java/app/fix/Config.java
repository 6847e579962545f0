package app.fix;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Global settings. The setters are instance methods but write static fields, so every instance
 * shares one state.
 */
public class Config {
    /**
     * Every cloud-conf read in TransManager, EventUploader and Logger decrypts with this key.
     */
    public static String decryptKey = null;

    public static JSONObject extraParams = null;

    public static String deviceModel;
    public static String osVersion;
    public static String appVersion = "";
    /**
     * When non-empty, EventUploader uses it as the upload destination ahead of the cloud and
     * default URLs.
     */
    public static String appName;
    /**
     * Only 0 blocks uploads, so the unset -1 does not.
     */
    public static int networkType = -1;
    /**
     * A non-empty array replaces the cloud block list entirely; the two are not merged.
     */
    public static JSONArray blockedTypes;

    public static String oaid;
    public static String channelId;
    public static int batchSize = 0;
    public static int retryCount = 0;
    public static int timeoutSeconds = 0;
    /**
     * File logging stays off until this is set true.
     */
    public static boolean enabled = false;
    /**
     * A non-positive value makes Logger fall back to the cloud "mls" or 3072 KB.
     */
    public static int maxFileSizeKb = -1;
    public static int sampleRate = 1;

    /**
     * Constructing any instance resets the shared decryptKey and extraParams to null.
     */
    public Config() {
        decryptKey = null;
        extraParams = null;
    }

    public static String getDecryptKey() {
        return decryptKey;
    }

    public static JSONObject getExtraParams() {
        return extraParams;
    }

    public static String getDeviceModel() {
        return deviceModel;
    }

    public static String getOsVersion() {
        return osVersion;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getAppName() {
        return appName;
    }

    public static int getNetworkType() {
        return networkType;
    }

    public static JSONArray getBlockedTypes() {
        return blockedTypes;
    }

    public static String getOAID() {
        return oaid;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static int getBatchSize() {
        return batchSize;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static int getMaxFileSizeKb() {
        return maxFileSizeKb;
    }

    public static int getSampleRate() {
        return sampleRate;
    }

    public void setDecryptKey(String decryptKey) {
        Config.decryptKey = decryptKey;
    }

    public void setExtraParams(JSONObject extraParams) {
        Config.extraParams = extraParams;
    }

    public void setDeviceModel(String deviceModel) {
        Config.deviceModel = deviceModel;
    }

    public void setOsVersion(String osVersion) {
        Config.osVersion = osVersion;
    }

    public void setAppVersion(String appVersion) {
        Config.appVersion = appVersion;
    }

    public void setAppName(String appName) {
        Config.appName = appName;
    }

    public void setNetworkType(int networkType) {
        Config.networkType = networkType;
    }

    public void setBlockedTypes(JSONArray blockedTypes) {
        Config.blockedTypes = blockedTypes;
    }

    /**
     * Empty values are ignored, so an earlier id is kept.
     */
    public void setOaid(String oaid) {
        if (CommonUtils.isNotEmpty(oaid)) {
            Config.oaid = oaid;
        }
    }

    public void setChannelId(String channelId) {
        Config.channelId = channelId;
    }

    public void setBatchSize(int batchSize) {
        Config.batchSize = batchSize;
    }

    public void setRetryCount(int retryCount) {
        Config.retryCount = retryCount;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        Config.timeoutSeconds = timeoutSeconds;
    }

    public void setEnabled(boolean enabled) {
        Config.enabled = enabled;
    }

    public void setMaxFileSizeKb(int maxFileSizeKb) {
        Config.maxFileSizeKb = maxFileSizeKb;
    }

    public void setSampleRate(int sampleRate) {
        Config.sampleRate = sampleRate;
    }
}
