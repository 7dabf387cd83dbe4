package com.valtavo.ss.feedback;

import static org.junit.Assert.assertEquals;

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
}
