package com.huawei.usp;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the IoT platform behind the stack (bind server, device management, MQTT broker),
 * a server that can't be had here: in process, it answers each request that UspMessage.send hands
 * it from the request and the device's config, and starts what the platform's own side starts
 * (sendCommand, removeGateway).
 */
public class IotPlatform {
    private static final String LOG_TAG = "IotPlatform";

    // the app that gateways are bound to
    private static final String APP_ID = newId();
    // bound gateways: nodeId to deviceId, and deviceId to the secret last issued
    private static final Map<String, String> gateways = new HashMap<>();
    private static final Map<String, String> secrets = new HashMap<>();
    // devices added behind the gateway: nodeId to deviceId
    private static final Map<String, String> devices = new HashMap<>();
    // the deviceId logged in, null while none is connected
    private static String connected;
    private static boolean netDown;
    private static boolean droppedByNet;
    private static int lastRequestId;

    static void receive(UspMessage req) {
        UspLog.i(LOG_TAG, "got " + req);
        if (req.module == 83) {
            bind(req);
        } else if (req.module == 50) {
            if (req.getMsg() == 0) {
                login(req.inst, req.objId);
            } else {
                hangUp();
                disconnect(req.inst, req.objId, 0);
            }
        } else {
            iodev(req);
        }
    }

    private static void bind(UspMessage req) {
        UspCfg cfg = new UspCfg(req.inst, 12);
        String addr = cfg.getString(1);
        String port = cfg.getString(2);
        String verifyCode = req.getString(0);
        UspMessage rsp = new UspMessage(req.inst, 83, 0, req.objId, 100);
        if ((addr == null) || (port == null) || (verifyCode == null) || verifyCode.isEmpty()) {
            rsp.addUint(0, 1);
        } else {
            String deviceId = gateways.computeIfAbsent(req.getString(17), nodeId -> newId());
            String secret = newId();
            secrets.put(deviceId, secret);
            rsp.addUint(0, 0);
            rsp.addString(1, deviceId);
            rsp.addString(2, secret);
            rsp.addString(3, APP_ID);
            // IoCM, MQTT and IoDM: all at the bind server's address here
            for (int tag = 6; tag <= 10; tag += 2) {
                rsp.addString(tag, addr);
                rsp.addString(tag + 1, port);
            }
        }
        UspModule.deliver(rsp);
    }

    private static void login(int inst, int objId) {
        UspCfg cfg = new UspCfg(inst, 57);
        String deviceId = cfg.getString(2);
        int reason = 0;
        if (netDown) {
            reason = 5;
        } else if ((cfg.getString(4) == null) || (cfg.getString(5) == null)) {
            reason = 1;
        } else if (!secrets.containsKey(deviceId)) {
            reason = 12;
        } else if (!secrets.get(deviceId).equals(cfg.getString(3))) {
            reason = 3;
        }
        if (reason != 0) {
            disconnect(inst, objId, reason);
            return;
        }
        connected = deviceId;
        UspCfg.setString(inst, 45, 1, newId());
        UspMessage rsp = new UspMessage(inst, 50, 0, objId, 100);
        rsp.addUint(0, 1);
        UspModule.deliver(rsp);
    }

    private static void disconnect(int inst, int objId, int reason) {
        UspMessage rsp = new UspMessage(inst, 50, 0, objId, 101);
        rsp.addUint(16, reason);
        UspModule.deliver(rsp);
    }

    /** The device's connection ends. */
    static void hangUp() {
        connected = null;
        droppedByNet = false;
    }

    /** The device's network went down (state 0) or came up: a drop, then a new login. */
    static void netChange(int inst, int state) {
        netDown = (state == 0);
        if (netDown && (connected != null)) {
            connected = null;
            droppedByNet = true;
            disconnect(inst, 0, 5);
        } else if (!netDown && droppedByNet) {
            droppedByNet = false;
            login(inst, 0);
        }
    }

    static void heartbeat() {
        if (connected != null) {
            UspLog.i(LOG_TAG, "heartbeat from " + connected);
        }
    }

    private static void iodev(UspMessage req) {
        int msg = req.getMsg();
        String deviceId = req.getString(2);
        int result = 255;
        if (connected != null) {
            switch (msg) {
                case 2:
                    result = devices.containsKey(req.getString(6)) ? 1 : 0;
                    deviceId = devices.computeIfAbsent(req.getString(6), nodeId -> newId());
                    break;
                case 4:
                    result = devices.values().remove(deviceId) ? 0 : 2;
                    break;
                case 10:
                    result = 0;
                    break;
                default:
                    result = isKnown(deviceId) ? 0 : 2;
                    break;
            }
        }
        UspMessage rsp = new UspMessage(req.inst, 93, 0, req.objId, msg + 1);
        // the result of each answer has a field of its own
        rsp.addUint((msg == 2) ? 23 : (msg == 4) ? 24 : (msg == 8) ? 27 : 5, result);
        rsp.addUint(0, req.getUint(0, 0));
        rsp.addString(2, deviceId);
        rsp.addString(28, req.getString(28));
        UspModule.deliver(rsp);
    }

    private static boolean isKnown(String deviceId) {
        return (deviceId != null) && (deviceId.equals(connected) || devices.containsValue(deviceId));
    }

    /** An app's command to a device behind the connected gateway. */
    public static void sendCommand(String deviceId, String serviceId, String method, String content) {
        UspLog.i(LOG_TAG, "command " + method + " to " + deviceId);
        if ((connected == null) || !isKnown(deviceId)) {
            return;
        }
        UspMessage cmd = new UspMessage(UspSys.getInitialInstanceId(), 93, 0, 0, 6);
        cmd.addString(2, deviceId);
        cmd.addString(1, String.valueOf(++lastRequestId));
        cmd.addString(3, serviceId);
        cmd.addString(25, method);
        cmd.addByteArray(26, content.getBytes(StandardCharsets.UTF_8));
        UspModule.deliver(cmd);
    }

    /** Removes a gateway: it is told, and the platform forgets it. */
    public static void removeGateway(String deviceId) {
        UspLog.i(LOG_TAG, "remove gateway " + deviceId);
        gateways.values().remove(deviceId);
        secrets.remove(deviceId);
        UspMessage msg = new UspMessage(UspSys.getInitialInstanceId(), 93, 0, 0, 7);
        msg.addString(2, deviceId);
        UspModule.deliver(msg);
        if (deviceId.equals(connected)) {
            connected = null;
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString();
    }
}
