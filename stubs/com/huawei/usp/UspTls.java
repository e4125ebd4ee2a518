package com.huawei.usp;

/**
 * Stand-in for the stack's TLS layer (the stack is not in the repository and can't be had).
 */
public class UspTls {
    static final UspModule module = new UspModule();

    public static int initial() {
        return module.initial();
    }

    public static int deactivate() {
        return module.deactivate();
    }
}
