package com.huawei.usp;

/**
 * Stand-in for the stack's protocol layer (the stack is not in the repository and can't be had).
 */
public class UspProtocol {
    static final UspModule module = new UspModule();

    public static int initial() {
        return module.initial();
    }

    public static int deactivate() {
        return module.deactivate();
    }
}
