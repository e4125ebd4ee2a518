/*
 * Stores one login setting, chosen by a LOGIN_CONFIG_* type, in USP configuration for the initial
 * instance. setConfig maps each type to one or more group and field slots and writes the same
 * string to every slot, keeping values shared by several groups in step. It returns false on a
 * null value or when a UspCfg write throws, and true otherwise.
 */
package com.huawei.iota.login;

import com.huawei.usp.UspCfg;
import com.huawei.usp.UspLog;
import com.huawei.usp.UspSys;

public class LoginConfig {
    private static final String LOG_TAG = "LoginConfig";

    /**
     * Keys for setConfig's type argument; each selects which slots receive the value.
     */
    public static final int LOGIN_CONFIG_DEVICEID = 0;
    public static final int LOGIN_CONFIG_SECRET = 1;
    public static final int LOGIN_CONFIG_APPID = 2;
    public static final int LOGIN_CONFIG_IOCM_ADDR = 3;
    public static final int LOGIN_CONFIG_IOCM_PORT = 4;
    public static final int LOGIN_CONFIG_MQTT_ADDR = 5;
    public static final int LOGIN_CONFIG_MQTT_PORT = 6;
    public static final int LOGIN_CONFIG_TOPIC = 7;


    /**
     * An unknown type reaches default, writes nothing and still returns true. Writes happen one at
     * a time, so a throw midway leaves earlier slots changed. For example, if the device id write
     * to group 45 fails, groups 57 and 49 already hold the new value while 52 keeps the old one.
     */
    public static boolean setConfig(int type, String param) {
        if (null == param) {
            UspLog.e(LOG_TAG, "setConfig value is null.");
            return false;
        }

        int instanceId = UspSys.getInitialInstanceId();
        try {
            // each value is written to every config group (45, 49, 52, 57) that uses it
            switch (type) {
                case LOGIN_CONFIG_DEVICEID:
                    UspCfg.setString(instanceId, 57, 2, param);
                    UspCfg.setString(instanceId, 49, 4, param);
                    UspCfg.setString(instanceId,45,2,param);
                    UspCfg.setString(instanceId,52,6,param);
                    break;
                case LOGIN_CONFIG_SECRET:
                    UspCfg.setString(instanceId, 57, 3, param);
                    UspCfg.setString(instanceId,52,7,param);

                    break;
                case LOGIN_CONFIG_APPID:
                    UspCfg.setString(instanceId, 57, 1, param);

                    break;
                case LOGIN_CONFIG_IOCM_ADDR:
                    UspCfg.setString(instanceId, 57, 4, param);
                    UspCfg.setString(instanceId,49,1,param);

                    break;
                case LOGIN_CONFIG_IOCM_PORT:
                    UspCfg.setString(instanceId, 57, 5, param);
                    UspCfg.setString(instanceId,49,2,param);

                    break;
                case LOGIN_CONFIG_MQTT_ADDR:
                    UspCfg.setString(instanceId, 52, 1, param);

                    break;
                case LOGIN_CONFIG_MQTT_PORT:
                    UspCfg.setString(instanceId, 52, 2, param);
                    break;
                case LOGIN_CONFIG_TOPIC:
                    UspCfg.setString(instanceId,52,4,param);
                    break;
                default:
                    break;
            }
        }catch(Throwable e){
            UspLog.e(LOG_TAG,"setConfig set err "+type);
            return false;
        }

        return true;
    }
}
