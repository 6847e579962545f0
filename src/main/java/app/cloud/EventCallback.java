package app.cloud;

/**
 * Outcome of one event upload, in the order PingBackUploader.uploadTrans takes it.
 */
public interface EventCallback {

    void onEvent(String ec, String em, String emUri, String ev, String rid, String sid);
}
