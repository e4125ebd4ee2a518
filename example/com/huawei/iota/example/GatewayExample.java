package com.huawei.iota.example;

import com.huawei.iota.base.BaseService;
import com.huawei.iota.bind.BindConfig;
import com.huawei.iota.bind.BindService;
import com.huawei.iota.iodev.IotaDeviceInfo;
import com.huawei.iota.iodev.datatrans.DataTransService;
import com.huawei.iota.iodev.hub.HubService;
import com.huawei.iota.login.LoginConfig;
import com.huawei.iota.login.LoginService;
import com.huawei.iota.util.IotaMessage;
import com.huawei.iota.util.MyObserver;
import com.huawei.usp.IotPlatform;

import java.nio.charset.StandardCharsets;

/**
 * A gateway app in short: it binds, logs in, adds a sensor, reports its data, publishes over
 * MQTT, updates its status, gets a command from the platform stand-in, removes the sensor and
 * logs out. Each message that an observer gets is printed as a line that starts with "=>".
 * Arguments: the verify code and the gateway's node id.
 */
public class GatewayExample {
    /**
     * Most recent message seen by print, from any of the four services. It is null until the first
     * message arrives and is overwritten by every later one, so a read must directly follow the
     * call whose answer it wants.
     */
    private static IotaMessage last;

    public static void main(String[] args) {
        // With no arguments the code is 123456 and the node id is gateway-0001, so the sensor
        // becomes gateway-0001-sensor-1 and the MQTT topic is /gateway/gateway-0001/data.
        String verifyCode = (args.length > 0) ? args[0] : "123456";
        String nodeId = (args.length > 1) ? args[1] : "gateway-0001";

        // Must come before any config or request: the tests show setConfig and dataReport return
        // false until init has succeeded.
        BaseService.init("target/example/work", "target/example/log");
        BindConfig.setConfig(BindConfig.BIND_CONFIG_ADDR, "127.0.0.1");
        BindConfig.setConfig(BindConfig.BIND_CONFIG_PORT, "8943");

        // Registered before bind, so the bind answer is already in last when bind returns.
        MyObserver printer = GatewayExample::print;
        BindService.getInstance().registerObserver(printer);
        LoginService.getInstance().registerObserver(printer);
        HubService.getInstance().registerObserver(printer);
        DataTransService.getInstance().registerObserver(printer);

        BindService.bind(verifyCode, new IotaDeviceInfo(nodeId, "maker", "Gateway", "GW-1", "MQTT"));
        // Copies the bind answer into LoginConfig, because login takes the gateway's identity and
        // server addresses from there.
        LoginConfig.setConfig(LoginConfig.LOGIN_CONFIG_DEVICEID, last.getString(BindService.BIND_IE_DEVICEID));
        LoginConfig.setConfig(LoginConfig.LOGIN_CONFIG_SECRET, last.getString(BindService.BIND_IE_DEVICESECRET));
        LoginConfig.setConfig(LoginConfig.LOGIN_CONFIG_APPID, last.getString(BindService.BIND_IE_APPID));
        LoginConfig.setConfig(LoginConfig.LOGIN_CONFIG_IOCM_ADDR, last.getString(BindService.BIND_IE_IOCM_ADDR));
        LoginConfig.setConfig(LoginConfig.LOGIN_CONFIG_IOCM_PORT, last.getString(BindService.BIND_IE_IOCM_PORT));
        LoginConfig.setConfig(LoginConfig.LOGIN_CONFIG_MQTT_ADDR, last.getString(BindService.BIND_IE_MQTT_ADDR));
        LoginConfig.setConfig(LoginConfig.LOGIN_CONFIG_MQTT_PORT, last.getString(BindService.BIND_IE_MQTT_PORT));
        LoginService.login();

        HubService.addDevice(1, new IotaDeviceInfo(nodeId + "-sensor-1", "maker", "Sensor", "TH-1", "MQTT"));
        // Reads the add-device answer, which carries the id the hub gave the sensor; the later
        // calls address the sensor by this id, not by its node id.
        String sensorId = last.getString(HubService.HUB_IE_DEVICEID);
        DataTransService.dataReport(2, "req-1", sensorId, "Temperature", "{\"temperature\":21.5}");
        DataTransService.mqttDataPub(3, "/gateway/" + nodeId + "/data", 1,
                "humidity=40".getBytes(StandardCharsets.UTF_8));
        HubService.updateDeviceStatus(4, sensorId, "ONLINE", "NONE");
        // Makes a command for the sensor arrive at DataTransService's observers, so print shows it
        // like any other message.
        IotPlatform.sendCommand(sensorId, "Switch", "SET", "{\"on\":true}");
        HubService.rmvDevice(5, sensorId);

        LoginService.logout();
        BaseService.destroy();
    }

    private static void print(IotaMessage msg) {
        last = msg;
        // The topic is trimmed, then each field adds a space and tag=value; for example, a uint
        // tag 1 of 0 followed by a string tag 2 of abc ends the line with : 1=0 2="abc".
        StringBuilder line = new StringBuilder("=> ").append(msg.getTopic().trim()).append(':');
        msg.loopGetter(new IotaMessage.GetRunner() {
            @Override
            public int doUint(int uiTag, int uiIdx, int uiVal) {
                line.append(' ').append(uiTag).append('=').append(uiVal);
                return 0;
            }

            @Override
            public int doString(int uiTag, int uiIdx, String strVal) {
                line.append(' ').append(uiTag).append("=\"").append(strVal).append('"');
                return 0;
            }

            @Override
            public int doByteArray(int uiTag, int uiIdx, byte[] bstrVal) {
                // Byte arrays are decoded as UTF-8 and printed without quotes, so the published
                // humidity=40 would appear as is.
                line.append(' ').append(uiTag).append("=").append(new String(bstrVal, StandardCharsets.UTF_8));
                return 0;
            }
        });
        System.out.println(line);
    }
}
