package a.a.a.a.c.crypto;

import app.fix.CommonUtils;
import app.fix.Config;
import app.prefs.SessionPrefs;

import android.content.Context;

import java.util.Random;

/**
 * Makes the sid of this start (32 hex chars) and keeps it as Config's sid, where the
 * control request, the ping backs and the uploads read it.
 */
public class UploadNameGenerator {

    public static void generate(Context context, String appId, Config sdkParams) {
        String sid = CommonUtils.md5(appId
                + SessionPrefs.getInstance().getSessionId()
                + CommonUtils.currentTimeMillis()
                + new Random().nextInt(10000));
        sdkParams.setSid(sid);
    }
}
