/*
 * Checks the SDK's file logging through the public calls. setDebug writes only lines of its level
 * to the given file, and writes nothing without the storage permission. The cloud conf's "d"
 * switches logging to external storage, with uploads to "u"."lu" when the log grows past "mls" or
 * when the app goes to the background after "uli".
 */
package com.iqiyi.qilin.trans;

import app.fix.Logger;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DebugLogTest extends SdkTestBase {

    /**
     * Date, time and three-digit milliseconds joined by a colon, then a space; each line continues
     * with its level letter.
     */
    private static final String LINE = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d:\\d{3} ";

    @Test
    public void setDebugWritesTheLinesOfItsLevelToTheGivenFile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        initWithConf("{\"c\":0,\"m\":\"ok\"}");
        File debug = new File(app.getFilesDir(), "debug.log");
        QiLinTrans.setDebug(TransParam.LogLevel.LOG_DEBUG, true, debug.getPath());
        QiLinTrans.uploadTrans("logged");
        pingBack("ev", "logged");
        // UploadTask logs "upload trans <event> to ..." at debug level, which is the line expected
        // here.
        assertTrue(lines(debug).stream().anyMatch(l -> l.matches(LINE + "D upload trans logged .*")));

        File errors = new File(app.getFilesDir(), "errors.log");
        QiLinTrans.setDebug(TransParam.LogLevel.LOG_ERROR, true, errors.getPath());
        QiLinTrans.uploadTrans("1abc");
        QiLinTrans.uploadTrans("quiet");
        pingBack("ev", "quiet");
        List<String> errorLines = lines(errors);
        assertFalse(errorLines.isEmpty());
        // After switching the file to LOG_ERROR, every line written there is an error line.
        assertTrue(errorLines.stream().allMatch(l -> l.matches(LINE + "E .*")));

        QiLinTrans.setDebug(TransParam.LogLevel.LOG_NONE, true, debug.getPath());
        QiLinTrans.uploadTrans("1abc");
        // At LOG_NONE the error file does not grow.
        assertEquals(errorLines.size(), lines(errors).size());
    }

    @Test
    public void withoutWritePermissionNothingIsWritten() throws Exception {
        initWithConf("{\"c\":0,\"m\":\"ok\"}");
        File debug = new File(app.getFilesDir(), "debug.log");
        QiLinTrans.setDebug(TransParam.LogLevel.LOG_DEBUG, true, debug.getPath());
        QiLinTrans.uploadTrans("1abc");
        // Without the permission the file is never even created.
        assertFalse(debug.exists());
    }

    @Test
    public void theCloudsDebugSwitchLogsToExternalStorageAndUploadsAnOversizedLog() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        initWithConf("{\"c\":0,\"m\":\"ok\",\"d\":1,\"mls\":1,\"u\":{\"lu\":\"" + server.url("/log") + "\"}}");
        StandInServer.Request log = null;
        // Uploads filler events until the log is sent or 20 tries pass, giving each try 300 ms.
        for (int i = 0; i < 20 && log == null; i++) {
            QiLinTrans.uploadTrans("filler" + i);
            log = server.await(r -> "/log".equals(r.path), 300);
        }
        assertNotNull(log);
        // With "mls" at 1 the sent log is over 1024 bytes, and its first line has the logger's
        // format.
        assertTrue(log.body.length() > 1024);
        assertTrue(log.body.split("\n")[0].matches(LINE + "[DWE] .*"));
        File primary = new File(Logger.getPrimaryPath());
        // Polls for up to 250 × 20 ms = 5 s for the primary file to shrink to 1024 bytes or less
        // after the upload.
        for (int i = 0; i < 250 && primary.length() > 1024; i++) {
            Thread.sleep(20);
        }
        assertTrue(primary.length() <= 1024);
        String folder = Environment.getExternalStorageDirectory().getPath() + "/QiLinTrans/";
        // The primary log is named qllog plus 14 digits in the QiLinTrans folder on external
        // storage.
        assertTrue(Logger.getPrimaryPath().matches(Pattern.quote(folder) + "qllog\\d{14}\\.log"));
    }

    @Test
    public void goingToBackgroundAfterTheUploadIntervalUploadsTheLog() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        initWithConf("{\"c\":0,\"m\":\"ok\",\"d\":1,\"uli\":1,\"u\":{\"lu\":\"" + server.url("/log") + "\"}}");
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // No log is sent on entering the foreground; the wait below passes the one-second "uli"
        // before the app goes to the background.
        assertTrue(nothingSent(".*App enter.*"));
        Thread.sleep(1100);
        activity.stop();
        assertTrue(server.await(r -> "/log".equals(r.path), WAIT).body.contains("App enter foreground"));
    }

    private static List<String> lines(File file) throws Exception {
        // Reads as UTF-8; a missing file throws.
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }
}
