package com.valtavo.ss.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.IpCheckCallback;
import app.core.prefs.CommonPrefs;

import com.valtavo.ss.testing.AppTestBase;

import org.junit.Test;

/**
 * J37: the main screen looks up the public IP and whether it is in mainland China.
 */
public class PublicIpTest extends AppTestBase {

    @Test
    public void mainScreenStoresPublicIpAndChinaFlag() throws Exception {
        try {
            server.setLocation("127.0.0.1", "中国 上海");
            launchMain();
            waitFor("the China flag", () -> CommonPrefs.getInstance().getBoolean("af", false));
            waitFor("the public IP", () -> "127.0.0.1".equals(CommonPrefs.getInstance().getString("h", null)));

            server.setLocation("127.0.0.1", "Germany");
            launchMain();
            waitFor("the China flag cleared", () -> !CommonPrefs.getInstance().getBoolean("af", true));
        } finally {
            server.setLocation("127.0.0.1", "本机地址");
        }
    }

    /** A page cut off inside the IP block is passed over; one with a block before it is read. */
    @Test
    public void ipPageIsReadBetweenItsOwnMarkers() {
        new IpCheckCallback().onSuccess(null, null, "<pre>IP\t: 127.0.0.1\n地址\t: 中国");
        assertFalse(CommonPrefs.getInstance().getBoolean("af", false));
        new IpCheckCallback().onSuccess(null, null, "<pre>menu</pre><pre>IP\t: 127.0.0.1\n地址\t: 中国\n</pre>");
        assertTrue(CommonPrefs.getInstance().getBoolean("af", false));
    }
}
