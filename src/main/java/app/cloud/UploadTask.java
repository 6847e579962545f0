/*
 * Adds the sid, a fresh request id, the timestamp, the realtime flag and any stored "edp" to the
 * UrlParamBuilder body, then posts it. The answer's "c" and "m", or the failure, become the code
 * and message passed to EventCallback. A successful active_app upload also records its request id
 * in SessionPrefs.
 */
package app.cloud;

import app.fix.CommonUtils;
import app.fix.Config;
import app.fix.Logger;
import app.pingback.config.JsonHelper;
import app.pingback.config.UrlParamBuilder;
import app.prefs.SessionPrefs;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONObject;

/**
 * Posts one event off the main thread and hands the outcome to the listener. Execute it with the
 * realtime flag, the upload URL, the event name, the params JSON and the extra JSON.
 */
public class UploadTask extends AsyncTask<String, Void, Void> {

    /**
     * May be null; the upload still happens.
     */
    public EventCallback listener;

    public UploadTask(EventCallback listener) {
        this.listener = listener;
    }

    @Override
    public Void doInBackground(String... params) {
        // Reads params[1] and params[2] outside the try, so a shorter argument array fails the
        // task without any callback.
        String url = params[1];
        String event = params[2];
        String sid = Config.getSid();
        long timestamp = CommonUtils.currentTimeMillis();
        // The rid is the MD5 of sid + timestamp + a random number from 0 to 9999, so two uploads
        // in the same millisecond differ only by that number.
        String requestId = CommonUtils.md5(sid + timestamp + new Random().nextInt(10000));
        String code;
        String message;

        try {
            // Malformed params or extra JSON throws here and ends up as 1801 network error.
            JSONObject body = UrlParamBuilder.buildParams(event, new JSONObject(params[3]), new JSONObject(params[4]));
            body.put("sid", sid);
            body.put("rid", requestId);
            body.put("ts", String.valueOf(timestamp));
            body.put("realtime", params[0]);
            // "edp" comes from the cloud conf and is added only when non-empty, as
            // CloudSwitchesTest checks.
            String uploadPenetrate = SessionPrefs.getInstance().getUploadPenetrate();
            if (CommonUtils.isNotEmpty(uploadPenetrate)) {
                body.put("edp", uploadPenetrate);
            }

            // The whole JSON text, URL-encoded, is the form body, with no field name in front.
            String answer = post(url, URLEncoder.encode(body.toString(), "UTF-8"));
            try {
                code = JsonHelper.getJsonValue(answer, "c");
                message = JsonHelper.getJsonValue(answer, "m");
            } catch (Exception e) {
                code = "";
                message = "";
            }
            // A missing or empty "c" in the answer counts as a parse error.
            if (!CommonUtils.isNotEmpty(code)) {
                code = "1803";
                message = "parse error";
            }
        } catch (SocketTimeoutException e) {
            // Must stay ahead of the general catch so read timeouts become 1802 and not 1801.
            code = "1802";
            message = "timeout";
        } catch (Exception e) {
            Logger.logException("upload trans " + event + " error: ", e);
            code = "1801";
            message = "network error";
        }

        Logger.logDebug("upload trans " + event + " to " + url + ", c = " + code);
        // Only an exact "0" code for active_app marks the activation.
        if ("active_app".equals(event) && "0".equals(code)) {
            SessionPrefs.getInstance().setActivateApp(requestId);
        }
        if (listener != null) {
            listener.onEvent(code, message, url, event, requestId, sid);
        }
        return null;
    }

    /**
     * POSTs the body and returns the answer; an answer of 400 or more throws.
     */
    public static String post(String url, String body) throws IOException {
        RequestConfig config = new RequestConfig();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoInput(config.getDoInput());
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            // Connect allows 10 s, and the read timeout is RequestConfig's 10000 ms.
            connection.setReadTimeout(config.getReadTimeout());
            connection.setRequestProperty("Content-Type", config.getContentType());

            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();

            StringBuilder answer = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators.
                answer.append(line);
            }
            reader.close();
            return answer.toString();
        } finally {
            // The connection is closed even when writing or reading throws.
            connection.disconnect();
        }
    }
}
