package app.cloud;

import java.util.Map;

/**
 * Outcome of one ping back: the URL and the ping's details (PingBackTask.notifyListener).
 */
public interface Callback {

    void onResponse(String response, Map<String, String> headers);
}
