/*
 * Shows the signed-in user's profile (avatar, nickname, and whether a phone and a WeChat account
 * are bound) and lets the user change each one. Taps open the photo picker, a name dialog, phone
 * binding or WeChat login. The picked image and the WeChat auth code come back as broadcasts into
 * onRefresh, which stores them in fields and starts a numbered load. onLoadBackground sends each
 * load to the account or user API. On success it updates AppConfig.currentUser, saves it with
 * UserDao and announces the change, so refreshUserInfo redraws every view from the cache. WeChat
 * binding chains three requests, and each callback starts the next one.
 */
package org.garrorio.app.control.fragment.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.ImageInfo;
import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.bean.WechatLoginInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.DetailNavigator;
import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.model.remote.AccountApi;
import org.garrorio.app.model.remote.UserApi;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.dialog.OnInputListener;
import org.garrorio.app.model.photo.PhotoPicker;
import org.garrorio.app.model.wechat.WechatHelper;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.app.model.util.DisplayUtil;
import org.garrorio.app.model.util.PhoneValidator;
import org.garrorio.doll.R;

public class ModifyProfileFragment extends BaseFragment implements View.OnClickListener {

    /* basic data */
    private ImageInfo imageInfo;
    /**
     * Parsed from the avatar upload reply; only its icon is copied into the cached user.
     */
    private UserInfo userInfo;
    /**
     * Carries WeChat data between the chained loads: the token and openId after load 2, then the
     * profile fields that load 5 sends after load 3.
     */
    private WechatLoginInfo wechatLoginInfo;
    /**
     * Created in init and used to parse both broadcast extras and every reply's data.
     */
    private Gson gson;
    /**
     * Written by broadcast 305 and read only by load 2.
     */
    private String authCode;
    /**
     * Holds the dialog input until load 6 either saves it into the cache or fails and leaves the
     * cache unchanged.
     */
    private String newName;

    /* views */
    private ImageView iconView;
    private ImageView phoneBindIcon;
    private ImageView wechatBindIcon;
    private ImageView confirmIcon;

    private TextView nameText;
    private TextView phoneBindText;
    private TextView wechatBindText;

    private RelativeLayout iconLayout;
    private RelativeLayout nameLayout;
    private RelativeLayout phoneBindLayout;
    private RelativeLayout wechatBindLayout;

