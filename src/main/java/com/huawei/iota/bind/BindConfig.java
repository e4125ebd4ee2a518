package com.huawei.iota.bind;

import com.huawei.usp.UspCfg;
import com.huawei.usp.UspLog;
import com.huawei.usp.UspSys;

public class BindConfig {
    private static final String LOG_TAG = "BindConfig";

    // 绑定服务器地址
    public static int BIND_CONFIG_ADDR = 1;
    // 绑定服务器端口
    public static int BIND_CONFIG_PORT = 2;

    /**
     * 设置绑定相关信息.
     * 
     * @param key
     *            键
     * @param value
     *            值
     * @return 是否设置成功
     */
    public static boolean setConfig(int key, String value) {
    	// Always writes into configuration group 12 of the initial instance. key is expected to be
    	// BIND_CONFIG_ADDR or BIND_CONFIG_PORT.
        // 12: 绑定配置项
        int ret = UspCfg.setString(UspSys.getInitialInstanceId(),
                12, key, value);
        if (ret != 0) {
            UspLog.e(LOG_TAG, "setConfig err.");
            return false;
        }
        return true;
    }
}
