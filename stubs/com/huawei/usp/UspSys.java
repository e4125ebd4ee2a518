package com.huawei.usp;

import com.huawei.uspos.linux.UspOsLinux;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the stack's system layer (the stack is not in the repository and can't be had):
 * it brings one instance up with its folders and log, and takes it down again.
 */
public class UspSys {
    private static final String LOG_TAG = "UspSys";

    private static UspLogCfg logCfg;
    private static int instanceId;
    private static int lastInstanceId;

    /** Keeps the object itself: initial reads it. */
    public static void setLogConfig(UspLogCfg cfg) {
        logCfg = cfg;
    }

    /** 0 when up; 1 when already up or a folder or the log can't be made. */
    public static int initial(String workPath, String logPath, UspOsLinux os) {
        if (instanceId != 0) {
            return 1;
        }
        try {
            Files.createDirectories(Paths.get(workPath));
            Files.createDirectories(Paths.get(logPath));
            UspLog.open(logPath, logCfg);
        } catch (IOException | RuntimeException e) {
            UspLog.e(LOG_TAG, "initial err: " + e);
            return 1;
        }
        instanceId = ++lastInstanceId;
        UspLog.i(LOG_TAG, UspVer.getVersion() + " up, instance " + instanceId);
        return 0;
    }

    /** The live instance, 0 while down. */
    public static int getInitialInstanceId() {
        return instanceId;
    }

    /** Whether inst is the live instance. */
    static boolean isLive(int inst) {
        return (inst != 0) && (inst == instanceId);
    }

    public static int deactivate() {
        UspLog.i(LOG_TAG, "down, instance " + instanceId);
        instanceId = 0;
        UspLog.close();
        return 0;
    }

    public static int keepAlive() {
        if (instanceId == 0) {
            return 1;
        }
        IotPlatform.heartbeat();
        return 0;
    }
}
