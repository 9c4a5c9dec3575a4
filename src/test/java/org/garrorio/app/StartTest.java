/*
 * Robolectric tests of the app's start. Each test gets a fresh FakeServer beforehand and stops it
 * afterwards, builds ActivityMain, then runs the main looper through waitFor until login shows.
 * The second test first has the server offer a newer version, checks the update dialog's text and
 * cancels it.
 */
package org.garrorio.app;

import static org.garrorio.app.TestSupport.showsText;
import static org.garrorio.app.TestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.control.fragment.agreement.LoginFragment;
import org.garrorio.app.server.FakeServer;
import org.garrorio.doll.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private FakeServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * True only if the main frame holds a LoginFragment and a shown TextView reads exactly 手机登录;
     * showsText skips hidden views, so the fragment alone is not enough.
     */
    private static boolean showsLogin(ActivityMain activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof LoginFragment
                && showsText(activity.getWindow().getDecorView(), "手机登录");
    }

    @Test
    public void freshStartShowsLogin() throws Exception {
        final ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        waitFor("the login screen", () -> showsLogin(activity));
    }

    @Test
    public void newerVersionShowsItsNotesAndCancelGoesOnToLogin() throws Exception {
        // Set before the activity is built, so the check made while it starts already finds the
        // newer version.
        server.setNewVersion(99, "9.9.0", "修复了一些问题", "http://web.shop.example/app.apk", false);
        final ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // getLatestDialog gives null while no dialog has been shown yet, so it is checked before
        // isShowing.
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(showsText(dialog.getWindow().getDecorView(), "9.9.0"));
        assertTrue(showsText(dialog.getWindow().getDecorView(), "修复了一些问题"));

        dialog.findViewById(R.id.image_cancel).performClick();
        waitFor("the login screen", () -> showsLogin(activity));
    }
}
