package org.garrorio.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.garrorio.app.control.activity.ActivityDetail;
import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.control.fragment.agreement.LoginFragment;
import org.garrorio.app.control.fragment.home.HomeFragment;
import org.garrorio.app.server.FakeServer;
import org.garrorio.doll.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: the server stand-in reached as the JVM's proxy, and waiting for the app's asynchronous work. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The screens these helpers started, closed by {@link #stopServer}. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    public static FakeServer startServer() throws Exception {
        return new FakeServer().start().useAsProxy();
    }

    /**
     * Lets the replies on their way reach their screens, closes the screens these helpers started (so that nothing of
     * one test, such as the home screen's polling, runs on into the next) and stops the server.
     */
    public static void stopServer(FakeServer server) throws Exception {
        // This is a fixed one-second wait that runs the main looper even when nothing is pending,
        // so every test pays it.
        final long end = System.currentTimeMillis() + 1000;
        waitFor("the replies on their way", () -> System.currentTimeMillis() > end);
        for (ActivityController<?> screen : screens) {
            // Screens are taken down in lifecycle order: pause, then stop, then destroy.
            screen.pause().stop().destroy();
        }
        screens.clear();
        // This runs whatever the teardown posted before the server goes away.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Runs the main looper until the condition holds, or fails after 30 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The condition is checked before the deadline, so one that holds late still passes. fail
        // throws, which ends the loop.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Work posted to the main looper, such as delivered replies, runs only here on the
            // test thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The short sleep gives background threads, such as network calls, time to
                // progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Looks again at once.
            }
        }
    }

    /** Whether a shown view under root has exactly this text. */
    public static boolean showsText(View root, String text) {
        // Hidden views, and everything under them, never match.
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

    /** The detail screen that the app asked to start last (DetailNavigator starts them from the application). */
    public static ActivityDetail openStartedDetail() throws Exception {
        // Robolectric only records a start. This takes the intent off the queue and builds the
        // screen itself, so each call consumes one start.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            fail("no screen was started");
        }
        ActivityController<ActivityDetail> screen = Robolectric.buildActivity(ActivityDetail.class, intent).setup();
        screens.add(screen);
        final ActivityDetail detail = screen.get();
        waitFor("the detail screen", () -> detail.getSupportFragmentManager().findFragmentById(R.id.frame_main) != null);
        // One more looper run lets the new fragment's posted work finish before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    public static void type(android.app.Activity activity, int editId, String text) {
        ((EditText) activity.findViewById(editId)).setText(text);
    }

    public static void click(android.app.Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
    }

    /**
     * Waits for this message in the latest toast (the app's MaterialToast: a custom view holding R.id.message), then
     * forgets the toasts, so that the next wait sees only new ones.
     */
    public static void waitForToast(final String text) throws Exception {
        waitFor("the toast " + text, () -> ShadowToast.getLatestToast() != null
                && text.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString()));
        ShadowToast.reset();
    }

    public static ActivityMain startAtLogin() throws Exception {
        ActivityController<ActivityMain> screen = Robolectric.buildActivity(ActivityMain.class).setup();
        screens.add(screen);
        final ActivityMain main = screen.get();
        waitFor("the login screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof LoginFragment);
        return main;
    }

    /** Starts the app and logs in by phone and SMS code, as a user would; returns the main screen showing home. */
    public static ActivityMain logIn(final FakeServer server, final String mobile) throws Exception {
        final ActivityMain main = startAtLogin();
        click(main, R.id.relative_phone);
        ActivityDetail phoneLogin = openStartedDetail();
        type(phoneLogin, R.id.edit_phone, mobile);
        click(phoneLogin, R.id.relative_code);
        // The code is read back from the fake server, which keeps what it sent to each number.
        waitFor("the SMS code", () -> server.smsCode(mobile) != null);
        type(phoneLogin, R.id.edit_code, server.smsCode(mobile));
        click(phoneLogin, R.id.image_confirm);
        // The fragment must also be resumed, so home has finished starting before tests click its
        // tabs.
        waitFor("the home screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof HomeFragment
                && main.getSupportFragmentManager().findFragmentById(R.id.frame_main).isResumed());
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
