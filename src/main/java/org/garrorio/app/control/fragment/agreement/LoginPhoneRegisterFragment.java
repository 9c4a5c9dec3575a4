/*
 * Registers a new account from a nickname, a phone number, an SMS code and an optional avatar. The
 * code button and its 120-second lockout work as on the bind screen: a valid number is stored, a
 * send is requested as load type 3, and a successful send starts a Timer that is stopped in
 * onViewDestroyed. The avatar comes back through onRefresh as JSON and is kept in imageInfo, and
 * the register button submits everything as load type 5. A successful registration stores the
 * returned login data and user, then announces the login change.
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

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.GsonLogin;
import org.garrorio.app.bean.ImageInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.prefs.PersonalStore;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.model.remote.UserApi;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.image.ImageLoaderManager;
import org.garrorio.app.model.photo.PhotoPicker;
import org.garrorio.app.model.util.DateFormats;
import org.garrorio.app.model.util.DisplayUtil;
import org.garrorio.app.model.util.PhoneValidator;
import org.garrorio.doll.R;

/**
 * 手机注册Fragment
 *
 */

public class LoginPhoneRegisterFragment extends BaseFragment implements View.OnClickListener{

    private ImageView imageIcon;
    private ImageView imageRegister;

    private EditText editName;
    private EditText editPhone;
    private EditText editCode;
    private TextView textCode;

    private RelativeLayout relativeCode;
    private LinearLayout linearLogin;

    private TimerTask countdownTask;
    private Timer countdownTimer;
    private DecimalFormat format;
    /**
     * Seconds left in the lockout; it is changed only in the runnable posted to the UI thread.
     */
    private int countdown;

    private String nickname;
    /**
     * Set only when a code request passes PhoneValidator, so registration uses that number even if
     * the box is edited later.
     */
    private String phone;
    private String smsCode;

    /**
     * The avatar picked last, or null if none was picked; registration then sends an empty string
     * as the avatar.
     */
    private ImageInfo imageInfo;
    private GsonLogin loginInfo;

    private Gson gson;

