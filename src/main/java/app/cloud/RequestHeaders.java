package app.cloud;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request headers in the order they were set; setting a name again replaces its value.
 */
public class RequestHeaders {

    public final Map<String, String> headers = new LinkedHashMap<String, String>();

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
