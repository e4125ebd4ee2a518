/*
 * Brings up the agent's stack in a fixed order and tears it down in reverse. init first hands the
 * shared static log settings to UspSys. It then starts the system layer, protocol, login, TLS,
 * MQTT, MQTA, HTTP and IOCMREG modules and the bind and iodev services, and finally registers the
 * two login plugins, stopping at the first step that reports failure. setLogConfig edits the same
 * log settings object that init passes on, so it has to run before init to change what is handed
 * over. setConfig and getVersion pass straight through to the platform.
 */
package com.huawei.iota.base;

import com.huawei.iota.bind.BindService;
import com.huawei.iota.iodev.IodevService;
import com.huawei.iota.login.LoginService;
import com.huawei.usp.UspCfg;
import com.huawei.usp.UspHttp;
import com.huawei.usp.UspIocmreg;
import com.huawei.usp.UspLog;
import com.huawei.usp.UspLogCfg;
import com.huawei.usp.UspMqta;
import com.huawei.usp.UspMqtt;
import com.huawei.usp.UspProtocol;
import com.huawei.usp.UspSys;
import com.huawei.usp.UspTls;
import com.huawei.usp.UspVer;
import com.huawei.uspos.linux.UspOsLinux;

/**
 * All members are static, so the class is used without creating instances and its log settings are
 * shared by every caller.
 */
public class BaseService {
    private static final String LOG_TAG="BaseService";
    // IOCMREG的插件优先级
    private static final int LOGIN_PLUGIN_PRIORITY_IOCMREG = 150;
    // RMQ的插件优先级
    private static final int LOGIN_PLUGIN_PRIORITY_RMQ = 190;
    
    
    // 文件数量
    private static final int dfltLogFileCnt = 10;
    // 文件大小
    private static final int dfltLogFileSize = 512 * 1024;
    // 缓存大小
    private static final int dftLogCacheSize = 1024;
    //日志对象
    private static UspLogCfg logcfg= new UspLogCfg(dfltLogFileCnt,dfltLogFileSize,dftLogCacheSize);

    /**
     * 初始化AGENTLITE.
     * 
     * @param workPath
     *            工作目录
     * @param logPath
     *            日志保存路径
     * @return 是否初始化成功
     */
    public static boolean init(String workPath, String logPath) {
    	// A Throwable thrown by any step is caught below and becomes a false result instead of
    	// propagating to the caller.
    	try {
    		
            // Runs before UspSys.initial so logcfg is handed over before the system layer starts.
            // logcfg holds 10 files of 512 * 1024 bytes and a cache size of 1024 unless
            // setLogConfig changed it first.
            UspSys.setLogConfig(logcfg);
            // System
            int ret = UspSys.initial(workPath,logPath,new UspOsLinux());
            // Each module reports success as 0. Any other value ends init at that step, and the
            // later modules and the login plugins are not started.
            if (ret != 0) {
                UspLog.e(LOG_TAG, "UspSys init err.");
                return false;
            }

            // protocol
            ret = UspProtocol.initial();
            if (ret != 0) {
                UspLog.e(LOG_TAG, "UspProtocol init err.");
                return false;
            }

            // login
            if (!LoginService.getInstance().init()) {
                UspLog.e(LOG_TAG, "login init err.");
                return false;
            }

            // tls
            ret = UspTls.initial();
            if (ret != 0) {
                UspLog.e(LOG_TAG, "UspTls init err.");
                return false;
            }

            // mqtt
            ret = UspMqtt.initial();
            if (ret != 0) {
                UspLog.e(LOG_TAG, "Mqtt init err.");
                return false;
            }
            
            // mqta
            ret = UspMqta.initial();
            if (ret != 0) {
                UspLog.e(LOG_TAG, "Mqta init err.");
                return false;
            }

            // http
            ret = UspHttp.initial();
            if (ret != 0) {
                UspLog.e(LOG_TAG, "Http init err.");
                return false;
            }

            // iocmreg
            ret = UspIocmreg.initial();
            if (ret != 0) {
                UspLog.e(LOG_TAG, "Iocm init err.");
                return false;
            }

            // bind
            if (!BindService.getInstance().init()) {
                UspLog.e(LOG_TAG, "bind init err.");
                return false;
            }

            // iodev
            if (!IodevService.getInstance().init()) {
                UspLog.e(LOG_TAG, "iodev init err.");
                return false;
            }

            // 登录插件
            if (!addLoginPlugin()) {
                // Plugins are added last because addLoginPlugin calls into MQTA and IOCMREG, which
                // are initialised earlier in this sequence.
                UspLog.e(LOG_TAG, "add plug err.");
                return false;
            }
		} catch (Throwable e) {
			// Reported through standard output and a stack trace rather than UspLog.
			System.out.println("BaseService Error init : " + e);
			e.printStackTrace();
			return false;
		}
		// Reached only when every step above returned success.
		return true;
    }

