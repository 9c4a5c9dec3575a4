package org.garrorio.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.garrorio.app.server.FakeServer;

/** What the tests share: the server stand-in reached as the JVM's proxy, and waiting for the app's asynchronous work. */
public final class TestSupport {

    private TestSupport() {
    }

    public static FakeServer startServer() throws Exception {
        return new FakeServer().start().useAsProxy();
    }

    /** Runs the main looper until the condition holds, or fails after 30 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Whether a shown view under root has exactly this text. */
    public static boolean showsText(View root, String text) {
        if (root == null || !root.isShown()) {
            return false;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
