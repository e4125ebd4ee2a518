/*
 * Tests DataTransService after login: each request returns true and its answer echoes the cookie
 * given. A command sent for the gateway reaches observers with its fields as strings.
 */
package com.huawei.iota.iodev.datatrans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.huawei.iota.GatewayTest;
import com.huawei.iota.util.IotaMessage;
import com.huawei.usp.IotPlatform;

import org.junit.Test;

public class DataTransServiceTest extends GatewayTest {
    @Test
    public void dataReportAnswersWithItsCookie() {
        String gatewayId = login();
        // Reports for the gateway's own id, which login() returned; the answer repeats both that
        // id and cookie 11.
        assertTrue(DataTransService.dataReport(11, "req-1", gatewayId, "Temperature", "{\"t\":21}"));
        IotaMessage rsp = last(DataTransService.TOPIC_DATA_REPORT_RSP);
        assertEquals(0, rsp.getUint(DataTransService.DATATRANS_IE_RESULT, -1));
        assertEquals(11, rsp.getUint(DataTransService.DATATRANS_IE_COOKIE, -1));
        assertEquals(gatewayId, rsp.getString(DataTransService.DATATRANS_IE_DEVICEID));
    }

    @Test
    public void mqttDataPubAnswersWithItsCookieAndTopic() {
        login();
        assertTrue(DataTransService.mqttDataPub(13, "/gateway/data", 1, new byte[] {1, 2}));
        IotaMessage rsp = last(DataTransService.TOPIC_MQTT_PUB_RSP);
        assertEquals(0, rsp.getUint(DataTransService.DATATRANS_IE_RESULT, -1));
        assertEquals(13, rsp.getUint(DataTransService.DATATRANS_IE_COOKIE, -1));
        assertEquals("/gateway/data", rsp.getString(DataTransService.DATATRANS_IE_TOPIC));
    }

    @Test
    public void aCommandReachesObserversAsText() {
        String gatewayId = login();
        // Sent for the logged-in gateway; the command message carries a request id the test never
        // gave, so only its presence is checked.
        IotPlatform.sendCommand(gatewayId, "Switch", "SET", "{\"on\":true}");
        IotaMessage cmd = last(DataTransService.TOPIC_COMMAND_RECEIVE);
        assertEquals(gatewayId, cmd.getString(DataTransService.DATATRANS_IE_DEVICEID));
        assertEquals("Switch", cmd.getString(DataTransService.DATATRANS_IE_SERVICEID));
        assertEquals("SET", cmd.getString(DataTransService.DATATRANS_IE_METHOD));
        assertEquals("{\"on\":true}", cmd.getString(DataTransService.DATATRANS_IE_CMDCONTENT));
        assertNotNull(cmd.getString(DataTransService.DATATRANS_IE_REQUSTID));
    }

    @Test
    public void dataRequestsRefuseACookieOutOf1To65535() {
        // No login here: a cookie of 0 or 65536 is refused at once, returning false with no
        // message.
        assertFalse(DataTransService.dataReport(0, "r", "d", "s", "{}"));
        assertFalse(DataTransService.mqttDataPub(65536, "t", 0, new byte[0]));
        assertTrue(got.isEmpty());
    }
}
