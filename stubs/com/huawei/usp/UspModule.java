package com.huawei.usp;

/**
 * Stand-in for the stack (not in the repository and can't be had): what each of its layer
 * classes keeps. A layer comes up only while UspSys is; the layers that take messages keep the
 * callback they are given.
 */
class UspModule {
    private static int lastObjId;

    private boolean up;
    private UspSysCb callback;

    int initial() {
        up = (UspSys.getInitialInstanceId() != 0);
        return up ? 0 : 1;
    }

    int deactivate() {
        up = false;
        return 0;
    }

    int loginAddPlugin() {
        return up ? 0 : 1;
    }

    void setCallback(UspSysCb cb) {
        callback = cb;
    }

    /** A new object id on the live instance, 0 for any other. */
    static int objAlloc(int inst) {
        return UspSys.isLive(inst) ? ++lastObjId : 0;
    }

    /** The layer that messages of this module number go to and come from, null for none. */
    static UspModule of(int module) {
        switch (module) {
            case 83:
                return UspBind.module;
            case 50:
                return UspLogin.module;
            case 93:
                return UspIodev.module;
            default:
                return null;
        }
    }

    /** Hands msg to the callback of its module, when that module is up. */
    static void deliver(UspMessage msg) {
        UspModule target = of(msg.module);
        if ((target != null) && target.up && (target.callback != null)) {
            target.callback.onRecvMsg(msg);
        }
    }

    boolean isUp() {
        return up;
    }
}
