package com.huawei.uspos.linux;

/**
 * Stand-in for the stack's operating-system adapter (not in the repository and not to be had).
 * UspSys.initial takes one; this replacement runs on the JVM and needs nothing from it.
 */
public class UspOsLinux {
}
