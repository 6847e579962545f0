/*
 * Writes SDK messages to Android logcat and, when enabled, appends them with a timestamp and level
 * letter to a primary and a secondary log file. The level methods filter by logLevel and then call
 * writeLog, which opens or creates each file through openLogFile and writes through the
 * synchronized appendLine. Once the primary file grows past a size limit taken from the default,
 * the cloud configuration or Config, writeLog starts a background LogUploadTask. That task's
 * success callback records a new file name in SessionPrefs and deletes the uploaded file.
 */
package app.fix;

import a.a.a.a.c.crypto.CipherUtil;
import a.a.a.a.c.upload.LogUploadTask;
import a.a.a.a.c.upload.UploadCallback;
import app.prefs.SessionPrefs;

import android.os.AsyncTask;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Logger {
    /**
     * 0 silences everything; 1 lets debug, warn and error through, 2 drops debug, 3 keeps only
     * error, and 4 or more silences everything again.
     */
    public static int logLevel = 0;
    public static boolean secondaryEnabled = false;
    public static String secondaryPath = null;
    public static String primaryPath = null;
    public static boolean fileLogEnabled = false;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setSecondaryEnabled(boolean secondaryEnabled) {
        Logger.secondaryEnabled = secondaryEnabled;
    }

    public static void setSecondaryPath(String secondaryPath) {
        Logger.secondaryPath = secondaryPath;
    }

    public static void setPrimaryPath(String primaryPath) {
        Logger.primaryPath = primaryPath;
    }

    public static String getPrimaryPath() {
        return primaryPath;
    }

    public static void setFileLogEnabled(boolean fileLogEnabled) {
        Logger.fileLogEnabled = fileLogEnabled;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void logDebug(String message) {
        // Passes only when logLevel is exactly 1.
        if (message != null && getLogLevel() < 2 && getLogLevel() > 0) {
            android.util.Log.d("QiLinTransLog", message);
            writeLog(message, "D");
        }
    }

    public static void logWarn(String message) {
        // Passes when logLevel is 1 or 2.
        if (message != null && getLogLevel() < 3 && getLogLevel() > 0) {
            android.util.Log.w("QiLinTransLog", message);
            writeLog(message, "W");
        }
    }

    public static void logError(String message) {
        if (message != null && getLogLevel() < 4 && getLogLevel() > 0) {
            android.util.Log.e("QiLinTransLog", message);
            writeLog(message, "E");
        }
    }

    public static void logException(String message, Throwable throwable) {
        // Uses the error range 1 to 3; the file gets the message and the throwable's toString, but
        // no stack trace.
        if (message != null && throwable != null && getLogLevel() < 4 && getLogLevel() > 0) {
            android.util.Log.e("QiLinTransLog", message, throwable);
            writeLog(message, "E");
            writeLog(throwable.toString(), "E");
        }
    }

    public static void writeLog(String content, String level) {
        File primaryLogFile;
        // Default limit in KB, overridden first by the cloud "mls" value and then by
        // Config.getMaxFileSizeKb(), each only when positive. For example, mls 1024 with a Config
        // size of 512 gives 512 KB, so upload starts once the file passes 524288 bytes.
        int maxSizeKb = 3072;
        if (fileLogEnabled && CommonUtils.isNotEmpty(primaryPath) && Config.isWriteEnabled()) {
            primaryLogFile = openLogFile(primaryPath);
            int configMaxSize = getMaxLogSize();
            if (configMaxSize > 0) {
                maxSizeKb = configMaxSize;
            }

            int configFileSize = Config.getMaxFileSizeKb();
            if (configFileSize > 0) {
                maxSizeKb = configFileSize;
            }

            // The current message is still appended below into the same file, right after the
            // upload task is started.
            if (primaryLogFile != null && primaryLogFile.length() > maxSizeKb * 1024) {
                LogUploadTask uploadTask = new LogUploadTask(new UploadCallback() {
                    @Override
                    public void onResult(String content, boolean success) {
                        try {
                            if (success) {
                                Date currentTime = new Date();
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                                String dateStr = dateFormat.format(currentTime);
                                // Only the name is stored in SessionPrefs; primaryPath is not
                                // changed here.
                                String newFilePath = "qllog" + dateStr + ".log";

                                SessionPrefs.getInstance().setLogFileName(newFilePath);

                                // content here is the callback's argument, used as the path of the
                                // uploaded file, not the log message.
                                File oldFile = new File(content);
                                oldFile.delete();
                            }
                        } catch (Exception ignored) {
                            // 忽略异常
                        }
                    }
                });
                uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            appendLine(primaryLogFile, content, level);
        }

        // The secondary file has no size check or upload. Both files need Config.isWriteEnabled().
        if (secondaryEnabled && CommonUtils.isNotEmpty(secondaryPath) && Config.isWriteEnabled()) {
            File secondaryLogFile = openLogFile(secondaryPath);
            appendLine(secondaryLogFile, content, level);
        }
    }

    /**
     * Returns the file, creating it and its parent directory when missing, or null when creation
     * fails or throws; a null result makes appendLine skip the write.
     */
    public static File openLogFile(String filePath) {
        File logFile = new File(filePath);
        ensureLogDir(logFile.getParent());

        try {
            if (!logFile.exists() && !logFile.createNewFile()) {
                return null;
            }
        } catch (Exception e) {
            android.util.Log.e("QiLinTransLog", "create log file error", e);
            return null;
        }

        return logFile;
    }

    public static void ensureLogDir(String parentDir) {
        try {
            File dir = new File(parentDir);
            // Failure to create the directory is only logged; openLogFile then finds out when it
            // tries to create the file.
            if (!dir.exists()) {
                boolean created = dir.mkdirs();
                if (created) {
                    android.util.Log.d("QiLinTransLog", "create log path success");
                } else {
                    android.util.Log.d("QiLinTransLog", "create log path failed");
                }
            }
        } catch (Exception e) {
            android.util.Log.e("QiLinTransLog", "create path error", e);
            return;
        }
    }

    /**
     * Reads the size limit from the "mls" key of the decrypted cloud configuration; returns -1
     * when no configuration is stored, the key is absent, or decrypting or parsing throws.
     */
    public static int getMaxLogSize() {
        try {
            SessionPrefs prefs = SessionPrefs.getInstance();
            String confStr = prefs.getCloudConf();
            if (!CommonUtils.isNotEmpty(confStr)) {
                return -1;
            } else {
                String decryptedConf = CipherUtil.decrypt(confStr, Config.getDecryptKey());
                JSONObject json = new JSONObject(decryptedConf);
                if (json.has("mls")) {
                    return json.getInt("mls");
                } else {
                    return -1;
                }
            }
        } catch (Exception e) {
            android.util.Log.e("QiLinTransLog", "get upload domain error");
            return -1;
        }
    }

    /**
     * Synchronized on the Logger class so concurrent writers do not interleave lines. Each call
     * opens the file in append mode, writes one line such as "<timestamp> W message", closes it,
     * and swallows any I/O error.
     */
    public static synchronized void appendLine(File file, String message, String level) {
        if (file == null) {
            return;
        }

        BufferedWriter writer = null;
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            Date now = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            String content = dateFormat.format(now) + " " + level + " " + message;

            FileWriter fileWriter = new FileWriter(file, true);
            writer = new BufferedWriter(fileWriter);

            writer.write(content);
            writer.newLine();
        } catch (Exception ignored) {
            // 忽略异常
        } finally {
            try {
                if (writer != null) {
                    // Also closes fileWriter.
                    writer.close();
                }
            } catch (Exception ignored) {
                // 忽略异常
            }
        }
    }

}
