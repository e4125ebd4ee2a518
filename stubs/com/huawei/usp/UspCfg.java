package com.huawei.usp;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the stack's configuration store (the stack is not in the repository and can't be
 * had): string values by group and key, kept in memory for each instance of UspSys.
 */
public class UspCfg {
    private static final Map<String, String> values = new HashMap<>();

    private final int inst;
    private final int group;

    public UspCfg(int inst, int group) {
        this.inst = inst;
        this.group = group;
    }

    /** 0 and stored when inst is the live instance, 1 otherwise. */
    public static int setString(int inst, int group, int key, String value) {
        if (!UspSys.isLive(inst)) {
            return 1;
        }
        values.put(inst + "/" + group + "/" + key, value);
        return 0;
    }

    public String getString(int key) {
        return values.get(inst + "/" + group + "/" + key);
    }
}