    /**
     * Cancels any previous timer, disables and greys the code button, and starts 120 one-second
     * ticks with the first one at once.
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
                    public void run() {
                        // The tick counting 1 down to 0 shows "01秒" and resets the button in the
                        // same pass, so the label goes from "02秒" back to "获取验证码".
                        textCode.setText(format.format(countdown) + "秒");
                        countdown--;
                        if (countdown <= 0) {
                            relativeCode.setEnabled(true);
                            relativeCode.setBackgroundResource(R.drawable.button_red);
                            textCode.setText("获取验证码");
                            textCode.setTextColor(DisplayUtil.getColorValue(R.color.white));
                            // A tick queued before onViewDestroyed can still run after the fields
                            // were cleared, so they are checked before cancelling.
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
        return R.layout.fragment_login_phone_register;
    }

    @Override
    public void onPreLoad(int loadType) {

    }

    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {
        // Broadcast 201 closes this screen, and broadcast 203 delivers a picked avatar as JSON
        // under "image_info".
        if (broadcastType == 201) {
            exitActivity();
        } else if (broadcastType == 203) {
            // A missing key or unparsable JSON leaves imageInfo null, which the next check
            // reports. A failed pick also replaces any avatar picked earlier.
            imageInfo = gson.fromJson(bundle.getString("image_info"), ImageInfo.class);
            if (imageInfo == null) {
                DialogUtils.showToast(getActivity(), "头像获取失败!");
            } else {
                ImageLoaderManager.getInstance().displayImage(imageInfo.getUri(), imageIcon, null);
            }
        }
    }

    @Override
    public void init(Bundle bundle) {
        // The Gson instance and formatter must exist before onRefresh, a load callback or a
        // countdown tick uses them.
        gson = new Gson();
        format = new DecimalFormat("00");
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        // Restores the enabled red code button and its default label.
        textCode.setText("");
        relativeCode.setEnabled(true);
        relativeCode.setBackgroundResource(R.drawable.button_red);
        textCode.setText("获取验证码");
        textCode.setTextColor(DisplayUtil.getColorValue(R.color.white));
    }

    @Override
    public void initViews(View view) {
        imageIcon = (ImageView) view.findViewById(R.id.image_icon);
        imageRegister = (ImageView) view.findViewById(R.id.image_register);

        editName = (EditText) view.findViewById(R.id.edit_name);
        editPhone = (EditText) view.findViewById(R.id.edit_phone);
        editCode = (EditText) view.findViewById(R.id.edit_code);
        textCode = (TextView) view.findViewById(R.id.text_code);

        relativeCode = (RelativeLayout) view.findViewById(R.id.relative_code);
        linearLogin = (LinearLayout) view.findViewById(R.id.linear_login);
    }

    @Override
    public void bindViews() {
        imageIcon.setOnClickListener(this);
        imageRegister.setOnClickListener(this);

        relativeCode.setOnClickListener(this);
        linearLogin.setOnClickListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
        if (loadType == 3) {
            // Type 3 requests the SMS code for the stored phone, and a success starts the lockout
            // only while the view still exists.
            UserApi.sendSmsCode(phone, 1, new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo info) {
                    DialogUtils.dismiss();
                    if (info.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), info.getMessage());

                    } else {
                        DialogUtils.showToast(getActivity(), "验证码发送成功!");
                        if (getView() != null) {
                            startCountdown();
                        }
                    }
                }
            });
        } else if (loadType == 5) {
            // The stored phone, code, nickname and avatar are sent together, with an empty string
            // in place of a missing avatar.
            UserApi.register(phone, smsCode, nickname, imageInfo == null ? "" : imageInfo.getUri(), new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo info) {
                    DialogUtils.dismiss();
                    if (info.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), info.getMessage());

                    } else {
                        // The data field is parsed into GsonLogin. Its banner, room type and
                        // recharge lists are saved back to PersonalStore as JSON, together with
                        // the response cookie.
                        loginInfo = gson.fromJson(info.getData(), GsonLogin.class);
                        PersonalStore.getInstance().put("banner", gson.toJson(loginInfo.getBannerList()));
                        PersonalStore.getInstance().put("roomType", gson.toJson(loginInfo.getTypeList()));
                        PersonalStore.getInstance().put("recharge", gson.toJson(loginInfo.getRechargeList()));
                        PersonalStore.getInstance().put("cookie", info.getCookie());
                        UserDao.saveUser(loginInfo.getUserInfo());
                        // The current user is read back from UserDao after saving, not taken
                        // straight from the response.
                        AppConfig.currentUser = UserDao.queryUser();
                        RefreshBroadcaster.notifyLoginChanged();
                        // The login time is recorded with the shared date format after listeners
                        // are told about the login.
                        PersonalStore.getInstance().put("loginTime", DateFormats.dateFormat.format(new Date()));
                    }
                }
            });
        }
    }

    @Override
    public void onViewDestroyed() {
        // Stops the countdown so that no tick updates views after they are destroyed.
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
            case R.id.image_icon: {
                AppConfig.hideSoftInput(editName);

                //选择头像
                PhotoPicker.getInstance().pickImage(getActivity(), true);
                break;
            }
            case R.id.relative_code: {
                AppConfig.hideSoftInput(editName);
                String number = editPhone.getText().toString();
                // An invalid number ends the click here and keeps any number stored earlier.
                if (!PhoneValidator.isPhoneNumber(number)) {
                    DialogUtils.showToast(getActivity(), "请输入正确的手机号码!");
                    break;
                }
                // Stored before the send succeeds, so after a failed send the register click no
                // longer stops at the phone check.
                phone = number;

                loadDataWithTip(3, "正在发送验证码");
                break;
            }
            case R.id.image_register: {
                AppConfig.hideSoftInput(editName);
                nickname = editName.getText().toString();
                smsCode = editCode.getText().toString();
                // The checks run in this order: a code was requested, a nickname is filled in, and
                // a code was entered. The avatar is optional.
                if (TextUtils.isEmpty(phone)) {
                    DialogUtils.showToast(getActivity(), "请先获取验证码!");
                } else if (TextUtils.isEmpty(nickname)) {
                    DialogUtils.showToast(getActivity(), "请输入昵称!");
                } else if (TextUtils.isEmpty(smsCode)) {
                    DialogUtils.showToast(getActivity(), "请输入手机验证码!");
                } else {
                    loadDataWithTip(5, "正在注册");
                }
                break;
            }
            case R.id.linear_login: {
                AppConfig.hideSoftInput(editName);
                // Leaving for the login option just closes this screen.
                exitActivity();
                break;
            }
        }
    }
}
