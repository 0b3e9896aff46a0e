package com.torronex.gthkt.activity.splash;

import static org.junit.Assert.assertTrue;

import com.torronex.gthkt.ServerTestBase;
import com.torronex.gthkt.activity.main.MainActivity;

import org.junit.Test;

public class SplashActivityTest extends ServerTestBase {
    @Test
    public void storedLoginGoesStraightToMain() throws Exception {
        MainActivity main = startSignedIn(TEACHER);
        assertTrue(main != null);
    }
}
