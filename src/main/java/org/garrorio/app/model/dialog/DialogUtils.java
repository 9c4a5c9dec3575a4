/*
 * Shows the app's modal dialogs and toasts through static methods that share one dialog slot. Each
 * show method first dismisses whatever dialog is held, then builds a new MaterialDialog with a
 * title and content view, wires its buttons and shows it, so the fields always refer to the most
 * recently shown dialog. Choices go back to the caller through OnInputListener or
 * OnItemSelectListener, always after the dialog is dismissed, and cancel buttons never call the
 * listener. showToast checks that the activity is still alive before handing the message to
 * MaterialToast.
 */
package org.garrorio.app.model.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.util.DisplayUtil;
import org.garrorio.app.view.emoji.ContainsEmojiEditText;
import org.garrorio.app.view.material.MaterialDialog;
import org.garrorio.doll.R;

@SuppressLint("InflateParams")
public class DialogUtils {
    /**
     * The one dialog these methods keep, replaced on every show call. Click handlers read this
     * field when they run rather than capturing it, so a handler always acts on whichever dialog
     * was shown last.
     */
    private static MaterialDialog dialog;
    private static LinearLayout chatLayout;
    private static LinearLayout momentLayout;
    /**
     * Content view and edit field of the latest dialog; the edit and share handlers read them at
     * click time to hide the soft keyboard and to fetch the typed text.
     */
    private static View contentView;
    private static ContainsEmojiEditText editText;

    /**
     * Does nothing before the first dialog is shown; afterwards the dismissed dialog stays
     * referenced, so a later call dismisses it again.
     */
    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The loading layout gets no buttons, so callers end it with dismiss() or by showing another
     * dialog.
     */
    public static void showLoading(Activity activity, String title) {
        dismiss();

        dialog = new MaterialDialog(activity);
        dialog.setTitle(title);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(activity);
        contentView = inflater.inflate(R.layout.dialog_loading, null, false);
        dialog.setContentView(contentView);
        dialog.show(true);
    }

    /**
     * length is the input limit given to the edit field, and error is the toast text shown when OK
     * is pressed with an empty field.
     */
    public static void showEditDialog(Activity activity, String title, String old, int length, String error, OnInputListener listener) {
        dismiss();

        dialog = new MaterialDialog(activity);
        dialog.setTitle(title);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(activity);
        contentView = inflater.inflate(R.layout.dialog_edit, null, false);

        editText = (ContainsEmojiEditText) contentView.findViewById(R.id.edit_content);
        editText.setInputLimit(null, length);

        // A null old value, or one equal to the literal "请输入", leaves the field empty. Otherwise
        // the text is prefilled and the cursor goes to its end, or one before the end when the
        // text fills the limit: with limit 10 and 10 characters it lands at 9.
        if (old != null && !"请输入".equals(old)) {
            editText.setText(old);
            editText.setSelection(length == editText.getText().length() ? editText.getText().length() - 1 : editText.getText().length());
        }

        dialog.setContentView(contentView);
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden on every OK press, whether or not the input is accepted.
                AppConfig.hideSoftInput(contentView);

                // Empty input keeps the dialog open and only shows the error toast; any other
                // text, even whitespace, dismisses the dialog and is passed to the listener.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    DialogUtils.showToast(activity, error);
                } else {
                    dialog.dismiss();
                    listener.onInput(editText.getText().toString());
                }
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConfig.hideSoftInput(contentView);
                dialog.dismiss();
            }
        });
        dialog.show(false);
    }

    /**
     * Rows are the strings of list in order, and a null list gives an empty list with only the
     * cancel button. The tapped row's position goes to the listener and matches its index in list.
     */
    public static void showListDialog(Activity activity, String title, List<String> list, OnItemSelectListener listener) {
        dismiss();

        dialog = new MaterialDialog(activity);
        dialog.setTitle(title);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);

        ListView listView = new ListView(activity);
        listView.setDividerHeight(DisplayUtil.dpToPx(0.5f));
        listView.setDivider(new ColorDrawable(DisplayUtil.getColorValue(R.color.background_line)));
        listView.setVerticalScrollBarEnabled(true);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.dialog_list);
        if (list != null) {
            for (int i=0; i<list.size(); i++) {
                adapter.add(list.get(i));
            }
        }
        listView.setAdapter(adapter);
        dialog.setContentView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dialog.dismiss();
                listener.onSelect(i);
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show(false);
    }

    /**
     * OK reports the fixed index -1 to the listener, since there is no item to select; cancel
     * reports nothing.
     */
    public static void showMessageDialog(Activity activity, String message, OnItemSelectListener listener) {
        dismiss();

        dialog = new MaterialDialog(activity);
        dialog.setTitle("提示");
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listener.onSelect(-1);
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show(false);
    }

    /**
     * Tapping the first layout reports index 0 to the listener and the second reports 1.
     */
    public static void showShareDialog(Activity activity, OnItemSelectListener listener) {
        dismiss();

        dialog = new MaterialDialog(activity);
        dialog.setTitle("分享到微信");
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(activity);
        contentView = inflater.inflate(R.layout.dialog_share, null, false);

        chatLayout = (LinearLayout) contentView.findViewById(R.id.linear_chat);
        momentLayout = (LinearLayout) contentView.findViewById(R.id.linear_moment);

        dialog.setContentView(contentView);
        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onSelect(0);
            }
        });
        momentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onSelect(1);
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConfig.hideSoftInput(contentView);
                dialog.dismiss();
            }
        });
        dialog.show(false);
    }

    /**
     * Shows a toast only for a non-null activity that is still alive. isDestroyed exists from API
     * 17, so older versions fall back to isFinishing.
     */
    public static void showToast(Activity activity, String message) {
        boolean canShow;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            canShow = activity != null && !activity.isDestroyed();
        } else {
            canShow = activity != null && !activity.isFinishing();
        }

        if (canShow) {
            MaterialToast.create(activity, message, MaterialToast.LENGTH_SHORT).show();
        }
    }
}
