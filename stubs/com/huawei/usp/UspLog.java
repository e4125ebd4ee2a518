package com.huawei.usp;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * Stand-in for the stack's log (the stack is not in the repository and can't be had): each line
 * goes to the console and, while UspSys is up, to files under the log folder that rotate at the
 * configured size and count.
 */
public class UspLog {
    private static FileHandler file;

    public static void i(String tag, String msg) {
        write(Level.INFO, tag, msg);
    }

    public static void e(String tag, String msg) {
        write(Level.SEVERE, tag, msg);
    }

    static synchronized void open(String logPath, UspLogCfg cfg) throws IOException {
        file = new FileHandler(new File(logPath, "usp%g.log").getPath(), cfg.fileSize, cfg.fileCnt, true);
        file.setFormatter(new SimpleFormatter());
    }

    static synchronized void close() {
        if (file != null) {
            file.close();
            file = null;
        }
    }

    private static synchronized void write(Level level, String tag, String msg) {
        String line = tag + ": " + msg;
        System.out.println(line);
        if (file != null) {
            file.publish(new LogRecord(level, line));
        }
    }
}
