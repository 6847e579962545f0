/*
 * Builds a request body from an event name and a properties object. Property keys that
 * CommonUtils.containsFieldValue matches against a fresh TransParam become "u_" plus the key, with
 * the value URL-encoded. Any other keys are stringified into one object, stored URL-encoded under
 * "u_extra". For example, a matched key a with "x y" gives "u_a":"x+y".
 */
package app.pingback.config;

import app.fix.CommonUtils;

import com.iqiyi.qilin.trans.TransParam;

import java.net.URLEncoder;
import java.util.Iterator;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class UrlParamBuilder {

    /**
     * Mutates and returns body. "e" is added only for a non-empty event name.
     */
    public static JSONObject buildParams(String eventName, JSONObject properties,
                                         JSONObject body) {

        if (CommonUtils.isNotEmpty(eventName)) {
            body.put("e", eventName);
        }

        return buildParams(body, properties);
    }

    @SneakyThrows
    public static JSONObject buildParams(JSONObject body, JSONObject properties) {


            if (CommonUtils.hasKeys(properties)) {

                Iterator<String> it = properties.keys();

                JSONObject extra = new JSONObject();

                while (it.hasNext()) {

                    String k = it.next();

                    if (!CommonUtils.containsFieldValue(k, new TransParam())) {
                        // Values are stringified first, so a number 1 is stored in extra as "1".
                        extra.put(k, properties.get(k).toString());
                        continue;
                    }

                    String v = properties.get(k).toString();
                    body.put("u_" + k, URLEncoder.encode(v, "utf-8"));

                }

                if (CommonUtils.hasKeys(extra)) {
                    body.put("u_extra", URLEncoder.encode(extra.toString(), "utf-8"));
                }

                // "p" is removed only when properties had keys.
                body.remove("p");

            }


        return body;
    }


}
