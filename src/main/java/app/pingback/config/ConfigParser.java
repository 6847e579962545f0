/*
 * Copies a server config JSON response into a ServerConfig. The keys "c" and "m" are read
 * unconditionally, so a response missing either stops parsing with an exception. Every other key
 * overwrites its field only when present and otherwise keeps the previous value. Three "penetrate"
 * strings go to SessionPrefs rather than ServerConfig. The URLs are then read from the nested "u"
 * object by parseUrls.
 */
package app.pingback.config;

import app.fix.CommonUtils;
import app.prefs.SessionPrefs;
import app.sdk.trans.TransSdk;

import com.iqiyi.qilin.trans.TransParam;

import org.json.JSONObject;

public class ConfigParser {


    /**
     * {"c":0,"m":"ok","d":0
     * ,"cpp":0.00, "edp":0.00, "sv":"1.0.6","mls":"64", "us":0, "ps":0, "ebl":[]
     * , "hbi":30, "mbi":60, "uli":120,
     * "cpc":1.0,
     * "u":{"cc":"<control url>",
     * "sv":"1.0.6",
     * "mls":"64",
     * "us":0,
     * "ps":0,
      *   "ebl":[],
     * "hbi":30,
     * "mbi":60,
     * "pb":"<ping back url>",
     * "ul":"<upload url>",
     * "lu":"<log url>",
     * "uli":120
     * }
     * }
     */
    public void parseConfig(String config, ServerConfig serverConfig) {

        // A null or empty config leaves serverConfig untouched.
        if (!CommonUtils.isNotEmpty(config)) {
            return;
        }

        JSONObject jsonObject = new JSONObject(config);

        serverConfig.setCode(jsonObject.getInt("c"));
        serverConfig.setMessage(jsonObject.getString("m"));


        if (jsonObject.has("d")) {


            serverConfig.setDebugLevel(jsonObject.getInt("d"));

            // Any positive "d" switches TransSdk to debug-level logging; 0 or negative leaves
            // logging as it was.
            if (jsonObject.getInt("d") > 0) {
                TransSdk.getInstance().configureLog(TransParam.LogLevel.LOG_DEBUG, true, "", true);
            }
        }

        //最小日志上报尺寸
        if (jsonObject.has("mls")) {
            serverConfig.setMinLogSize(jsonObject.getInt("mls"));
        }

        if (jsonObject.has("sv")) {
            serverConfig.setSdkVersion(jsonObject.getString("sv"));
        }

        if (jsonObject.has("us")) {
            serverConfig.setUploadSwitch(jsonObject.getInt("us"));
        }


        if (jsonObject.has("ps")) {
            // ping back is block if ps is 0
            serverConfig.setPingSwitch(jsonObject.getInt("ps"));

        }

        if (jsonObject.has("ebl")) {
            // The array is stored by reference, not copied.
            serverConfig.setBlockList(jsonObject.getJSONArray("ebl"));
        }

        if (jsonObject.has("hbi")) {
            serverConfig.setHeartbeatInterval(jsonObject.getInt("hbi"));
        }

        if (jsonObject.has("mbi")) {
            serverConfig.setMinBackgroundInterval(jsonObject.getInt("mbi"));
        }

        if (jsonObject.has("uli")) {
            serverConfig.setUploadInterval(jsonObject.getInt("uli"));
        }

        if (jsonObject.has("cpp")) {
            // These three values are kept as strings exactly as sent, e.g. "0.00", without numeric
            // parsing.
            SessionPrefs.getInstance().setPingBackPenetrate(jsonObject.getString("cpp"));
        }

        if (jsonObject.has("edp")) {
            SessionPrefs.getInstance().setUploadPenetrate(jsonObject.getString("edp"));
        }

        if (jsonObject.has("cpc")) {
            SessionPrefs.getInstance().setCloudConfPenetrate(jsonObject.getString("cpc"));
        }

        parseUrls(jsonObject, serverConfig);
    }

    /**
     * Reads only cc, ul, pb and lu from "u"; the other keys that "u" may carry are ignored here,
     * and the top-level ones are handled in parseConfig.
     */
    public final void parseUrls(JSONObject object, ServerConfig config) {

        // Without "u", the URLs keep their previous values.
        if (object.has("u")) {

            JSONObject uJson = object.getJSONObject("u");

            if (uJson.has("cc")) {
                config.setControlUrl(uJson.getString("cc"));
            }

            if (uJson.has("ul")) {
                config.setUploadUrl(uJson.getString("ul"));
            }

            if (uJson.has("pb")) {
                config.setPingBackUrl(uJson.getString("pb"));
            }

            if (uJson.has("lu")) {
                config.setLogUrl(uJson.getString("lu"));
            }

        }
    }
}
