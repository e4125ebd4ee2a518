package com.huawei.iota.base;

/**
 * Holder for the values passed to BaseService.setLogConfig. Nothing is checked here. Defaults are
 * fileSize 512 * 1024 = 524288 and cacheSize 1024.
 */
public class LogConfig {
    // 文件数量
    public int fileCount;
    // 文件大小
    public int fileSize;
    // 缓存大小
    public int cacheSize;
    // 文件大小的默认值
    private static int dftFileSize = 512 * 1024;
    // 缓存大小的默认值
    private static int dftCacheSize = 1024;

    /**
     * 构造函数.
     * 
     * @param logFileCnt
     *            文件数量
     * @param logFileSize
     *            文件大小
     * @param logCacheSize
     *            缓存大小
     */
    public LogConfig(int logFileCnt, int logFileSize, int logCacheSize) {
        this.fileCount = logFileCnt;
        this.fileSize = logFileSize;
        this.cacheSize = logCacheSize;
    }
    
    /**
     * 构造函数, 缓存大小取默认值.
     * 
     * @param logFileCnt
     *            文件数量
     * @param logFileSize
     *            文件大小
     */
    public LogConfig(int logFileCnt, int logFileSize) {
        this.fileCount = logFileCnt;
        this.fileSize = logFileSize;
        this.cacheSize = dftCacheSize;
    }

    // 构造函数
    public LogConfig(int logFileCnt) {
        this.fileCount = logFileCnt;
        this.fileSize = dftFileSize;
        this.cacheSize = dftCacheSize;
    }
}