    /**
     * Does nothing while no user is cached. A phone counts as bound when PhoneValidator accepts
     * it, and WeChat counts as bound when getIsWechat() returns 1. A bound row gets the white
     * button, black text and the label "已绑定" ("bound"). An unbound row gets the red button, white
     * text and "绑定" ("bind").
     */
    private void refreshUserInfo() {
        if (null != AppConfig.currentUser) {
            nameText.setText(AppConfig.currentUser.getUserName());

            phoneBindIcon.setBackgroundResource(PhoneValidator.isPhoneNumber(AppConfig.currentUser.getUserPhone()) ? R.drawable.button_white_small : R.drawable.button_red_small);
            wechatBindIcon.setBackgroundResource(1 == AppConfig.currentUser.getIsWechat() ? R.drawable.button_white_small : R.drawable.button_red_small);

            phoneBindText.setTextColor(DisplayUtil.getColorValue(PhoneValidator.isPhoneNumber(AppConfig.currentUser.getUserPhone()) ? R.color.black : R.color.white));
            wechatBindText.setTextColor(DisplayUtil.getColorValue(1 == AppConfig.currentUser.getIsWechat() ? R.color.black : R.color.white));
            phoneBindText.setText(PhoneValidator.isPhoneNumber(AppConfig.currentUser.getUserPhone()) ? "已绑定" : "绑定");
            wechatBindText.setText(1 == AppConfig.currentUser.getIsWechat() ? "已绑定" : "绑定");

            VolleyManager.getInstance().displayImage(AppConfig.currentUser.getUserIcon(), iconView, R.drawable.default_user, R.drawable.default_user);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine_modify;
    }

    @Override
    public void onPreLoad(int loadType) {

    }

    /**
     * Types other than the three handled here are ignored.
     */
    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {
        switch (broadcastType) {
            // user info changed
            case 202: {
                refreshUserInfo();
            }
            break;
            // picked image
            case 203: {
                // Gson returns null for a null JSON string, so a missing "image_info" extra ends
                // in the failure toast rather than an upload.
                imageInfo = gson.fromJson(bundle.getString("image_info"), ImageInfo.class);
                if (null == imageInfo) {
                    DialogUtils.showToast(getActivity(), "头像获取失败!");
                } else {
                    // The upload in load 4 reads imageInfo, so it has to be assigned before this
                    // call.
                    loadDataWithTip(4, "正在上传头像");
                }
            }
            break;
            // wechat auth result
            case 305: {
                // The auth code has to be stored before load 2 starts, because that request reads
                // this field.
                authCode = bundle.getString("string");
                loadDataWithTip(2, "正在绑定微信");
            }
            break;
        }
    }

    @Override
    public void init(Bundle bundle) {
        // Creates the one parser that onRefresh and every load callback share.
        gson = new Gson();
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        // Fills the views once at setup; later edits redraw through the user-change broadcast.
        refreshUserInfo();
    }

    @Override
    public void initViews(View rootView) {
        iconView = (ImageView) rootView.findViewById(R.id.image_icon);
        phoneBindIcon = (ImageView) rootView.findViewById(R.id.image_phoneBind);
        wechatBindIcon = (ImageView) rootView.findViewById(R.id.image_wechatBind);
        confirmIcon = (ImageView) rootView.findViewById(R.id.image_confirm);

        nameText = (TextView) rootView.findViewById(R.id.text_name);
        phoneBindText = (TextView) rootView.findViewById(R.id.text_phoneBind);
        wechatBindText = (TextView) rootView.findViewById(R.id.text_wechatBind);

        iconLayout = (RelativeLayout) rootView.findViewById(R.id.relative_icon);
        nameLayout = (RelativeLayout) rootView.findViewById(R.id.relative_name);
        phoneBindLayout = (RelativeLayout) rootView.findViewById(R.id.relative_phoneBind);
        wechatBindLayout = (RelativeLayout) rootView.findViewById(R.id.relative_wechatBind);
    }

    @Override
    public void bindViews() {
        confirmIcon.setOnClickListener(this);

        iconLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        phoneBindLayout.setOnClickListener(this);
        wechatBindLayout.setOnClickListener(this);
    }

    /**
     * Every request is asynchronous. A callback dismisses the tip dialog only when its chain
     * stops, either on a nonzero code or after the final step, so loads 2 and 3 leave it open when
     * they succeed.
     */
    @Override
    public void onLoadBackground(int loadType) {
        // 4: upload icon, 6: upload name, 2 -> 3 -> 5: wechat token, wechat user, bind
        if (4 == loadType) {
            // Uploads from the picked image's URI. A nonzero code shows the server message and
            // leaves the cached user as it was.
            AccountApi.changeHead(imageInfo.getUri(), new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo baseInfo) {
                    DialogUtils.dismiss();
                    if (baseInfo.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), baseInfo.getMessage());
                    } else {
                        // Only the returned icon is copied over, so the other fields of the cached
                        // user keep their local values.
                        userInfo = gson.fromJson(baseInfo.getData(), UserInfo.class);
                        AppConfig.currentUser.setUserIcon(userInfo.getUserIcon());
                        UserDao.updateUser(AppConfig.currentUser);
                        // After the cached user is saved, this broadcast lets listeners reload the
                        // profile, including this screen through broadcast 202.
                        RefreshBroadcaster.notifyUserChanged();
                    }
                }
            });
        } else if (6 == loadType) {
            // newName is set by the edit dialog just before load 6 starts. It is copied into the
            // cache only after the server accepts it.
            AccountApi.changeNickname(newName, new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo baseInfo) {
                    DialogUtils.dismiss();
                    if (baseInfo.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), baseInfo.getMessage());
                    } else {
                        AppConfig.currentUser.setUserName(newName);
                        UserDao.updateUser(AppConfig.currentUser);
                        RefreshBroadcaster.notifyUserChanged();
                    }
                }
            });
        } else if (2 == loadType) {
            // On success the dialog opened for load 2 stays up, because loads 3 and 5 start
            // silently from these callbacks.
            UserApi.getWeixinToken(authCode, new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo baseInfo) {
                    if (baseInfo.getCode() != 0) {
                        DialogUtils.dismiss();
                        DialogUtils.showToast(getActivity(), baseInfo.getMessage());
                    } else {
                        // Keeps the access token and openId that load 3 needs.
                        wechatLoginInfo = gson.fromJson(baseInfo.getData(), WechatLoginInfo.class);
                        loadDataSilently(3);
                    }
                }
            });
        } else if (3 == loadType) {
            // Step 2's login info is replaced wholesale by this response, so it must carry the
            // openId again for load 5 to use.
            UserApi.getWeixinUserInfo(wechatLoginInfo.getAccessToken(), wechatLoginInfo.getOpenId(), new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo baseInfo) {
                    if (baseInfo.getCode() != 0) {
                        DialogUtils.dismiss();
                        DialogUtils.showToast(getActivity(), baseInfo.getMessage());
                    } else {
                        wechatLoginInfo = gson.fromJson(baseInfo.getData(), WechatLoginInfo.class);
                        loadDataSilently(5);
                    }
                }
            });
        } else if (5 == loadType) {
            // Every value sent here comes from the load 3 reply, not from the token reply.
            UserApi.bindWeixin(wechatLoginInfo.getUnionId(), wechatLoginInfo.getOpenId(), wechatLoginInfo.getWechatName(), wechatLoginInfo.getWechatIcon(), new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo baseInfo) {
                    DialogUtils.dismiss();
                    if (baseInfo.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), baseInfo.getMessage());
                    } else {
                        // WeChat is marked bound locally only after the server confirms it. The
                        // next redraw therefore switches the row to the bound style.
                        AppConfig.currentUser.setIsWechat(1);
                        UserDao.updateUser(AppConfig.currentUser);
                        RefreshBroadcaster.notifyUserChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onViewDestroyed() {

    }

    @Override
    public void onLoadFinished(int loadType) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relative_icon: {
                // The image does not come back from this call; it arrives later as broadcast 203.
                PhotoPicker.getInstance().pickImage(getActivity(), true);
            }
            break;
            case R.id.image_confirm: {
                // Confirm only closes the screen; each edit was already saved when its own load
                // succeeded.
                exitActivity();
            }
            break;
            case R.id.relative_name: {
                // The edit dialog starts from the current name and takes up to 15 characters. The
                // last argument is the toast shown for empty input.
                DialogUtils.showEditDialog(getActivity(), "请输入昵称", nameText.getText().toString(), 15, "请输入昵称!", new OnInputListener() {
                    @Override
                    public void onInput(String value) {
                        newName = value;
                        loadDataWithTip(6, "正在上传昵称");
                    }
                });
            }
            break;
            case R.id.relative_phoneBind: {
                // A bound phone only gets a toast, so binding is not opened a second time; the
                // WeChat row below follows the same rule.
                if (PhoneValidator.isPhoneNumber(AppConfig.currentUser.getUserPhone())) {
                    DialogUtils.showToast(getActivity(), "您已绑定手机!");
                } else {
                    DetailNavigator.openPhoneBind();
                }
            }
            break;
            case R.id.relative_wechatBind: {
                if (1 == AppConfig.currentUser.getIsWechat()) {
                    DialogUtils.showToast(getActivity(), "您已绑定微信!");
                } else {
                    // The login result is expected back as broadcast 305, carrying the auth code.
                    WechatHelper.login(getActivity());
                }
            }
            break;
        }
    }
}
