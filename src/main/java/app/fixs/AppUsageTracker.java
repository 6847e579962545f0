/*
 * Detects when the app goes to foreground or background by counting started activities in
 * lifecycle callbacks, ignoring stops and starts caused by configuration changes. Entering
 * foreground may send a hot-start event and always starts a new DurationReporter for periodic
 * duration events. Entering background stops that reporter, may send a duration event covering
 * time since its last tick, and may start a log upload. Interval settings come from the encrypted
 * cloud config, and positive Config values override them. The static fields are shared across
 * instances and keep their values between sessions.
 */
package app.fixs;

import a.a.a.a.c.crypto.CipherUtil;
import a.a.a.a.c.upload.LogUploadTask;
import a.a.a.a.c.upload.UploadCallback;
import app.fix.CommonUtils;
import app.fix.Config;
import app.fix.Logger;
import app.prefs.SessionPrefs;
import app.sdk.trans.TransManager;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class AppUsageTracker implements Application.ActivityLifecycleCallbacks{

    /**
     * Started activities not yet stopped; reaching zero switches to background, starting from zero
     * switches to foreground.
     */
    public int startedActivityCount = 0;
    /**
     * Drops to -1 while an activity is stopped for a configuration change; the next start brings
     * it back to 0 instead of counting a new activity.
     */
    public int configChangeCount = 0;

    /**
     * Foreground milliseconds over all sessions of this process, passed to each new reporter as
     * its base.
     */
    public static long totalForegroundTime = 0;
    public static long intervalTime = 0;

    public long startTime = 0;

    /**
     * Foreground milliseconds not yet covered by a background duration event; cleared only when
     * that event is sent.
     */
    public long pendingUseTime = 0;
    /**
     * Static, so setUploadEnabled on any instance affects all of them.
     */
    public static boolean uploadEnabled = false;

    /**
     * 进入后台
     */
    public static boolean inBackground = false;

    public static long lastUploadTime = 0;

    /**
     * Adds up each session's foreground length until a successful upload clears it.
     */
    public long pendingBackgroundTime = 0;

    public DurationReporter reporter = null;

    /**
     * Decrypts the stored cloud config on each call and converts "hbi" from seconds to
     * milliseconds (60 becomes 60000); -1 when the config is empty, the key is absent, or anything
     * throws.
     */
    public static int getHeartbeatInterval() {
        int interval = -1;
        try {
            String cloudConf = SessionPrefs.getInstance().getCloudConf();
            if (CommonUtils.isNotEmpty(cloudConf)) {
                cloudConf = CipherUtil.decrypt(cloudConf, Config.getDecryptKey());
                JSONObject confJson = new JSONObject(cloudConf);
                //云控中过去的时间都是s
                if (confJson.has("hbi")) {
                    interval = confJson.getInt("hbi");
                } else {
                    return -1;
                }
                // 转换为毫秒
                return interval * 1000;
            }
        } catch (Exception e) {
            Logger.logError("get shared preference url error" );
        }
        return interval;
    }

    public static int getMinBackgroundInterval() {
        int interval = -1;
        try {
            String cloudConf = SessionPrefs.getInstance().getCloudConf();
            if (CommonUtils.isNotEmpty(cloudConf)) {
                cloudConf = CipherUtil.decrypt(cloudConf, Config.getDecryptKey());
                JSONObject confJson = new JSONObject(cloudConf);
                //云控中过去的时间都是s
                if (confJson.has("mbi")) {
                    interval = confJson.getInt("mbi");
                } else {
                    return -1;
                }
                // 转换为毫秒
                return interval * 1000;
            }
        } catch (Exception e) {
            Logger.logError("get shared preference url error" );
        }
        return interval;
    }


    /**
     * Unlike the two methods above, returns "uli" in seconds; onEnterBackground multiplies by 1000
     * itself.
     */
    public static int getMinUploadInterval() {
        try {
            String cloudConf = SessionPrefs.getInstance().getCloudConf();
            if (CommonUtils.isNotEmpty(cloudConf)) {
                cloudConf = CipherUtil.decrypt(cloudConf, Config.getDecryptKey());
                JSONObject confJson = new JSONObject(cloudConf);
                //云控中过去的时间都是s
                if (confJson.has("uli")) {
                    return confJson.getInt("uli");
                } else {
                    return -1;
                }
            }
        } catch (Exception e) {
            Logger.logError("get shared preference min interval error" );
        }
        return -1;
    }

    public static boolean isInBackground() { return inBackground; }

    public static void setLastUploadTime(long time) {
        lastUploadTime = time;
    }

    public void setUploadEnabled(boolean enable) {
        uploadEnabled = enable;
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {

    }


    public void onActivityStarted(Activity activity) {
        // Checked before the increment: a start at count zero switches to foreground, then the
        // count becomes 1.
        if (0 >= startedActivityCount) {
            onEnterForeground();
        }

        // A rotation leaves startedActivityCount unchanged: the stop sets configChangeCount to -1
        // and the new instance's start returns it to 0.
        if (0 > configChangeCount) {
            ++configChangeCount;
        } else {
            ++startedActivityCount;
        }
    }


    public void onActivityResumed(Activity activity) {

    }


    public void onActivityPaused(Activity activity) {

    }


    public void onActivityStopped(Activity activity) {
        if (activity.isChangingConfigurations()) {
            --configChangeCount;
        } else {
            --startedActivityCount;
            if (0 >= startedActivityCount) {
                onEnterBackground();
            }
        }
    }


    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }


    public void onActivityDestroyed(Activity activity) {

    }


    public final void onEnterForeground() {
        long curTime = System.currentTimeMillis();
        Logger.logDebug("app enter Foreground isEnterBackground = " + inBackground + ", uploadLastTime = " + lastUploadTime + ", curTime = " + curTime);
        // Sent only when coming back from background and at most once per 30 seconds; the first
        // foreground entry has inBackground false and sends nothing.
        if (true == inBackground && ((curTime - lastUploadTime >= 30 *1000) || (0 == lastUploadTime))) {
            try {
                JSONObject messageObject = new JSONObject();
                messageObject.put("cold_start", "0");
                TransManager.getInstance().track("start_app", messageObject, false);
                lastUploadTime = curTime;
            } catch (Exception e) {
                Logger.logError("report hot start error with parse json object");
            }
        }

        // Precedence: 180000 ms default, then cloud "hbi", then Config.getHeartbeatInterval() in
        // seconds, which wins when positive.
        int interval = 180000;
        if (getHeartbeatInterval() > 0) {
            interval = getHeartbeatInterval();
        }

        if (Config.getHeartbeatInterval() > 0) {
            interval = Config.getHeartbeatInterval() * 1000;
        }

        // Each session gets a new reporter based on totalForegroundTime, so its total_time keeps
        // growing across sessions.
        startTime = System.currentTimeMillis();
        reporter=new DurationReporter(interval,startTime,totalForegroundTime);
        reporter.startReporting();

        inBackground = false;
        Logger.logDebug("App enter foreground");
    }

    public final void onEnterBackground() {

        inBackground = true;

        if (pendingUseTime == 0) {
            pendingUseTime = System.currentTimeMillis() - startTime;
        } else {
            pendingUseTime = pendingUseTime + (System.currentTimeMillis() - startTime);
        }

        totalForegroundTime = totalForegroundTime + (System.currentTimeMillis() - startTime);

        if (reporter != null) {
            reporter.setStopRequested(true);
        }

        Logger.logDebug("App enter background");
        try {
            JSONObject messageObject = new JSONObject();
            // getTotalTime is the total at the reporter's last tick, so this is time since that
            // tick: ticks at 30000 and 210000 ms and a stop at 250000 ms give 40000. Before any
            // tick it is 0 and the whole total is used.
            if (reporter != null) {
                intervalTime = totalForegroundTime - reporter.getTotalTime();
            } else {
                intervalTime = totalForegroundTime;
            }
            messageObject.put("interval_time", String.valueOf(intervalTime));
            messageObject.put("total_time", String.valueOf(totalForegroundTime));

            if (reporter != null) {
                reporter.setTotalUseTime(0);
            }

            // Precedence: 30000 ms default, then cloud "mbi", then
            // Config.getMinBackgroundInterval() in seconds.
            long duration = 30000;
            if (getMinBackgroundInterval() > 0) {
                duration = getMinBackgroundInterval();
            }
            if (Config.getMinBackgroundInterval() > 0) {
                duration = Config.getMinBackgroundInterval() * 1000;
            }
            // Short sessions accumulate until their sum reaches the threshold: two 20-second
            // sessions against 30000 ms send on the second.
            if (pendingUseTime >= duration) {
                TransManager.getInstance().track("duration", messageObject, false);
                pendingUseTime = 0;
            }

            if(0 == pendingBackgroundTime) {
                pendingBackgroundTime = System.currentTimeMillis() - startTime;
            } else {
                pendingBackgroundTime = pendingBackgroundTime + (System.currentTimeMillis() - startTime);
            }

            // Seconds. Precedence: 60 default, then cloud "uli", then Config.getUploadInterval().
            int uploadTimeout = 60;
            if (getMinUploadInterval() > 0) {
                uploadTimeout = getMinUploadInterval();
            }
            if (Config.getUploadInterval() > 0) {
                uploadTimeout = Config.getUploadInterval();
            }

            // Needs uploads enabled and accumulated session time of at least uploadTimeout
            // seconds, 60000 ms by default.
            if (true == uploadEnabled && pendingBackgroundTime >= uploadTimeout * 1000) {
                LogUploadTask uploadLog= new LogUploadTask(new UploadCallback() {
                    @Override
                    public void onResult(String path, boolean success) {
                        // A failed upload leaves pendingBackgroundTime as is, so the next
                        // background entry tries again; success clears it, stores a new
                        // timestamped log name and deletes the uploaded file.
                        if (success) {
                            try {
                                pendingBackgroundTime = 0;

                                Date nowTime = new Date();
                                SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
                                String newFileName = "qllog" + sdFormatter.format(nowTime) + ".log";
                                SessionPrefs.getInstance().setLogFileName(newFileName);

                                File file = new File(path);
                                file.delete();
                            } catch (Exception e) {

                            }
                        }
                    }
                });
                // THREAD_POOL_EXECUTOR runs the upload in parallel rather than queuing on the
                // default serial executor.
                uploadLog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            Logger.logError("count use app time with json parsing error");
        }
    }
}
