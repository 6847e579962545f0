/*
 * Fires a one-way request carrying JSON parameters to a given URL on a background PingBackTask,
 * ignoring the response.
 */
package app.sdk.upload;

import app.cloud.Callback;
import app.cloud.PingBackTask;
import app.cloud.RequestConfig;
import app.fix.CommonUtils;

import android.os.AsyncTask;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class RemoteSender {
    public static volatile RemoteSender instance = null;

    public static RemoteSender getInstance() {
        if (instance == null) {
            synchronized (RemoteSender.class) {
                if (instance == null) {
                    instance = new RemoteSender();
                }
            }
        }

        return instance;
    }

    public synchronized void send(String url, JSONObject params) {
        // An empty URL sends nothing and gives no error.
        if (CommonUtils.isNotEmpty(url)) {
            PingBackTask pingBackTask = new PingBackTask(new Callback() {
                @Override
                public void onResponse(String response, Map<String, String> headers) {

                }
            }, new RequestConfig());

            try {
                // The JSON text is URL-encoded as UTF-8 before being passed as the second task
                // argument; an encoding error or a null params is swallowed, and nothing is sent.
                pingBackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, URLEncoder.encode(params.toString(), "UTF-8"));
            } catch (Exception ignored) {

            }
        }
    }
}
