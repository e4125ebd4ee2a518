package com.huawei.usp;

/**
 * Stand-in for the stack's device layer (module 93); the stack is not in the repository and can't be had.
 */
public class UspIodev {
    static final UspModule module = new UspModule();

    public static int initial() {
        return module.initial();
    }

    public static int deactivate() {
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
}
