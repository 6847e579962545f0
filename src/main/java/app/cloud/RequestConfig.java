package app.cloud;

/**
 * Connection settings shared by the control, upload and ping back requests.
 */
public class RequestConfig {

    public String contentType = "application/x-www-form-urlencoded";
    public boolean doInput = true;
    public int readTimeout = 10000;

    public String getContentType() {
        return contentType;
    }

    public boolean getDoInput() {
        return doInput;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
