package a.a.a.a.c.upload;

/**
 * Outcome of one log upload: the log file's path and whether the server took it.
 */
public interface UploadCallback {

    void onResult(String path, boolean success);
}
