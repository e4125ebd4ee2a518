package com.huawei.usp;

/**
 * Stand-in for the stack's message (the stack is not in the repository and can't be had): a
 * bundle addressed to a module, an object of it and a message type.
 */
public class UspMessage extends UspBundle {
    final int inst;
    final int module;
    final int objId;
    private final int msg;

    public UspMessage(int inst, int module, int reserved, int objId, int msg) {
        this.inst = inst;
        this.module = module;
        this.objId = objId;
        this.msg = msg;
    }

    public int getMsg() {
        return msg;
    }

    /**
     * Hands the message to the platform, whose answers reach the module's callback before this
     * returns. Throws IllegalStateException when the module is not up.
     */
    public void send() {
        UspModule target = UspModule.of(module);
        if ((target == null) || !target.isUp()) {
            throw new IllegalStateException("module " + module + " is not up");
        }
        IotPlatform.receive(this);
    }

    @Override
    public String toString() {
        return "module " + module + " msg " + msg + " " + super.toString();
    }
}
