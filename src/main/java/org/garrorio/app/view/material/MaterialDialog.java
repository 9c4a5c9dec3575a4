/*
 * Wraps a platform Dialog around one inflated frame holding a title, a message, a custom content
 * area and two text buttons. The constructor finds every part and builds the dialog. Each setter
 * fills one part and makes it visible, and show decides whether the button row appears and sizes
 * the window. Setters work before or after show because they change the same views. Nothing here
 * dismisses the dialog on a button click, so the listeners must call dismiss themselves.
 */
package org.garrorio.app.view.material;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.garrorio.doll.R;

/**
 * 标题、内容、自定义视图和底部两个按钮组成的对话框; 未设置的部分不显示
 */
@SuppressLint("InflateParams")
public class MaterialDialog {
    /**
     * Used by show to read the screen width.
     */
    private Context context;
    private Dialog dialog;
    private View frameView;
    private TextView titleView;
    private TextView messageView;
    private FrameLayout contentLayout;
    private LinearLayout buttonLayout;
    private TextView positiveButton;
    private TextView negativeButton;
    /**
     * Back key only; touching outside is set apart by setCanceledOnTouchOutside.
     */
    private boolean cancelable = true;

    public MaterialDialog(Context context) {
        this.context = context;
        // Inflated with no parent; the dialog's setContentView then attaches the frame.
        frameView = LayoutInflater.from(context).inflate(R.layout.dialog_material_frame, null);
        titleView = (TextView) frameView.findViewById(R.id.text_dialogTitle);
        messageView = (TextView) frameView.findViewById(R.id.text_dialogMessage);
        contentLayout = (FrameLayout) frameView.findViewById(R.id.frame_dialogContent);
        buttonLayout = (LinearLayout) frameView.findViewById(R.id.linear_dialogButton);
        positiveButton = (TextView) frameView.findViewById(R.id.text_dialogPositive);
        negativeButton = (TextView) frameView.findViewById(R.id.text_dialogNegative);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(frameView);
        // A transparent window background leaves the frame's own background as the only one drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Returning true consumes the back key and keeps the dialog open. Returning false
                // leaves the key to the dialog's default handling, which cancels it. The field is
                // read on each key press, so setCancelable takes effect at any time.
                return keyCode == KeyEvent.KEYCODE_BACK && !cancelable;
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setContentView(View view) {
        // Replaces any view set before.
        contentLayout.removeAllViews();
        contentLayout.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setVisibility(View.VISIBLE);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(View.VISIBLE);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(View.VISIBLE);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setBackgroundResource(int resId) {
        frameView.setBackgroundResource(resId);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    /**
     * @param loading true 为无按钮的加载样式
     */
    public void show(boolean loading) {
        boolean hasButton = positiveButton.getVisibility() == View.VISIBLE || negativeButton.getVisibility() == View.VISIBLE;
        // The button row shows only when not loading and at least one button was set; the loading
        // style hides it even if buttons were set.
        buttonLayout.setVisibility(!loading && hasButton ? View.VISIBLE : View.GONE);
        dialog.show();
        // The width is 85 percent of the screen width, so 1080 px gives 918. It is reapplied on
        // every show.
        dialog.getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f),
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
