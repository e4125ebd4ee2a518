package com.huawei.usp;

/**
 * Stand-in for the stack's MQTT layer (the stack is not in the repository and can't be had).
 */
public class UspMqtt {
    static final UspModule module = new UspModule();

    public static int initial() {
        return module.initial();
    }

    public static int deactivate() {
        return module.deactivate();
    }
}
