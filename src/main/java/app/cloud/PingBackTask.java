/*
 * Sends a ping-back POST on a background thread, but only when neither switch is 0. One switch is
 * the "ps" value in the encrypted cloud config kept in SessionPrefs, the other is Config's own.
 * doInBackground checks the params and both switches, then calls sendPingBack. sendPingBack opens
 * the connection through openConnection, writes the body and reads the response code. It reports
 * the outcome through notifyListener to the Callback, which gets the URL and a map of status,
 * count and duration.
 */
package app.cloud;

import android.os.AsyncTask;
import android.os.Build;

import app.fix.CommonUtils;
import app.fix.Config;
import app.fix.Logger;
import a.a.a.a.c.crypto.CipherUtil;
import app.prefs.SessionPrefs;

import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class PingBackTask extends AsyncTask<String, Void, Void> {

    /**
     * Receives the result map from notifyListener; when it is null, results are silently dropped.
     */
    public Callback listener;
    /**
     * Supplies the content type passed to openConnection and the doInput flag set on each
     * connection.
     */
    public final RequestConfig config;



    public PingBackTask(Callback listener, RequestConfig config) {
        this.config = config;
        this.listener = listener;

    }

    /**
     * get ping back switch from cloud conf {"ps":1}
     *             0 means not send ping
     *             any other value means to send ping back
     * @return the switch value, or -1 when it is missing or unreadable
     */
    public static int getPingBackSwitch(){

        try {

            String cloudConf = SessionPrefs.getInstance().getCloudConf();
            if (!CommonUtils.isNotEmpty(cloudConf)) {
                return -1;  //-1 represent ping back send default
            }

            // The stored conf is encrypted, so it is decrypted with Config's key before parsing; a
            // decryption or parse failure, or a non-integer "ps", ends in the catch and yields -1.
            cloudConf = CipherUtil.decrypt(cloudConf, Config.getDecryptKey());
            JSONObject object = new JSONObject(cloudConf);

            if (!object.has("ps")) {
                return -1;  // represent ping back send default
            }

            //0 means not send ping back
            return object.getInt("ps");

        }catch (Exception e){
            Logger.logError("get ping back switch error");
        }

        //-1 represent ping back send default
        return -1;
    }


    @Override
    public Void doInBackground(String... params) {


        // first param is ping back url, second is content
        if (!CommonUtils.isNotEmpty(params[0]) || params.length < 2) {
            return null;
        }

        // Only the first two params are read; any further ones are ignored.
        final String urlString =  params[0];
        final String content = params[1];

        // Either switch at 0 blocks sending; -1 (missing) or any other value lets it through, so
        // sending is the default.
        boolean sendable = true;
        if (getPingBackSwitch() == 0) {
            sendable = false;
        }
        // Config's copy of the switch, taken at init, also blocks sending at 0.
        if (Config.getPingBackSwitch() == 0) {
            sendable = false;
        }

        if (!CommonUtils.isNotEmpty(urlString) || !sendable) {
            return null;
        }

        sendPingBack(urlString, content);

        return null;
    }


    /**
     * Once the connection is open, makes one POST of content (empty body when null) and reports
     * status 0 for any response but 404/500, 2 for 404/500 or an unexpected exception, and 1 for
     * connect or socket exceptions; exceptions raised before the connection opens are only logged.
     */
    public final void sendPingBack(final String requestString, final String content) {

        HttpURLConnection connection = null;

        int requestDuration = 0;

        int reqCnt = 0;
        while (reqCnt <= 0) {

            try {

                long requestStart = new Date().getTime();

                URL url = new URL(requestString);

                byte[] bytes = new byte[0];

                if (content != null) {
                    bytes = content.getBytes("UTF-8");
                }

                connection = openConnection(url, "POST", config.getContentType());

                // reqCnt is 0 on every pass that reaches this line, since it is incremented just
                // below, so the connect timeout is 10 s.
                connection.setConnectTimeout(reqCnt == 0 ? 10000 : 20000);

                // From here on reqCnt is 1, so later failures are reported to the listener and the
                // loop condition fails after this pass.
                reqCnt ++;

                OutputStream out = connection.getOutputStream();

                out.write(bytes);
                out.flush();
                out.close();

                // The duration covers connecting and writing the body, not the wait for the
                // response code.
                requestDuration = (int)(new Date().getTime() - requestStart);

                int responseCode = connection.getResponseCode();

                // requestCount becomes -1 whenever the duration is positive, e.g. 150 ms gives -1;
                // only a 0 ms duration passes through as 0.
                int requestCount = requestDuration;

                if (requestDuration > 0) {
                    requestCount = -1;
                }

                if (responseCode == HttpURLConnection.HTTP_NOT_FOUND
                || responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {

                    // For 404 or 500 the status is 2; continue re-tests the loop, which fails
                    // because reqCnt is 1, so no second request is made.
                    if (reqCnt > 0) {
                        notifyListener(requestString, content, 2, -1,
                                requestDuration);
                    }

                    continue;
                } else {
                    Logger.logDebug("send ping back success");
                    notifyListener(requestString, content,0, requestCount,
                            requestDuration);
                }

                break;



            } catch (ConnectException e) {

                // Connect and socket failures report status 1 and do not break, so they repeat
                // only if they happened before reqCnt was incremented.
                if (reqCnt > 0) {
                    notifyListener(requestString, content,1, -1,
                            requestDuration);
                }

                Logger.logException("async get request ConnectException error: ", e);

            } catch (SocketException e) {

                if (reqCnt > 0) {
                    notifyListener(requestString, content,1, -1,
                            requestDuration);
                }

                Logger.logException("async get request SocketException error: ", e);

            } catch (Exception e) {

                if (reqCnt > 0) {
                    notifyListener(requestString, content, 2, -1,
                            requestDuration);
                }

                Logger.logException("async get request Exception error: ", e);

                break;
            } finally {
                // Runs after every pass, so the connection is released on success, error responses
                // and exceptions alike.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

    }

    @SneakyThrows
    public final HttpURLConnection openConnection(URL url, String method, String contentType) {

        HttpURLConnection connection = null;

        Logger.logDebug("get async url.getProtocol: " + url.getProtocol());

        if ("https".equals(url.getProtocol())) {
            try {

                // The empty key manager array means no client certificate is offered.
                SSLContext sc = SSLContext.getInstance("TLS");
                // null trust managers: the platform's default certificate validation applies
                sc.init(new KeyManager[0], null, new SecureRandom());

                connection = (HttpsURLConnection) url.openConnection();

                ((HttpsURLConnection)connection).setSSLSocketFactory(sc.getSocketFactory());

            } catch (Exception e) {



                Logger.logException("getConnect error: ", e);
            }
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }

        if (connection != null) {

            connection.setRequestMethod(method);
            connection.setDoInput(config.getDoInput());

            // Output must be enabled, or getOutputStream in sendPingBack fails.
            connection.setDoOutput(true);

            RequestHeaders requestHeaders = new RequestHeaders();

            requestHeaders.setHeader("Host", url.getHost());
            // The device model string is sent as the User-Agent.
            requestHeaders.setHeader("User-Agent", Build.MODEL);


            for (Map.Entry<String, String> kv : requestHeaders.getHeaders().entrySet()) {
                connection.setRequestProperty(kv.getKey(), kv.getValue());
            }
        }

        return connection;
    }







    /**
     * Packs the five values as strings under fixed keys and passes them with the URL to the
     * listener; errCode is 0, 1 or 2 as chosen in sendPingBack.
     */
    public final void notifyListener(final String url, final String content, final int errCode,
                                final int requestCount, final int requestDuration) {

        if (listener == null) {
            return;
        }

        Map<String, String> pingInfo = new HashMap<String, String>();
        pingInfo.put("pingBackUrl", url);
        pingInfo.put("pingBackContent", content);
        pingInfo.put("pingBackStatus", String.valueOf(errCode));
        pingInfo.put("requestCount", String.valueOf(requestCount));
        pingInfo.put("requestDuration", String.valueOf(requestDuration));


        this.listener.onResponse(url, pingInfo);
    }

}
