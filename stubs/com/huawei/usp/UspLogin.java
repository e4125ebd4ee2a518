package com.huawei.usp;

/**
 * Stand-in for the stack's login layer (module 50); the stack is not in the repository and can't be had.
 */
public class UspLogin {
    static final UspModule module = new UspModule();

    public static int initial() {
        return module.initial();
    }

    public static int deactivate() {
        IotPlatform.hangUp();
        return module.deactivate();
    }

    public static void setCallback(UspSysCb cb) {
        module.setCallback(cb);
    }

    public static int objAlloc(int inst, int type) {
        return UspModule.objAlloc(inst);
    }

    public static int objFree(int id) {
        return 0;
    }

    /** Reports the device's network: state 0 down, 1 up, with its type, IP, SSID and APN. */
    public static int netChange(int inst, int state, int netType, String ip, String ssid, String apn,
            String reserved1, String reserved2) {
        UspLog.i("UspLogin", "netChange state " + state + ", type " + netType + ", IP " + ip + ", SSID " + ssid
                + ", APN " + apn);
        IotPlatform.netChange(inst, state);
        return 0;
    }
}
