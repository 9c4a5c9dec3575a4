/*
 * Phone login screen: the user asks for an SMS code, then logs in with phone and code. The code
 * button validates the number, stores it in phone and runs load 3; a successful send starts a
 * two-minute countdown that keeps the button disabled. The confirm button needs a stored phone and
 * a non-empty code, then runs load 5, whose success goes through LoginFragment.storeLogin. The 201
 * broadcast that follows closes the screen. A daemon Timer drives the countdown and is cancelled
 * when a countdown restarts and when the view is destroyed.
 */
package org.garrorio.app.control.fragment.agreement;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.DetailNavigator;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.remote.UserApi;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.util.DisplayUtil;
import org.garrorio.app.model.util.PhoneValidator;
import org.garrorio.doll.R;

/**
 * 手机登录Fragment
 *
 */

public class PhoneLoginFragment extends BaseFragment implements View.OnClickListener{

    private EditText editPhone;
    private EditText editCode;
    private TextView textCode;
    private ImageView imageConfirm;

    private RelativeLayout relativeCode;
    private LinearLayout linearRegister;

    /**
     * The timer and its task are created, cancelled and nulled together, so a non-null timer means
     * the task is set too.
     */
    private TimerTask countdownTask;
    private Timer countdownTimer;
    private DecimalFormat format;
    /**
     * Seconds left; read and decremented only inside the runnable posted to the UI thread.
     */
    private int countdown;

    private String phone;
    private String smsCode;

    /**
     * Cancels any running countdown first so two tasks never decrement the same counter, then
     * ticks once a second from 120. The first tick runs at once and shows 120秒, and tick k shows
     * 121 − k. The 120th tick shows 01秒 and drops the counter to 0, which restores the red,
     * enabled button and cancels the timer.
     */
    private void startCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
            countdownTask.cancel();
            countdownTask = null;
        }
        // Disabled while counting, so no new code can be requested until the countdown ends.
        relativeCode.setEnabled(false);
        relativeCode.setBackgroundResource(R.drawable.button_gray);
        textCode.setTextColor(DisplayUtil.getColorValue(R.color.gray));
        countdown = 120;

        // A daemon timer thread runs the TimerTask, so every view update is posted back to the UI
        // thread.
        countdownTimer = new Timer(true);
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The 00 format pads to two digits, so 9 shows as 09 while 120 stays 120.
                        textCode.setText(format.format(countdown) + "秒");
                        countdown--;
                        if (countdown <= 0) {
                            relativeCode.setEnabled(true);
                            relativeCode.setBackgroundResource(R.drawable.button_red);
                            textCode.setText("获取验证码");
                            textCode.setTextColor(DisplayUtil.getColorValue(R.color.white));
                            if (countdownTimer != null) {
                                countdownTimer.cancel();
                                countdownTimer = null;
                                countdownTask.cancel();
                                countdownTask = null;
                            }
                        }
                    }
                });
            }
        };
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login_phone;
    }

    @Override
    public void onPreLoad(int loadType) {

    }

    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {
        // Broadcast 201 closes this screen, whether this screen or a stacked register screen logged
        // in.
        if (broadcastType == 201) {
            exitActivity();
        }
    }

    @Override
    public void init(Bundle bundle) {
        format = new DecimalFormat("00");
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        // Resets the code button to its enabled red state with the default label.
        textCode.setText("");
        relativeCode.setEnabled(true);
        relativeCode.setBackgroundResource(R.drawable.button_red);
        textCode.setText("获取验证码");
        textCode.setTextColor(DisplayUtil.getColorValue(R.color.white));
    }

    @Override
    public void initViews(View view) {
        editPhone = (EditText) view.findViewById(R.id.edit_phone);
        editCode = (EditText) view.findViewById(R.id.edit_code);
        textCode = (TextView) view.findViewById(R.id.text_code);
        imageConfirm = (ImageView) view.findViewById(R.id.image_confirm);

        relativeCode = (RelativeLayout) view.findViewById(R.id.relative_code);
        linearRegister = (LinearLayout) view.findViewById(R.id.linear_register);
    }

    @Override
    public void bindViews() {
        relativeCode.setOnClickListener(this);
        imageConfirm.setOnClickListener(this);
        linearRegister.setOnClickListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
        // Request 3 sends an SMS code with type 2 (login), and request 5 logs in.
        if (loadType == 3) {
            UserApi.sendSmsCode(phone, 2, new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo info) {
                    DialogUtils.dismiss();
                    if (info.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), info.getMessage());

                    } else {
                        DialogUtils.showToast(getActivity(), "验证码发送成功!");
                        // The reply can arrive after the view is gone; startCountdown touches
                        // views, so it runs only while the view exists.
                        if (getView() != null) {
                            startCountdown();
                        }
                    }
                }
            });
        } else if (loadType == 5) {
            UserApi.login(phone, smsCode, new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo info) {
                    DialogUtils.dismiss();
                    if (info.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), info.getMessage());

                    } else {
                        // The 201 sent on storing also closes this screen.
                        LoginFragment.storeLogin(info);
                    }
                }
            });
        }
    }

    @Override
    public void onViewDestroyed() {
        // Stops the ticks so no posted update touches views of a destroyed layout.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    @Override
    public void onLoadFinished(int loadType) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_code: {
                AppConfig.hideSoftInput(editPhone);
                // The phone is captured when a code is requested. Login reuses this value, so
                // later edits to the field are ignored.
                String number = editPhone.getText().toString();
                if (!PhoneValidator.isPhoneNumber(number)) {
                    DialogUtils.showToast(getActivity(), "请输入正确的手机号码!");
                    break;
                }
                phone = number;

                loadDataWithTip(3, "正在发送验证码");
                break;
            }
            case R.id.image_confirm: {
                AppConfig.hideSoftInput(editPhone);
                smsCode = editCode.getText().toString();
                // phone stays empty only until a number first passes validation; a failed SMS send
                // still leaves it set, so this check does not prove a code was sent.
                if (TextUtils.isEmpty(phone)) {
                    DialogUtils.showToast(getActivity(), "请先获取验证码!");
                } else if (TextUtils.isEmpty(smsCode)) {
                    DialogUtils.showToast(getActivity(), "请输入手机验证码!");
                } else {
                    loadDataWithTip(5, "正在登录");
                }
                break;
            }
            case R.id.linear_register: {
                AppConfig.hideSoftInput(editPhone);
                DetailNavigator.openPhoneRegister();
                break;
            }
        }
    }
}
