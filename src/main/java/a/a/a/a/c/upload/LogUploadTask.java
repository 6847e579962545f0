package a.a.a.a.c.upload;

import a.a.a.a.c.crypto.CipherUtil;
import app.cloud.UploadTask;
import app.fix.CommonUtils;
import app.fix.Config;
import app.fix.Logger;
import app.pingback.config.JsonHelper;
import app.prefs.SessionPrefs;

import android.os.AsyncTask;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;

/**
 * Posts the primary log file to the stored cloud conf's log URL ("u"."lu") off the main thread,
 * then tells the listener. With no file or no log URL nothing is sent and the result is false.
 * Failures go straight to logcat, because Logger would start another upload.
 */
public class LogUploadTask extends AsyncTask<Void, Void, Void> {

    public UploadCallback listener;

    public LogUploadTask(UploadCallback listener) {
        this.listener = listener;
    }

    @Override
    public Void doInBackground(Void... voids) {
        String path = Logger.getPrimaryPath();
        boolean success = false;
        try {
            String cloudConf = CipherUtil.decrypt(SessionPrefs.getInstance().getCloudConf(), Config.getDecryptKey());
            String logUrl = JsonHelper.getJsonValue(JsonHelper.getJsonValue(cloudConf, "u"), "lu");
            File file = new File(path);
            if (CommonUtils.isNotEmpty(logUrl) && file.isFile()) {
                byte[] bytes = new byte[(int) file.length()];
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                in.readFully(bytes);
                in.close();
                UploadTask.post(logUrl, URLEncoder.encode(new String(bytes, "UTF-8"), "UTF-8"));
                success = true;
            }
        } catch (Exception e) {
            android.util.Log.e("QiLinTransLog", "upload log error", e);
        }
        if (listener != null) {
            listener.onResult(path, success);
        }
        return null;
    }
}
