package org.garrorio.app;

import static org.garrorio.app.TestSupport.waitFor;

import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.server.FakeServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private FakeServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void phoneLoginLandsOnHome() throws Exception {
        ActivityMain main = TestSupport.logIn(server, FakeServer.MOBILE_MING);
    }
}
