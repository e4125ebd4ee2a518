package com.huawei.usp;

/**
 * Stand-in for the stack's message callback (the stack is not in the repository and can't be
 * had): a module hands each message that reaches it to the callback it was given.
 */
public interface UspSysCb {
    int onRecvMsg(UspMessage msg);
}
