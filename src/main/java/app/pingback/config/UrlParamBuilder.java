package app.pingback.config;

import app.fix.CommonUtils;

import com.iqiyi.qilin.trans.TransParam;

import java.net.URLEncoder;
import java.util.Iterator;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class UrlParamBuilder {

    /**
     * Mutates and returns messageCard. "e" is added only for a non-empty event name.
     */
    public static JSONObject buildParams(String eventName, JSONObject set,
                                         JSONObject messageCard) {

        if (CommonUtils.isNotEmpty(eventName)) {
            messageCard.put("e", eventName);
        }

        return buildParams(messageCard, set);
    }

    @SneakyThrows
    public static JSONObject buildParams(JSONObject messageCard, JSONObject set) {


            if (CommonUtils.hasKeys(set)) {

                Iterator<String> it = set.keys();

                JSONObject extra = new JSONObject();

                while (it.hasNext()) {

                    String k = it.next();

                    // Keys that do not match a TransParam field value are gathered into one
                    // URL-encoded "u_extra" JSON string. Matching keys become "u_<key>" entries,
                    // e.g. "x y" is encoded as "x+y".
                    if (!CommonUtils.containsFieldValue(k, new TransParam())) {
                        extra.put(k, set.get(k).toString());
                        continue;
                    }

                    String v = set.get(k).toString();
                    messageCard.put("u_" + k, URLEncoder.encode(v, "utf-8"));

                }

                if (CommonUtils.hasKeys(extra)) {
                    messageCard.put("u_extra", URLEncoder.encode(extra.toString(), "utf-8"));
                }

                // "p" is removed only when set had keys.
                messageCard.remove("p");

            }


        return messageCard;
    }


}
