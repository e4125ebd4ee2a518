/*
 * Base for the service tests: each test gets a fresh stack rooted in a JUnit temporary folder.
 * This object, as MyObserver, records in got every message the four services deliver. Tests call
 * bind() or login() to reach the state they need, then find answers with last(topic), which fails
 * the test when no such message came. log() reads the stack's log file under the same folder, and
 * tearDown undoes the registrations and shuts the stack down so the next test starts again from
 * init.
 */
package com.huawei.iota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * What a gateway app does before each test: init, the bind server's address, an observer on each
 * service; bind() and login() as the app calls them.
 */
public abstract class GatewayTest implements MyObserver {
    /**
     * JUnit makes a new empty folder before each test and deletes it after; setUp puts the work
     * and log directories under it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Messages in arrival order; tests may clear it so that last() finds only answers that arrive
     * afterwards.
     */
    protected final List<IotaMessage> got = new ArrayList<>();

    @Override
    public void update(IotaMessage msg) {
        got.add(msg);
    }

    @Before
    public void setUp() {
        // Asserted so that a stack still up from an earlier test, which makes init return false,
        // fails here rather than somewhere later.
        assertTrue(BaseService.init(tmp.getRoot() + "/work", tmp.getRoot() + "/log"));
        BindConfig.setConfig(BindConfig.BIND_CONFIG_ADDR, "127.0.0.1");
        BindConfig.setConfig(BindConfig.BIND_CONFIG_PORT, "8943");
        BindService.getInstance().registerObserver(this);
        LoginService.getInstance().registerObserver(this);
        HubService.getInstance().registerObserver(this);
        DataTransService.getInstance().registerObserver(this);
    }

    @After
    public void tearDown() {
        // Removes this object from the same four services it joined in setUp, before destroy, so a
        // finished test no longer receives messages.
        BindService.getInstance().removeObserver(this);
        LoginService.getInstance().removeObserver(this);
        HubService.getInstance().removeObserver(this);
        DataTransService.getInstance().removeObserver(this);
        BaseService.destroy();
    }

    /** What the stack has logged so far. */
    protected String log() throws IOException {
        // Reads log/usp0.log under the temporary folder in one piece, decoded as UTF-8.
        return new String(Files.readAllBytes(tmp.getRoot().toPath().resolve("log/usp0.log")), StandardCharsets.UTF_8);
    }

    /** The last message with this topic; it must have come. */
    protected IotaMessage last(String topic) {
        // Walks backwards so the newest match wins: with got holding a bind answer and then a
        // connected message, a search for the bind topic checks index 1 first, then returns index
        // 0; topics must match exactly.
        for (int i = got.size() - 1; i >= 0; i--) {
            if (got.get(i).getTopic().equals(topic)) {
                return got.get(i);
            }
        }
        throw new AssertionError("no " + topic + " in " + got.size() + " messages");
    }

    protected static IotaDeviceInfo newDevice() {
        // A random UUID as node id makes each device new to the stack, so every bind and addDevice
        // acts on one it hasn't seen before.
        return new IotaDeviceInfo(UUID.randomUUID().toString(), "maker", "Sensor", "M1", "MQTT");
    }

    /** Binds a new gateway and puts the answer into LoginConfig, as an app does; its deviceId. */
    protected String bind() {
        assertTrue(BindService.bind("code", newDevice()));
        IotaMessage rsp = last(BindService.TOPIC_BINDDEVICE_RSP);
        // The -1 default keeps a missing result field from passing as 0.
        assertEquals(0, rsp.getUint(BindService.BIND_IE_RESULT, -1));
        String deviceId = rsp.getString(BindService.BIND_IE_DEVICEID);
        assertNotNull(deviceId);
        LoginConfig.setConfig(LoginConfig.LOGIN_CONFIG_DEVICEID, deviceId);
        LoginConfig.setConfig(LoginConfig.LOGIN_CONFIG_SECRET, rsp.getString(BindService.BIND_IE_DEVICESECRET));
        LoginConfig.setConfig(LoginConfig.LOGIN_CONFIG_APPID, rsp.getString(BindService.BIND_IE_APPID));
        LoginConfig.setConfig(LoginConfig.LOGIN_CONFIG_IOCM_ADDR, rsp.getString(BindService.BIND_IE_IOCM_ADDR));
        LoginConfig.setConfig(LoginConfig.LOGIN_CONFIG_IOCM_PORT, rsp.getString(BindService.BIND_IE_IOCM_PORT));
        LoginConfig.setConfig(LoginConfig.LOGIN_CONFIG_MQTT_ADDR, rsp.getString(BindService.BIND_IE_MQTT_ADDR));
        LoginConfig.setConfig(LoginConfig.LOGIN_CONFIG_MQTT_PORT, rsp.getString(BindService.BIND_IE_MQTT_PORT));
        return deviceId;
    }

    /** Binds and logs in a new gateway; its deviceId. */
    protected String login() {
        String deviceId = bind();
        // Runs only after bind() has left the identity and addresses in LoginConfig; the last call
        // then asserts that a connected message came.
        assertTrue(LoginService.login());
        last(LoginService.TOPIC_LOGIN_CONNECTED);
        return deviceId;
    }
}