    /**
     * Shuts modules down in the reverse of init's order, services first and the system layer last.
     * Return codes of the deactivate calls are not checked, so every step is attempted unless one
     * throws, in which case the remaining ones are skipped.
     */
    public static void destroy() {
    	try {
			// iodev
            IodevService.destroy();

            // bind
            BindService.destroy();

            // login
            LoginService.destroy();

            // iocmreg
            UspIocmreg.deactivate();

            // http
            UspHttp.deactivate();

            // mqta
            UspMqta.deactivate();
            
            // mqtt
            UspMqtt.deactivate();

            // tls
            UspTls.deactivate();

            // protocol
            UspProtocol.deactivate();

            // System
            UspSys.deactivate();
		} catch (Throwable e) {
			System.out.println("BaseService Error destroy : " + e);
			e.printStackTrace();
		}
		
    }

    /**
     * 获取版本号.
     * 
     * @return 版本号
     */
    public static String getVersion() {
        return UspVer.getVersion();
    }

    /**
     * 设置项目信息.
     * 
     * @param cfg
     *            项目
     * @param key
     *            键
     * @param value
     *            值
     * @return 是否设置成功
     */
    public static boolean setConfig(int cfg, int key, String value) {
        // The instance id comes from UspSys, so the value is written into whatever instance it
        // reports as initial. Any nonzero result is logged and mapped to false.
        int ret = UspCfg.setString(UspSys.getInitialInstanceId(), cfg, key, value);
        if (ret != 0) {
            UspLog.e(LOG_TAG, "setConfig err.");
            return false;
        }
        return true;
    }

    /**
     * 设置日志配置.
     * 
     * @param logConfig
     *            日志配置
     * @return 是否设置成功
     */
    public static boolean setLogConfig(LogConfig logConfig) {
        // Only count and size are range-checked: a zero or negative value in either rejects the
        // whole config and leaves logcfg unchanged. For example, new LogConfig(0) returns false
        // here. cacheSize is copied as given, and a null argument throws NullPointerException.
        if ((logConfig.fileCount <= 0) || (logConfig.fileSize <= 0)) {
            return false;
        }
        // Writes into the same object init passes to UspSys.setLogConfig, so a call made before
        // init changes what init hands over.
        logcfg.fileCnt = logConfig.fileCount;
        logcfg.fileSize = logConfig.fileSize;
        logcfg.cacheSize = logConfig.cacheSize;
        return true;
    }
  

    // 登录插件
    private static boolean addLoginPlugin() {
    	// MQTA is given priority 190 and IOCMREG 150. If the MQTA plugin fails, the IOCMREG plugin
    	// is never added.
        // mqta
        int ret = UspMqta.loginAddPlugin(LOGIN_PLUGIN_PRIORITY_RMQ);
        if (ret != 0) {
            UspLog.e(LOG_TAG, "add MQTA plugin fail.");
            return false;
        }

        // iocmreg
        ret = UspIocmreg.loginAddPlugin(LOGIN_PLUGIN_PRIORITY_IOCMREG);
        if (ret != 0) {
            UspLog.e(LOG_TAG, "add IOCM plugin fail.");
            return false;
        }

        // Reached only when both plugins were added.
        return true;
    }
}
