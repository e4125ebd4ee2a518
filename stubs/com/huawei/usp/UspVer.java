package com.huawei.usp;

/**
 * Stand-in for the stack's version query (the stack is not in the repository and can't be had):
 * it gives the version of this replacement.
 */
public class UspVer {
    private static final String VERSION = "USP stand-in 1.0";

    public static String getVersion() {
        return VERSION;
    }
}
