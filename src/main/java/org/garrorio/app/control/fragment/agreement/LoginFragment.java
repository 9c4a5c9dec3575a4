/*
 * Login entry screen with three taps: the WeChat icon starts WeChat login, a row opens phone login
 * and a text opens the agreement. WeChat login runs as background loads 2, 3 and 5 that pass data
 * through two fields. Broadcast 305 stores authCode, load 2 trades it for a token and openId, load
 * 3 fetches the WeChat profile, and load 5 logs in to the server. Each step starts the next only
 * on a code of 0, and a final success goes through storeLogin, which saves the user and broadcasts
 * 201.
 */
package org.garrorio.app.control.fragment.agreement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Date;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.GsonLogin;
import org.garrorio.app.bean.WechatLoginInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.DetailNavigator;
import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.prefs.PersonalStore;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.model.remote.UserApi;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.wechat.WechatHelper;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.util.DateFormats;
import org.garrorio.doll.R;

/**
 * 登录Fragment
 *
 */

public class LoginFragment extends BaseFragment implements View.OnClickListener{

    private ImageView imageWechat;
    private TextView textAgreement;

    private RelativeLayout relativePhone;

    /**
     * Set by broadcast 305 just before load 2 reads it; it is null until then.
     */
    private String authCode;

    /**
     * Holds the parse of the last successful step: after load 2 the token reply, after load 3 the
     * profile reply, which replaces it whole.
     */
    private WechatLoginInfo wechatLoginInfo;

    private Gson gson;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    public void onPreLoad(int loadType) {

    }

    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {
        // Broadcast 305 delivers the WeChat auth code under "string" and starts the login chain.
        if (broadcastType == 305) {
            authCode = bundle.getString("string");
            loadDataWithTip(2, "正在登录");
        }
    }

    @Override
    public void init(Bundle bundle) {
        gson = new Gson();
    }

    @Override
    public void setupView(LayoutInflater inflater) {

    }

    @Override
    public void initViews(View view) {
        imageWechat = (ImageView) view.findViewById(R.id.image_wechat);
        textAgreement = (TextView) view.findViewById(R.id.text_agreement);

        relativePhone = (RelativeLayout) view.findViewById(R.id.relative_phone);
    }

    @Override
    public void bindViews() {
        imageWechat.setOnClickListener(this);
        textAgreement.setOnClickListener(this);

        relativePhone.setOnClickListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
        // WeChat login is a chain of three steps, 2 → 3 → 5. The tip dialog stays open across all
        // of them and is closed by whichever step fails, or by the last step.
        if (loadType == 2) {
            UserApi.getWeixinToken(authCode, new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo info) {
                    if (info.getCode() != 0) {
                        DialogUtils.dismiss();
                        DialogUtils.showToast(getActivity(), info.getMessage());

                    } else {
                        // Keeps the access token and openId that request 3 needs.
                        wechatLoginInfo = gson.fromJson(info.getData(), WechatLoginInfo.class);
                        loadDataSilently(3);
                    }
                }
            });
        } else if (loadType == 3) {
            // Reads the access token and openId parsed from the load-2 reply, so load 3 may only
            // start from that reply's success branch.
            UserApi.getWeixinUserInfo(wechatLoginInfo.getAccessToken(), wechatLoginInfo.getOpenId(), new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo info) {
                    if (info.getCode() != 0) {
                        DialogUtils.dismiss();
                        DialogUtils.showToast(getActivity(), info.getMessage());

                    } else {
                        // The profile reply replaces the token object, so load 5 gets unionId,
                        // openId, name and icon only from this reply; Gson leaves any key it lacks
                        // null.
                        wechatLoginInfo = gson.fromJson(info.getData(), WechatLoginInfo.class);
                        loadDataSilently(5);
                    }
                }
            });
        } else if (loadType == 5) {
            UserApi.weixinLogin(wechatLoginInfo.getUnionId(), wechatLoginInfo.getOpenId(), wechatLoginInfo.getWechatName(), wechatLoginInfo.getWechatIcon(), new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo info) {
                    // Dismissed before the code check because this is the last step, so the tip
                    // closes on success and failure alike.
                    DialogUtils.dismiss();
                    if (info.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), info.getMessage());

                    } else {
                        storeLogin(info);
                    }
                }
            });
        }
    }

    /**
     * Stores a login reply as a register reply is stored (the phone login screen uses it too). On
     * 201 the main screen sees the user and switches to the home screen.
     */
    static void storeLogin(BaseInfo info) {
        Gson gson = new Gson();
        // The data JSON holds the user plus the banner, room-type and recharge lists; each list is
        // stored back as JSON text under its own key so it can be parsed again with Gson.
        GsonLogin loginInfo = gson.fromJson(info.getData(), GsonLogin.class);
        PersonalStore.getInstance().put("banner", gson.toJson(loginInfo.getBannerList()));
        PersonalStore.getInstance().put("roomType", gson.toJson(loginInfo.getTypeList()));
        PersonalStore.getInstance().put("recharge", gson.toJson(loginInfo.getRechargeList()));
        // The session cookie comes from the top level of the reply, not from data.
        PersonalStore.getInstance().put("cookie", info.getCookie());
        UserDao.saveUser(loginInfo.getUserInfo());
        // Read back from the database after saving, so currentUser is the stored copy rather than
        // the parsed object. It is set before the broadcast so receivers of 201 see the new user.
        AppConfig.currentUser = UserDao.queryUser();
        RefreshBroadcaster.notifyLoginChanged();
        PersonalStore.getInstance().put("loginTime", DateFormats.dateFormat.format(new Date()));
    }

    @Override
    public void onViewDestroyed() {

    }

    @Override
    public void onLoadFinished(int loadType) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_wechat: {
                // The auth code comes back later through request 305.
                WechatHelper.login(getActivity());
                break;
            }
            case R.id.relative_phone: {
                DetailNavigator.openPhoneLogin();
                break;
            }
            case R.id.text_agreement: {
                DetailNavigator.openAgreement();
                break;
            }
        }
    }
}
