/*
 * Builds one shared Toast with a custom layout on first use and reuses it for every later message,
 * updating only the duration and message text while the title stays fixed. Because the same
 * instance is returned each time, a new call changes the text of a toast already on screen.
 */
package org.garrorio.app.model.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.garrorio.app.model.util.DisplayUtil;
import org.garrorio.doll.R;

public class MaterialToast extends Toast {
    /**
     * Built once by create and kept for the life of the process. The views are looked up once, so
     * later calls only set text.
     */
    private static Toast toast;
    private static View view;
    private static TextView title;
    private static TextView message;

    public static Toast create(Activity activity, CharSequence text, int duration) {
        if (toast == null) {
            // The application's context, as the toast and its view outlive this activity.
            toast = new Toast(activity.getApplicationContext());

            LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
            view = inflater.inflate(R.layout.dialog_material, null);
            title = (TextView) view.findViewById(R.id.title);
            message = (TextView) view.findViewById(R.id.message);

            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, DisplayUtil.dpToPx(160f));
        }
        toast.setDuration(duration);

        title.setText("提示");
        message.setText(text);

        return toast;
    }

    protected MaterialToast() {
        super(null);
    }
}
