/*
 * Mutable holder for server config values, filled key by key by ConfigParser.parseConfig and
 * parseUrls. Each field starts at a sentinel: -1 for numbers, "" for strings, an empty JSONArray
 * for the block list. A sentinel still present means the server never sent that key, because the
 * parser writes only keys that appear. The fields are public, so they can be read directly as well
 * as through the accessors.
 */
package app.pingback.config;

import org.json.JSONArray;

/**
 * Server response example: {
 * "c" : 0,
 * "m" : "OK",
 * "d" : 1,
 * "mls" : 20,
 * "sv" : "4096",
 * "u" : {
 * "cc" : "<control url>",
 * "ul" : "<upload url>",
 * "pb" : "<ping back url>",
 * "lu" : "<log url>"
 * }
 * }
 */
public class ServerConfig {

    /**
     * code stays -1 until a response is parsed, because "c" is the one number the parser always
     * writes.
     */
    public int code = -1;
    public String message = "";
    public String controlUrl = "";
    public String uploadUrl = "";
    public String pingBackUrl = "";
    public String logUrl = "";
    /**
     * Set from "d"; a positive value has also made the parser turn on debug logging.
     */
    public int    debugLevel = -1;
    public int    minLogSize = -1;
    public String sdkVersion = "";
    public int uploadSwitch = -1;
    /**
     * Mirrors "ps"; 0 blocks ping back, and -1 means the key was not received.
     */
    public int pingSwitch = -1;
    /**
     * Replaced by the parser's "ebl" array itself, so later changes to that array show up here.
     */
    public JSONArray blockList = new JSONArray();
    public int heartbeatInterval = -1;
    public int minBackgroundInterval = -1;
    public int uploadInterval = -1;
    /**
     * Not written by ConfigParser; it keeps "" until setRequestId is called.
     */
    public String requestId = "";


    public void setCode(int code) {

        this.code = code;
    }

    public int getCode() {

        return code;
    }

    public void setMessage(String message) {

        this.message = message;
    }

    public String getMessage() {

        return message;
    }

    public void setControlUrl(String controlUrl) {

        this.controlUrl = controlUrl;
    }

    public String getControlUrl() {
        return controlUrl;
    }

    public void setUploadUrl(String url) {

        this.uploadUrl = url;
    }

    public String getUploadUrl() {

        return this.uploadUrl;
    }

    public void setPingBackUrl(String url) {

        this.pingBackUrl = url;
    }

    public String getPingBackUrl() {

        return this.pingBackUrl;
    }

    public void setLogUrl(String url) {

        this.logUrl = url;
    }

    public void setDebugLevel(int level) {

        this.debugLevel = level;
    }

    public void setMinLogSize(int size) {

        this.minLogSize = size;
    }

    public int getMinLogSize() {

        return this.minLogSize;
    }

    public void setSdkVersion(String sdkVersion) {

        this.sdkVersion = sdkVersion;
    }

    public String getSdkVersion() {

        return this.sdkVersion;
    }

    public void setUploadSwitch(int uploadSwitch) {

        this.uploadSwitch = uploadSwitch;
    }

    public int getUploadSwitch() {

        return this.uploadSwitch;
    }

    public void setPingSwitch(int pingSwitch) {

        this.pingSwitch = pingSwitch;
    }

    public int getPingSwitch() {

        return this.pingSwitch;
    }

    public void setBlockList(JSONArray blockList) {

        this.blockList = blockList;
    }

    public JSONArray getBlockList() {

        return blockList;
    }

    public void setHeartbeatInterval(int hbi) {

        this.heartbeatInterval = hbi;
    }

    public int getHeartbeatInterval() {

        return heartbeatInterval;
    }

    public void setMinBackgroundInterval(int mbi) {

        this.minBackgroundInterval = mbi;
    }

    public int getMinBackgroundInterval() {

        return minBackgroundInterval;
    }

    public void setUploadInterval(int uli) {

        this.uploadInterval = uli;
    }

    public int getUploadInterval() {

        return uploadInterval;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }
}
