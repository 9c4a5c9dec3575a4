/*
 * Drives a full app start under Robolectric with native graphics: it starts the fake server, sets
 * up the main activity, waits until the main frame holds a resumed fragment other than the update
 * one, and then waits for layout. It prints the shown fragment's class and every visible non-empty
 * text, then draws the decor view into an ARGB bitmap and writes that bitmap as a PNG. The server
 * is stopped in a finally block, so a failed wait or write still releases it.
 */
package org.garrorio.app;

import static org.garrorio.app.TestSupport.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.control.fragment.update.UpdateFragment;
import org.garrorio.app.server.FakeServer;
import org.garrorio.doll.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (not part of the plain test run): does the host's part, starting the server stand-in and the
 * main activity, then prints the texts of the screen that follows the update check and saves it as
 * target/start.png. Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        FakeServer server = TestSupport.startServer();
        try {
            final ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
            // The update check is shown first, so the screen to capture is the first resumed
            // fragment in the main frame that is not an UpdateFragment. The cast only runs after
            // the null and type checks have passed, because && short-circuits.
            waitFor("the screen after the update check", () -> {
                Object shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame_main);
                return shown != null && !(shown instanceof UpdateFragment) && ((android.support.v4.app.Fragment) shown).isResumed();
            });
            View root = activity.getWindow().getDecorView();
            // Bitmap.createBitmap throws on a zero width, so drawing waits until the decor view
            // has been measured.
            waitFor("a laid-out screen", () -> root.getWidth() > 0);
            System.out.println("Screen: " + activity.getSupportFragmentManager().findFragmentById(R.id.frame_main).getClass().getSimpleName());
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth first. isShown is false for any view that is hidden itself or has a
     * hidden ancestor, so returning here skips the texts of the whole hidden branch.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
