package app.fixs;

import app.fix.Logger;
import app.sdk.trans.TransManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 记录app前台总时长
 */
public class DurationReporter{

    /**
     * Drives the periodic "duration" event, counting app foreground time from a start timestamp
     * plus a carried-over total.
     */
    public int intervalMillis;

    public ScheduledExecutorService scheduler;

    public  long totalUseTime=0;

    public long startTime;

    public long baseTotalTime=0;

    /**
     * Volatile because it is set from the caller's thread and read on the scheduler thread.
     */
    public volatile boolean status = false;

    public DurationReporter(int intervalMillis,long startTime,long baseTotalTime) {
        // A single thread, so ticks never overlap.
        scheduler = Executors.newScheduledThreadPool(1);
        this.startTime=startTime;
        this.intervalMillis = intervalMillis;
        this.baseTotalTime=baseTotalTime;
    }

    public static boolean isStopRequested(DurationReporter reporter) {
        return reporter.status;
    }

    public static ScheduledExecutorService getScheduler(DurationReporter reporter) {
        return reporter.scheduler;
    }

    public static long assignTotalUseTime(DurationReporter reporter, long totalUseTime) {
        reporter.totalUseTime = totalUseTime;
        return totalUseTime;
    }

    public static long getStartTime(DurationReporter reporter) {
        return reporter.startTime;
    }

    public static long getBaseTotalTime(DurationReporter reporter) {
        return reporter.baseTotalTime;
    }

    public static int getIntervalMillis(DurationReporter reporter) {
        return reporter.intervalMillis;
    }

    public static long getTotalUseTime(DurationReporter reporter) {
        return reporter.totalUseTime;
    }


    public void startReporting() {
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (isStopRequested(DurationReporter.this)) {
                    // Checked at each tick. The stop tick sends no report and shuts the executor
                    // down.
                    getScheduler(DurationReporter.this).shutdown();
                } else {
                    try {
                        // Elapsed time since start plus the carried-over base total.
                        assignTotalUseTime(DurationReporter.this,System.currentTimeMillis()-getStartTime(DurationReporter.this)+getBaseTotalTime(DurationReporter.this));
                        // 周期性执行的操作
                        JSONObject messegeObject = new JSONObject();
                        // Sends the configured period, not the measured gap between ticks.
                        messegeObject.put("interval_time",String.valueOf(getIntervalMillis(DurationReporter.this)));
                        messegeObject.put("total_time",String.valueOf(getTotalUseTime(DurationReporter.this)));
                        TransManager.getInstance().track("duration",messegeObject, false);
                    }catch (Exception e){
                        Logger.logError("count use app time with json parsing error");
                    }

                }
            }
        }, 30000,intervalMillis,TimeUnit.MILLISECONDS);
    }

    public long getTotalTime(){
        return this.totalUseTime;
    }

    public void setTotalUseTime(long temp){
        this.totalUseTime=temp;
    }

    public void setStopRequested(boolean flag){
        this.status=flag;
    }
}
