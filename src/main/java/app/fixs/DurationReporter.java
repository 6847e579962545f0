/*
 * Sends a periodic "duration" event for one foreground session on its own one-thread scheduler,
 * first 30 seconds after startReporting and then every intervalMillis. Each tick reports now minus
 * startTime plus baseTotalTime and keeps it in totalUseTime for the owner to read. Setting
 * stopRequested makes the next tick shut the scheduler down without sending.
 */
package app.fixs;

import app.fix.Logger;
import app.sdk.trans.TransManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 记录app前台总时长
 *
 * Drives the periodic "duration" event, counting app foreground time from a start timestamp
 * plus a carried-over total.
 */
public class DurationReporter{

    public int intervalMillis;

    public ScheduledExecutorService scheduler;

    public  long totalUseTime=0;

    public long startTime;

    public long baseTotalTime=0;

    public volatile boolean stopRequested = false;

    public DurationReporter(int intervalMillis,long startTime,long baseTotalTime) {
        scheduler = Executors.newScheduledThreadPool(1);
        this.startTime=startTime;
        this.intervalMillis = intervalMillis;
        this.baseTotalTime=baseTotalTime;
    }

    public void startReporting() {
        // intervalMillis must be positive, since scheduleAtFixedRate rejects a zero or negative
        // period.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (stopRequested) {
                    scheduler.shutdown();
                } else {
                    try {
                        totalUseTime=System.currentTimeMillis()-startTime+baseTotalTime;
                        // 周期性执行的操作
                        JSONObject messageObject = new JSONObject();
                        // Carries the configured period, not measured time.
                        messageObject.put("interval_time",String.valueOf(intervalMillis));
                        messageObject.put("total_time",String.valueOf(totalUseTime));
                        TransManager.getInstance().track("duration",messageObject, false);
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

    public void setTotalUseTime(long totalUseTime){
        this.totalUseTime=totalUseTime;
    }

    public void setStopRequested(boolean stopRequested){
        this.stopRequested=stopRequested;
    }
}
