/*
 * Checks where BindConfig and LoginConfig put their values, reading groups and keys of the initial
 * instance's configuration through cfg.
 */
package com.huawei.iota.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.iota.base.BaseService;
import com.huawei.iota.bind.BindConfig;
import com.huawei.usp.UspCfg;
import com.huawei.usp.UspSys;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** BindConfig and LoginConfig write the groups that the stack reads. */
public class ConfigTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        BaseService.destroy();
    }

    private static String cfg(int group, int key) {
        return new UspCfg(UspSys.getInitialInstanceId(), group).getString(key);
    }

    @Test
    public void bindConfigWritesGroup12() {
        // Refused before init; after it, address and port land in group 12 under keys 1 and 2.
        assertFalse(BindConfig.setConfig(BindConfig.BIND_CONFIG_ADDR, "127.0.0.1"));
        assertTrue(BaseService.init(tmp.getRoot() + "/work", tmp.getRoot() + "/log"));
        assertTrue(BindConfig.setConfig(BindConfig.BIND_CONFIG_ADDR, "127.0.0.1"));
        assertTrue(BindConfig.setConfig(BindConfig.BIND_CONFIG_PORT, "8943"));
        assertEquals("127.0.0.1", cfg(12, 1));
        assertEquals("8943", cfg(12, 2));
    }

    @Test
    public void loginConfigWritesEachGroupThatUsesTheValue() {
        assertTrue(BaseService.init(tmp.getRoot() + "/work", tmp.getRoot() + "/log"));
        // A null value is refused, and nothing is written to the deviceId's place.
        assertFalse(LoginConfig.setConfig(LoginConfig.LOGIN_CONFIG_DEVICEID, null));
        assertNull(cfg(57, 2));

        String[] values = {"dev", "secret", "app", "iocm", "8943", "mqtt", "8883", "topic"};
        // Uses the loop index as the config type, so types 0 to 7 take the values in the order of
        // the array.
        for (int type = 0; type < values.length; type++) {
            assertTrue(LoginConfig.setConfig(type, values[type]));
        }
        // Each row is group, key and index into values. For example, {57, 3, 1} expects secret at
        // group 57 key 3, and index 0, the deviceId, is expected in four places.
        int[][] places = {
            {57, 2, 0}, {49, 4, 0}, {45, 2, 0}, {52, 6, 0}, {57, 3, 1}, {52, 7, 1}, {57, 1, 2},
            {57, 4, 3}, {49, 1, 3}, {57, 5, 4}, {49, 2, 4}, {52, 1, 5}, {52, 2, 6}, {52, 4, 7}};
        for (int[] place : places) {
            assertEquals("group " + place[0] + " key " + place[1], values[place[2]], cfg(place[0], place[1]));
        }
    }
}
