/*
 * Lets a user enter the invite code of the person who invited them, once. showInvitedCode decides
 * from AppConfig.currentUser whether input is allowed, treating an empty code or the string "0" as
 * none. It runs in setupView and again on broadcast 202. Confirm checks the input and the stored
 * code, then load type 5 submits inputCode. On success, the code and the new money balance are
 * stored on the current user, persisted, and listeners are notified.
 */
package org.garrorio.app.control.fragment.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.model.remote.AccountApi;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.doll.R;

/**
 * 
 * 填写邀请码页面
 */
public class MineInviteInputFragment extends BaseFragment implements
		OnClickListener {

	private ImageView confirmButton;
	private RelativeLayout confirmLayout;
	private EditText codeInput;
	private TextView rewardText;

	private Gson gson;
	private UserInfo userInfo;
	/**
	 * Read from the field on confirm and reused by the type 5 request and its success callback.
	 */
	private String inputCode;

	/**
	 * Does nothing without a current user. Otherwise it fills and locks the input with an existing
	 * code and hides the confirm row, or unlocks the input and shows the row.
	 */
	private void showInvitedCode() {
		if (AppConfig.currentUser != null) {
			if (TextUtils.isEmpty(AppConfig.currentUser.getInvitedCode())
					|| "0".equals(AppConfig.currentUser.getInvitedCode())) {
				codeInput.setEnabled(true);
				confirmLayout.setVisibility(View.VISIBLE);
			} else {
				codeInput.setText(AppConfig.currentUser.getInvitedCode());
				codeInput.setEnabled(false);
				confirmLayout.setVisibility(View.GONE);
			}
			rewardText.setText(String.valueOf(AppConfig.currentUser
					.getInviteReward()));
		}
	}

	/**
	 * 获取当前视图ID
	 */
	@Override
	public int getLayoutId() {
		return R.layout.fragment_mine_invite_input;
	}

	/**
	 * 接收刷新事件
	 */
	@Override
	public void onRefresh(int broadcastType, Bundle bundle) {
		// Only broadcast type 202 redraws the invited-code state; any other type is ignored.
		if (broadcastType == 202) {
			showInvitedCode();
		}
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void init(Bundle bundle) {
		gson = new Gson();
	}

	/**
	 * 初始化视图
	 */
	@Override
	public void setupView(LayoutInflater inflater) {
		showInvitedCode();
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initViews(View view) {
		confirmButton = (ImageView) view.findViewById(R.id.image_confirm);
		rewardText = (TextView) view.findViewById(R.id.text_money);
		codeInput = (EditText) view.findViewById(R.id.edit_code);
		confirmLayout = (RelativeLayout) view
				.findViewById(R.id.relative_confirm);
	}

	@Override
	public void bindViews() {
		confirmButton.setOnClickListener(this);
	}

	/**
	 * 数据加载前准备
	 */
	@Override
	public void onPreLoad(int loadType) {

	}

	/**
	 * 后台加载数据
	 */
	@Override
	public void onLoadBackground(int loadType) {
		if (loadType == 5) {
			AccountApi.inviteByCode(inputCode, new ResponseCallback() {
				@Override
				public void onResponse(BaseInfo info) {
					// Closes the dialog opened by loadDataWithTip before the result is reported.
					DialogUtils.dismiss();

					if (info.getCode() != 0) {
						DialogUtils.showToast(getActivity(),
								info.getMessage());
					} else {
						userInfo = gson
								.fromJson(info.getData(), UserInfo.class);
						// Stores the submitted code as the user's invited code, so later confirm
						// clicks and showInvitedCode treat it as already used. From the response,
						// only the money balance is copied.
						AppConfig.currentUser.setInvitedCode(inputCode);
						AppConfig.currentUser.setUserMoney(userInfo
								.getUserMoney());
						UserDao.updateUser(AppConfig.currentUser);
						RefreshBroadcaster.notifyUserChanged();

						// Clears the field. The input is locked only when showInvitedCode next
						// runs.
						codeInput.setText("");
						DialogUtils.showToast(getActivity(),
								"获得奖励" + userInfo.getInviteReward() + "霸币");
					}
				}
			});
		}
	}

	@Override
	public void onLoadFinished(int loadType) {
	}

	@Override
	public void onViewDestroyed() {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_confirm:
			AppConfig.hideSoftInput(codeInput);
			inputCode = codeInput.getText().toString();
			if (TextUtils.isEmpty(inputCode)) {
				DialogUtils.showToast(getActivity(),
						"请输入邀请码!");
				break;
			}
			// Refuses a second code using the same empty-or-"0" rule as showInvitedCode. Each
			// break leaves the switch without submitting.
			if (!TextUtils.isEmpty(AppConfig.currentUser.getInvitedCode())
					&& !"0".equals(AppConfig.currentUser.getInvitedCode())) {
				DialogUtils.showToast(getActivity(),
						"您已输入过别人的邀请码!");
				break;
			}
			loadDataWithTip(5, "正在提交");
			break;
		}

	}
}
