package com.huawei.usp;

/**
 * Stand-in for the stack's IoCM registration login plugin (the stack is not in the repository and can't be had).
 */
public class UspIocmreg {
    static final UspModule module = new UspModule();

    public static int initial() {
        return module.initial();
    }

    public static int deactivate() {
        return module.deactivate();
    }

    /** 0 when this layer is up. */
    public static int loginAddPlugin(int priority) {
        return module.loginAddPlugin();
    }
}
