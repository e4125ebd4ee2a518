/*
 * Tests BindService.bind: the return value says only whether the request was taken, and the
 * outcome comes back in the bind answer that GatewayTest records.
 */
package com.huawei.iota.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.iota.GatewayTest;
import com.huawei.iota.iodev.IotaDeviceInfo;
import com.huawei.iota.util.IotaMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class BindServiceTest extends GatewayTest {
    @Test
    public void bindAnswersWithTheGatewaysIdentityAndAddresses() throws Exception {
        assertTrue(BindService.bind("code", newDevice()));
        IotaMessage rsp = last(BindService.TOPIC_BINDDEVICE_RSP);
        assertEquals(0, rsp.getUint(BindService.BIND_IE_RESULT, -1));
        assertNotNull(rsp.getString(BindService.BIND_IE_DEVICEID));
        assertNotNull(rsp.getString(BindService.BIND_IE_DEVICESECRET));
        assertNotNull(rsp.getString(BindService.BIND_IE_APPID));
        // Both equal what setUp wrote into BindConfig.
        assertEquals("127.0.0.1", rsp.getString(BindService.BIND_IE_IOCM_ADDR));
        assertEquals("8943", rsp.getString(BindService.BIND_IE_MQTT_PORT));

        // Round-trips the answer through Java serialization; the device id must survive it
        // unchanged.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(rsp);
        IotaMessage copy = (IotaMessage) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(rsp.getString(BindService.BIND_IE_DEVICEID), copy.getString(BindService.BIND_IE_DEVICEID));
    }

    @Test
    public void bindWithoutABindServerAnswersResult1() {
        // With no bind server address the request is still taken, but the answer has result 1 and
        // no device id.
        BindConfig.setConfig(BindConfig.BIND_CONFIG_ADDR, null);
        assertTrue(BindService.bind("code", newDevice()));
        IotaMessage rsp = last(BindService.TOPIC_BINDDEVICE_RSP);
        assertEquals(1, rsp.getUint(BindService.BIND_IE_RESULT, -1));
        assertNull(rsp.getString(BindService.BIND_IE_DEVICEID));
    }

    @Test
    public void bindRefusesAMissingRequiredField() {
        IotaDeviceInfo gateway = newDevice();
        gateway.model = null;
        // A null model or a null device is refused on the spot, and no answer reaches the
        // observer.
        assertFalse(BindService.bind("code", gateway));
        assertFalse(BindService.bind("code", null));
        assertTrue(got.isEmpty());
    }
}
