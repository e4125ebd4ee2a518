/*
 * Tests BaseService without observers: init and destroy, the version string, the size and count
 * limits of the log files, and raw configuration values.
 */
package com.huawei.iota.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.huawei.iota.iodev.datatrans.DataTransService;
import com.huawei.usp.UspCfg;
import com.huawei.usp.UspLog;
import com.huawei.usp.UspSys;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BaseServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Destroys after each test so the next init succeeds, and resets the log config so the
        // two-file limit of one test doesn't carry over.
        BaseService.destroy();
        BaseService.setLogConfig(new LogConfig(10));
    }

    private boolean init() {
        return BaseService.init(tmp.getRoot() + "/work", tmp.getRoot() + "/log");
    }

    @Test
    public void initBringsTheLayersUpAndDestroyTakesThemDown() {
        // Before init dataReport returns false; a second init returns false while the stack stays
        // up and keeps taking requests.
        assertFalse(DataTransService.dataReport(1, "r", "d", "s", "{}"));
        assertTrue(init());
        assertFalse("already up", init());
        assertTrue(DataTransService.dataReport(1, "r", "d", "s", "{}"));
        BaseService.destroy();
        assertFalse(DataTransService.dataReport(1, "r", "d", "s", "{}"));
        assertTrue("up again after destroy", init());
    }

    @Test
    public void getVersionGivesTheStacksVersion() {
        assertNotNull(BaseService.getVersion());
        assertFalse(BaseService.getVersion().isEmpty());
    }

    @Test
    public void setLogConfigSetsTheSizeAndCountOfTheLogFiles() {
        // Zero is refused in the one-argument form and as second argument; the checks below show
        // LogConfig(2, 2000) means two files of about 2000 bytes.
        assertFalse(BaseService.setLogConfig(new LogConfig(0)));
        assertFalse(BaseService.setLogConfig(new LogConfig(2, 0)));
        assertTrue(BaseService.setLogConfig(new LogConfig(2, 2000)));
        assertTrue(init());
        // Writes 100 lines through the stack's logger; after destroy, usp0 and usp1 must exist,
        // each under 2200 bytes, and usp2 must not.
        for (int i = 0; i < 100; i++) {
            UspLog.i("BaseServiceTest", "line " + i);
        }
        BaseService.destroy();
        File log = new File(tmp.getRoot(), "log");
        for (int i = 0; i < 2; i++) {
            File file = new File(log, "usp" + i + ".log");
            assertTrue(file.exists());
            assertTrue(file.length() < 2000 + 200);
        }
        assertFalse(new File(log, "usp2.log").exists());
    }

    @Test
    public void setConfigStoresTheValueOnceUp() {
        // Before init the value is refused; after it, group 20 key 3 of the initial instance holds
        // what was set.
        assertFalse(BaseService.setConfig(20, 3, "before"));
        assertTrue(init());
        assertTrue(BaseService.setConfig(20, 3, "value"));
        assertEquals("value", new UspCfg(UspSys.getInitialInstanceId(), 20).getString(3));
    }
}
