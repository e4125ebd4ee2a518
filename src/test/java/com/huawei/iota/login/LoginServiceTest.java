/*
 * Tests LoginService's connect and disconnect messages; reason() gives the reason field of the
 * newest disconnect, or -1 if it is missing.
 */
package com.huawei.iota.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.iota.GatewayTest;
import com.huawei.usp.UspCfg;
import com.huawei.usp.UspSys;

import org.junit.Test;

public class LoginServiceTest extends GatewayTest {
    private int reason() {
        return last(LoginService.TOPIC_LOGIN_DISCONNECT).getUint(LoginService.LOGIN_IE_REASON, -1);
    }

    @Test
    public void loginConnectsWithTheNewAccessToken() {
        bind();
        assertTrue(LoginService.login());
        String token = last(LoginService.TOPIC_LOGIN_CONNECTED).getString(LoginService.LOGIN_IE_ACCTOKEN);
        // The token the connected message reports is the one stored in group 45 key 1.
        assertEquals(new UspCfg(UspSys.getInitialInstanceId(), 45).getString(1), token);
        assertEquals(LoginService.LOGIN_STATUS_CONNECTED,
                last(LoginService.TOPIC_LOGIN_CONNECTED).getUint(LoginService.LOGIN_IE_STATUS, -1));
    }

    @Test
    public void logoutDisconnectsWithNoReason() {
        login();
        assertTrue(LoginService.logout());
        assertEquals(LoginService.LOGIN_REASON_NULL, reason());
    }

    @Test
    public void loginIsRefusedWithAMappedReason() {
        bind();
        LoginConfig.setConfig(LoginConfig.LOGIN_CONFIG_SECRET, "wrong");
        // login's return value isn't checked; the refusal shows up as a disconnect message.
        LoginService.login();
        assertEquals(LoginService.LOGIN_REASON_AUTH_FAILED, reason());

        // The secret is still wrong, yet an unbound id is reported as a missing device, not as
        // failed authentication.
        LoginConfig.setConfig(LoginConfig.LOGIN_CONFIG_DEVICEID, "never-bound");
        LoginService.login();
        assertEquals(LoginService.LOGIN_REASON_DEVICE_NOEXIST, reason());
    }
}
