package org.garrorio.app;

import static org.garrorio.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.locks.LockSupport;

import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.server.FakeServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * The crash report: CrashHandler writes it and ends the app with System.exit(1), which this test catches and parks
 * (needs -Djava.security.manager=allow); the next start uploads the report and deletes it. CrashHandler is bound to the
 * first application of its JVM (and so to that application's cache directory), hence surefire's reuseForks=false.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /**
     * The report must hold the exception's toString, its class name then its message, as thrown by
     * the crashing thread below.
     */
    private static final String CRASH = "java.lang.IllegalStateException: crash for the report test";

    private FakeServer server;
    private SecurityManager formerManager;
    private volatile boolean blockExit;
    /**
     * Written by the parked exiting thread and read by the test thread, hence volatile; null until
     * System.exit is reached.
     */
    private volatile Integer exitStatus;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        formerManager = System.getSecurityManager();
        blockExit = true;
        // Grants every permission, so only exit is held back; without the two empty
        // checkPermission overrides the default checks could refuse Robolectric's own operations.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                if (blockExit) {
                    // The exiting thread must not return (the JVM would end) nor throw (CrashHandler would get it again).
                    exitStatus = status;
                    while (true) {
                        LockSupport.park();
                    }
                }
            }
        });
    }

    @After
    public void tearDown() {
        // Cleared before the former manager is restored, so an exit reaching this manager
        // afterwards goes through instead of parking.
        blockExit = false;
        System.setSecurityManager(formerManager);
        server.stop();
    }

    @Test
    public void uncaughtExceptionIsWrittenThenUploadedAndDeletedOnTheNextStart() throws Exception {
        final File crashFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crash/crash.txt");
        // Daemon, so the handler's thread (parked in System.exit) is one too and does not hold the JVM.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash for the report test");
        });
        crashing.setDaemon(true);
        crashing.start();
        waitFor("the app to exit", () -> exitStatus != null);
        assertEquals(1, (int) exitStatus);
        // The handler also kills the process, which Robolectric records instead of ending the JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue("no crash file at " + crashFile, crashFile.exists());
        String report = new String(Files.readAllBytes(crashFile.toPath()), Charset.defaultCharset());
        assertTrue(report, report.contains(CRASH));

        // A new start of the main screen is what sends the pending report; the file is gone only
        // once it was sent.
        Robolectric.buildActivity(ActivityMain.class).setup();
        waitFor("the report to be sent and deleted", () -> !crashFile.exists());
        assertTrue(server.clientLogs().toString(), server.clientLogs().stream().anyMatch(log -> log.contains(CRASH)));
    }
}
