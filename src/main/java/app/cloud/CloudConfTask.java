/*
 * Fetches the cloud conf with a GET off the main thread, parses it into the given ServerConfig and
 * hands the raw text to the ConfCallback. Each attempt reports its outcome as one cloud-conf ping
 * back through PingBackUploader. That outcome is the parsed code, or 1801 network error, 1802
 * timeout or 1803 parse error. A failed or slow first attempt, made with a 10 s connect timeout,
 * leads to another with 20 s. openConnection gives every attempt the RequestConfig read timeout
 * and a Host header.
 */
package app.cloud;

import app.pingback.config.ConfigParser;
import app.pingback.config.ServerConfig;
import app.fix.CommonUtils;
import app.fix.Config;
import app.fix.Logger;
import app.fix.TransType;
import app.sdk.trans.PingBackUploader;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ConnectTimeoutException;

public class CloudConfTask extends AsyncTask<Void, Void, Void> {

    /**
     * Supplies the read timeout and the doInput flag to each connection.
     */
    public final RequestConfig config;
    public final String url;
    public final ServerConfig request;
    /**
     * May be null; the fetch still runs and only the hand-off is skipped.
     */
    public ConfCallback listener;

    public CloudConfTask(RequestConfig config,
                            String url,
                            ServerConfig request,
                            ConfCallback listener) {
        this.config = config;
        this.url = url;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public Void doInBackground(Void... voids) {
        // With an empty URL or no request there is no fetch, no ping back and no callback at all.
        if (CommonUtils.isNotEmpty(url)
                && request != null) {

            String confResult = fetchConf(url, request);
            if (listener != null) {
                // confResult is null when no attempt read a body.
                listener.onResult(confResult);
            }

        }

        return null;
    }

    /**
     * Downloads the cloud configuration, parses it into the request and reports the outcome.
     */
    public final String fetchConf(String url,
                                  ServerConfig request) {
        // Cleared only by a response below status 400 that arrived within the attempt's time
        // limit; every other outcome leaves it set and allows the retry.
        boolean tryAgain = true;
        int tryCount = 0;
        String result = null;
        HttpURLConnection cn = null;

        while (tryCount <= 1
                && tryAgain) {

            try {
                cn = this.openConnection(new URL(url),
                        "GET",
                        this.config.getContentType());

                // The first attempt connects with 10 s; the retry allows 20 s.
                if (tryCount == 0) {
                    cn.setConnectTimeout(10000);
                } else {
                    cn.setConnectTimeout(20000);
                }

                // Incremented after the connection is set up, so it reads 1 during the first
                // attempt and 2 during the retry, which the time-limit choice below relies on.
                tryCount++;

                long startTime = System.currentTimeMillis();
                cn.connect();

                InputStream inputStream = cn.getInputStream();

                // The measured time covers connect plus waiting for the response, not the reading
                // of the body.
                long endTime = System.currentTimeMillis();

                StringBuffer buffer = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String tempStr;
                while ((tempStr = reader.readLine()) != null) {
                    buffer.append(tempStr);
                    // Every line, the last included, ends with a newline.
                    buffer.append("\n");
                }
                reader.close();
                result = buffer.toString();

                inputStream.close();

                ConfigParser parser = new ConfigParser();

                int uploadCode;
                String uploadMsg;

                try {
                    parser.parseConfig(result, request);

                    uploadCode = request.getCode();
                    uploadMsg = request.getMessage();

                    // A code of -1 left in the parsed request is reported as a parse error, the
                    // same as a parse exception.
                    if (uploadCode == -1) {
                        uploadCode = 1803;
                        uploadMsg = "parse error";
                    }
                } catch (Exception e) {
                    uploadCode = 1803;
                    uploadMsg = "parse error";
                }

                // A status of 400 or more replaces whatever the parse reported with 1801 and
                // leaves tryAgain set.
                if (cn.getResponseCode() >= 400) {
                    uploadCode = 1801;
                    uploadMsg = "network error";
                } else {
                    long timeCost = endTime - startTime;
                    int timeWarning = 0;

                    // The limit matches the attempt's connect timeout. Example: a first attempt
                    // taking 12000 ms exceeds 10000, is reported as 1802 and is retried.
                    if (tryCount == 1) {
                        timeWarning = 10000;
                    } else {
                        timeWarning = 20000;
                    }

                    if (timeCost > timeWarning) {
                        Logger.logDebug("seed cloud conf " + url + " failed with timeout error, time = " + timeCost);

                        uploadCode = 1802;
                        uploadMsg = "timeout";
                    } else {
                        Logger.logDebug("seed cloud conf " + url + " success");

                        tryAgain = false;
                    }
                }

                // Sends one ping back per attempt, tagged with the request's id and the current
                // sid.
                PingBackUploader.getInstance().uploadTrans(TransType.TRANS_TYPE_CLOUD_CONF,
                        String.valueOf(uploadCode),
                        uploadMsg,
                        "",
                        "",
                        request.getRequestId(),
                        Config.getSid());
            } catch (SocketTimeoutException e) {
                // A read timeout counts as 1802 and allows the retry.
                PingBackUploader.getInstance().uploadTrans(TransType.TRANS_TYPE_CLOUD_CONF,
                        String.valueOf(1802),
                        "timeout",
                        "",
                        "",
                        request.getRequestId(),
                        Config.getSid());
            } catch (ConnectTimeoutException e) {
                // This is the Apache HTTP client's connect timeout, also reported as 1802.
                PingBackUploader.getInstance().uploadTrans(TransType.TRANS_TYPE_CLOUD_CONF,
                        String.valueOf(1802),
                        "timeout",
                        "",
                        "",
                        request.getRequestId(),
                        Config.getSid());
            } catch (Exception e) {
                // Any other failure, including one while building the URL or connection, is logged
                // and reported as 1801.
                Logger.logException("get cloud conf request error: ", e);

                PingBackUploader.getInstance().uploadTrans(TransType.TRANS_TYPE_CLOUD_CONF,
                        String.valueOf(1801),
                        "network error",
                        "",
                        "",
                        request.getRequestId(),
                        Config.getSid());
            } finally {
                // Each attempt's connection is closed whatever happened.
                if (cn != null) {
                    cn.disconnect();
                }
            }

            if (CommonUtils.isNotEmpty(result)) {
                Logger.logDebug("cloud conf " + result);
            }
        }

        // Returns the last body read, even one that was slow or came with an error status. If the
        // retry fails before reading, the first attempt's text is kept.
        return result;
    }

    public final HttpURLConnection openConnection(URL url,
                                                  String requestMethod,
                                                  String contentType) throws IOException {

        HttpURLConnection cn = null;
        Logger.logDebug("get url.getProtocol: " + url.getProtocol());

        // HTTPS connections get their own TLS context; if setting it up throws, cn stays null and
        // null is returned.
        if ("https".equals(url.getProtocol())) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // default trust managers and hostname verification
                sslContext.init(new KeyManager[0],
                        null,
                        new SecureRandom());
                HttpsURLConnection httpsCn = (HttpsURLConnection) url.openConnection();
                httpsCn.setSSLSocketFactory(sslContext.getSocketFactory());

                cn = httpsCn;
            } catch (Exception e) {
                Logger.logException("getConnect error: ", e);
            }
        } else {
            cn = (HttpURLConnection) url.openConnection();
        }

        if (null != cn) {
            cn.setRequestMethod(requestMethod);
            cn.setDoInput(this.config.getDoInput());
            // A GET sends no body.
            cn.setDoOutput(false);
            cn.setReadTimeout(this.config.getReadTimeout());

            RequestHeaders rh = new RequestHeaders();
            // Host is set explicitly from the URL's host name.
            rh.setHeader("Host", url.getHost());

            for (Map.Entry<String, String> headers : rh.getHeaders().entrySet()) {
                cn.setRequestProperty(headers.getKey(), headers.getValue());
            }
        }

        return cn;
    }

    public interface ConfCallback {

        void onResult(String result);
    }
}
