/*
 * Lets the current user attach a phone number to the account. The code button checks the typed
 * number and requests an SMS code, and the confirm button sends that number with the entered code
 * to bind it. Clicks only choose a load type for loadDataWithTip, and onLoadBackground holds the
 * request for each type: 3 sends a code and 5 binds. A successful send locks the code button for
 * 120 seconds with a Timer whose ticks are posted to the UI thread, and onViewDestroyed cancels
 * that timer.
 */
package org.garrorio.app.control.fragment.agreement;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.model.remote.UserApi;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.util.DisplayUtil;
import org.garrorio.app.model.util.PhoneValidator;
import org.garrorio.doll.R;

/**
 * 手机绑定Fragment
 *
 */

public class LoginPhoneBindFragment extends BaseFragment implements View.OnClickListener{

    private EditText editPhone;
    private EditText editCode;
    private TextView textCode;
    private ImageView imageConfirm;

    private RelativeLayout relativeCode;

    private TimerTask countdownTask;
    private Timer countdownTimer;
    private DecimalFormat format;
    /**
     * Seconds left in the lockout; set to 120 by startCountdown and changed only inside the
     * runnable posted to the UI thread.
     */
    private int countdown;

    /**
     * Holds the number that passed PhoneValidator when a code was requested, not the current text
     * of the box. It stays empty until then, which the confirm click reads as no code requested
     * yet.
     */
    private String phone;
    private String smsCode;

    /**
     * Cancels any earlier timer first so that two timers never count down the same field. It then
     * disables and greys the button and ticks once a second, with the first tick at once.
     */
    private void startCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
            countdownTask.cancel();
            countdownTask = null;
        }
        relativeCode.setEnabled(false);
        relativeCode.setBackgroundResource(R.drawable.button_gray);
        textCode.setTextColor(DisplayUtil.getColorValue(R.color.gray));
        countdown = 120;

        countdownTimer = new Timer(true);
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // DecimalFormat("00") pads to two digits, so the first tick shows "120秒"
                        // and a value of 5 shows "05秒". The tick that takes 1 to 0 resets the
                        // button in the same pass, so "01秒" is replaced at once.
                        textCode.setText(format.format(countdown) + "秒");
                        countdown--;
                        if (countdown <= 0) {
                            relativeCode.setEnabled(true);
                            relativeCode.setBackgroundResource(R.drawable.button_red);
                            textCode.setText("获取验证码");
                            textCode.setTextColor(DisplayUtil.getColorValue(R.color.white));
                            // A tick already posted to the UI thread can run after onViewDestroyed
                            // has cleared the timer, so the fields are checked before cancelling.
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
        return R.layout.fragment_login_phone_bind;
    }

    @Override
    public void onPreLoad(int loadType) {

    }

    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {

    }

    @Override
    public void init(Bundle bundle) {
        // The formatter is created here, and startCountdown's ticks rely on it existing.
        format = new DecimalFormat("00");
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        // Puts the code button in its enabled red state with the default label, the same state a
        // finished countdown restores.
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
    }

    @Override
    public void bindViews() {
        relativeCode.setOnClickListener(this);
        imageConfirm.setOnClickListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
        // Type 3 matches the code button's loadDataWithTip call, and type 5 matches the confirm
        // button's.
        if (loadType == 3) {
            UserApi.sendSmsCode(phone, 3, new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo info) {
                    DialogUtils.dismiss();
                    // A nonzero result code is a failure, and the server's message is shown as it
                    // is.
                    if (info.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), info.getMessage());

                    } else {
                        DialogUtils.showToast(getActivity(), "验证码发送成功!");
                        // The countdown starts only after the server accepts the send, and not once
                        // the screen is gone. A failed send leaves the button clickable.
                        if (getView() != null) {
                            startCountdown();
                        }
                    }
                }
            });
        } else if (loadType == 5) {
            UserApi.bindMobile(phone, smsCode, new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo info) {
                    DialogUtils.dismiss();
                    if (info.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), info.getMessage());

                    } else {
                        // The cached user is updated, saved through UserDao and announced before
                        // the screen closes, so other screens can read the new number.
                        AppConfig.currentUser.setUserPhone(phone);
                        UserDao.updateUser(AppConfig.currentUser);
                        RefreshBroadcaster.notifyUserChanged();
                        exitActivity();
                    }
                }
            });
        }
    }

    @Override
    public void onViewDestroyed() {
        // Stops the ticks so that none of them touch the views after they are gone.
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
                String number = editPhone.getText().toString();
                // An invalid number stops here and leaves the stored phone unchanged.
                if (!PhoneValidator.isPhoneNumber(number)) {
                    DialogUtils.showToast(getActivity(), "请输入正确的手机号码!");
                    break;
                }
                // The number is stored before the send result is known, so a failed send still
                // lets the confirm click go ahead with it.
                phone = number;

                loadDataWithTip(3, "正在发送验证码");
                break;
            }
            case R.id.image_confirm: {
                AppConfig.hideSoftInput(editPhone);
                smsCode = editCode.getText().toString();
                // The checks run in order: a requested code first, then a non-empty code. The
                // server judges whether the code is correct.
                if (TextUtils.isEmpty(phone)) {
                    DialogUtils.showToast(getActivity(), "请先获取验证码!");
                } else if (TextUtils.isEmpty(smsCode)) {
                    DialogUtils.showToast(getActivity(), "请输入手机验证码!");
                } else {
                    loadDataWithTip(5, "正在绑定");
                }
                break;
            }
        }
    }
}
