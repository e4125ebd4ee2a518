package com.huawei.usp;

/**
 * Stand-in for the stack's log settings (the stack is not in the repository and can't be had).
 * UspSys keeps the object itself and reads it when it opens the log.
 */
public class UspLogCfg {
    public int fileCnt;
    public int fileSize;
    public int cacheSize;

    public UspLogCfg(int fileCnt, int fileSize, int cacheSize) {
        this.fileCnt = fileCnt;
        this.fileSize = fileSize;
        this.cacheSize = cacheSize;
    }
}
