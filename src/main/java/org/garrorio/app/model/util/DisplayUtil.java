/*
 * Converts dp to pixels and resolves color resources through the application context.
 */
package org.garrorio.app.model.util;

import android.support.v4.content.ContextCompat;

import org.garrorio.app.control.MyApplication;

/**
 * Unit and color lookups against the application context.
 */
public class DisplayUtil {

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds: 6 dp at density 2.75 gives 16.5 + 0.5, which
        // becomes 17.
        return (int) (dp * MyApplication.getAppContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getColorValue(int colorRes) {
        return ContextCompat.getColor(MyApplication.getAppContext(), colorRes);
    }
}
