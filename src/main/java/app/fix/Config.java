/*
 * Holds process-wide SDK settings in static fields that the logger, event uploader and block-list
 * check read through the static getters. The setters are instance methods but write the same
 * statics, so a value set through any Config object is seen everywhere. Constructing a Config
 * clears decryptKey and extraParams for all callers. Defaults of -1 or 0 stand for "not
 * configured": the callers shown here act on uploadSwitch only when it is 0 and on maxFileSizeKb
 * only when it is above 0.
 */
package app.fix;

import org.json.JSONArray;
import org.json.JSONObject;

public class Config {
    /**
     * Key passed to CipherUtil.decrypt by every reader of the stored cloud configuration in the
     * logger and uploaders.
     */
    public static String decryptKey = null;

    public static JSONObject extraParams = null;

    public static String pingBackUrl;
    public static String pingBackBase;
    public static String sid = "";
    public static String uploadUrl;
    /**
     * -1 means unset, and EventUploader then follows the cloud switch alone; 0 turns upload off
     * whatever the cloud value is.
     */
    public static int uploadSwitch = -1;
    /**
     * When non-empty, this list replaces the cloud block list in TransManager.isTransTypeBlocked
     * rather than adding to it.
     */
    public static JSONArray blockedTypes;

    public static String oaid;
    public static String channelId;
    public static int heartbeatInterval = 0;
    public static int minBackgroundInterval = 0;
    public static int uploadInterval = 0;
    /**
     * Must be true for Logger to write either log file.
     */
    public static boolean writeEnabled = false;
    /**
     * Only positive values count; when set, Logger uses this size limit in KB over both the cloud
     * value and its 3072 KB default.
     */
    public static int maxFileSizeKb = -1;
    public static int pingBackSwitch = 1;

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

    public static String getPingBackUrl() {
        return pingBackUrl;
    }

    public static String getPingBackBase() {
        return pingBackBase;
    }

    public static String getSid() {
        return sid;
    }

    public static String getUploadUrl() {
        return uploadUrl;
    }

    public static int getUploadSwitch() {
        return uploadSwitch;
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

    public static int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public static int getMinBackgroundInterval() {
        return minBackgroundInterval;
    }

    public static int getUploadInterval() {
        return uploadInterval;
    }

    public static boolean isWriteEnabled() {
        return writeEnabled;
    }

    public static int getMaxFileSizeKb() {
        return maxFileSizeKb;
    }

    public static int getPingBackSwitch() {
        return pingBackSwitch;
    }

    public void setDecryptKey(String decryptKey) {
        Config.decryptKey = decryptKey;
    }

    public void setExtraParams(JSONObject extraParams) {
        Config.extraParams = extraParams;
    }

    public void setPingBackUrl(String pingBackUrl) {
        Config.pingBackUrl = pingBackUrl;
    }

    public void setPingBackBase(String pingBackBase) {
        Config.pingBackBase = pingBackBase;
    }

    public void setSid(String sid) {
        Config.sid = sid;
    }

    public void setUploadUrl(String uploadUrl) {
        Config.uploadUrl = uploadUrl;
    }

    public void setUploadSwitch(int uploadSwitch) {
        Config.uploadSwitch = uploadSwitch;
    }

    public void setBlockedTypes(JSONArray blockedTypes) {
        Config.blockedTypes = blockedTypes;
    }

    public void setOaid(String oaid) {
        // An empty or null OAID is ignored, so an earlier value is kept.
        if (CommonUtils.isNotEmpty(oaid)) {
            Config.oaid = oaid;
        }
    }

    public void setChannelId(String channelId) {
        Config.channelId = channelId;
    }

    public void setHeartbeatInterval(int heartbeatInterval) {
        Config.heartbeatInterval = heartbeatInterval;
    }

    public void setMinBackgroundInterval(int minBackgroundInterval) {
        Config.minBackgroundInterval = minBackgroundInterval;
    }

    public void setUploadInterval(int uploadInterval) {
        Config.uploadInterval = uploadInterval;
    }

    public void setWriteEnabled(boolean writeEnabled) {
        Config.writeEnabled = writeEnabled;
    }

    public void setMaxFileSizeKb(int maxFileSizeKb) {
        Config.maxFileSizeKb = maxFileSizeKb;
    }

    public void setPingBackSwitch(int pingBackSwitch) {
        Config.pingBackSwitch = pingBackSwitch;
    }
}
