/*
 * Returns a top-level key's value as text, or an empty string when the content has no keys or
 * lacks it.
 */
package app.pingback.config;

import app.fix.CommonUtils;

import org.json.JSONObject;

public class JsonHelper {

    public static String getJsonValue(String content, String key) {

        JSONObject conf = CommonUtils.toJsonObject(content);

        if (CommonUtils.hasKeys(conf) && conf.has(key)) {
            return conf.get(key).toString();
        }

        return "";
    }
}
