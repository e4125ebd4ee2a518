/*
 * Tests HubService's add, remove and status requests and the platform removing the gateway. As
 * elsewhere, true only means a request was taken. Success, an existing or missing device, or
 * failure come back in the result field of the answer, which result() reads from the newest answer
 * of a topic.
 */
package com.huawei.iota.iodev.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.huawei.iota.GatewayTest;
import com.huawei.iota.iodev.IodevService;
import com.huawei.iota.iodev.IotaDeviceInfo;
import com.huawei.iota.login.LoginService;
import com.huawei.iota.util.IotaMessage;
import com.huawei.usp.IotPlatform;

import org.junit.Test;

public class HubServiceTest extends GatewayTest {
    private int result(String topic) {
        // -1 stands for a missing result field.
        return last(topic).getUint(HubService.HUB_IE_RESULT, -1);
    }

    @Test
    public void addDeviceAnswersWithTheNewDeviceId() {
        login();
        IotaDeviceInfo sensor = newDevice();
        assertTrue(HubService.addDevice(7, sensor));
        IotaMessage rsp = last(HubService.TOPIC_ADDDEV_RSP);
        assertEquals(HubService.HUB_RESULT_SUCCESS, rsp.getUint(HubService.HUB_IE_RESULT, -1));
        assertEquals(7, rsp.getUint(HubService.HUB_IE_COOKIE, -1));
        assertNotNull(rsp.getString(HubService.HUB_IE_DEVICEID));

        // The same sensor, with the same node id, added again: the request is still taken, but the
        // answer says the device exists.
        assertTrue(HubService.addDevice(8, sensor));
        assertEquals(HubService.HUB_RESULT_DEVICE_EXIST, result(HubService.TOPIC_ADDDEV_RSP));
    }

    @Test
    public void rmvDeviceRemovesAnAddedDevice() {
        login();
        HubService.addDevice(1, newDevice());
        String deviceId = last(HubService.TOPIC_ADDDEV_RSP).getString(HubService.HUB_IE_DEVICEID);
        assertTrue(HubService.rmvDevice(2, deviceId));
        assertEquals(HubService.HUB_RESULT_SUCCESS, result(HubService.TOPIC_RMVDEV_RSP));
        assertEquals(2, last(HubService.TOPIC_RMVDEV_RSP).getUint(HubService.HUB_IE_COOKIE, -1));

        // Removing the same id a second time is answered with the not-exist result.
        assertTrue(HubService.rmvDevice(3, deviceId));
        assertEquals(HubService.HUB_RESULT_DEVICE_NOTEXIST, result(HubService.TOPIC_RMVDEV_RSP));
    }

    @Test
    public void updateDeviceStatusAnswersForAKnownDevice() {
        String gatewayId = login();
        // The gateway's own id is a known device, so its status can be updated; an id the hub
        // never issued gets the not-exist result.
        assertTrue(HubService.updateDeviceStatus(4, gatewayId, "ONLINE", "NONE"));
        IotaMessage rsp = last(HubService.TOPIC_DEVSTATUS_RSP);
        assertEquals(HubService.HUB_RESULT_SUCCESS, rsp.getUint(HubService.HUB_IE_RESULT, -1));
        assertEquals(gatewayId, rsp.getString(HubService.HUB_IE_DEVICEID));

        assertTrue(HubService.updateDeviceStatus(5, "unknown", "ONLINE", "NONE"));
        assertEquals(HubService.HUB_RESULT_DEVICE_NOTEXIST, result(HubService.TOPIC_DEVSTATUS_RSP));
    }

    @Test
    public void hubRequestsFailBeforeLogin() {
        // Bound but not logged in: the request is taken, yet answered with the failed result.
        bind();
        assertTrue(HubService.addDevice(1, newDevice()));
        assertEquals(HubService.HUB_RESULT_FAILED, result(HubService.TOPIC_ADDDEV_RSP));
    }

    @Test
    public void hubRequestsRefuseABadCookieOrAMissingField() {
        IotaDeviceInfo sensor = newDevice();
        // A cookie of 0 or 65536, or a device without its protocol type, is refused before any
        // answer is sent.
        assertFalse(HubService.addDevice(0, sensor));
        assertFalse(HubService.rmvDevice(65536, "d"));
        assertFalse(HubService.updateDeviceStatus(0, "d", "ONLINE", "NONE"));
        sensor.protocolType = null;
        assertFalse(HubService.addDevice(1, sensor));
        assertTrue(got.isEmpty());
    }

    @Test
    public void theGatewayRemovedByThePlatformIsUnbound() {
        String gatewayId = login();
        // The unbind message names the removed gateway. LoginConfig still holds its id from
        // bind(), so the next login is answered with a disconnect whose reason is that the device
        // doesn't exist.
        IotPlatform.removeGateway(gatewayId);
        assertEquals(gatewayId, last(HubService.TOPIC_UNBIND_DEVICE).getString(IodevService.IODEV_IE_DEVICEID));

        LoginService.login();
        assertEquals(LoginService.LOGIN_REASON_DEVICE_NOEXIST,
                last(LoginService.TOPIC_LOGIN_DISCONNECT).getUint(LoginService.LOGIN_IE_REASON, -1));
    }
}
