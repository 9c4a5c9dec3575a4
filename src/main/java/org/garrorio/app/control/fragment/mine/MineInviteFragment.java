/*
 * Shows the user's invite code and reward, extra statistics for agents, and a share card built
 * from the current user's profile that can be captured and shared through WechatHelper. A top pull
 * runs load type 0, which fetches invite info into inviteInfo and copies the invite code and
 * reward onto AppConfig.currentUser. That load then persists the user, notifies listeners and
 * redraws both panels. showInviteInfo reads inviteInfo, while showUserInfo reads only
 * AppConfig.currentUser, so the share card can be drawn before any response arrives. Sharing needs
 * inviteInfo, so while it is null the share button starts a load instead of sharing.
 */
package org.garrorio.app.control.fragment.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.InviteInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.model.remote.AccountApi;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.dialog.OnItemSelectListener;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.app.model.wechat.WechatHelper;
import org.garrorio.app.model.util.ImageUtil;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout.OnRefreshListener;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import org.garrorio.doll.R;

/**
 * 
 * 分享好友页面
 */
public class MineInviteFragment extends BaseFragment implements
		OnClickListener, OnRefreshListener {

	/**
	 * Tapping this image opens the share dialog once invite info has loaded.
	 */
	private ImageView shareImage;
	private TextView inviteCodeText;
	private TextView limitText;
	private TextView moneyText;
	private TextView percentText;
	private TextView dayText;
	private TextView moneyWaitText;
	private TextView moneyAllText;
	private TextView tipText;
	/**
	 * These four rows hold the agent-only figures and are shown or hidden together.
	 */
	private LinearLayout percentLayout;
	private LinearLayout dayLayout;
	private LinearLayout moneyWaitLayout;
	private LinearLayout moneyAllLayout;
	private SwipyRefreshLayout refreshLayout;

	/**
	 * Container of the share card. Its captured view becomes the image that is shared.
	 */
	private RelativeLayout shareLayout;
	private ImageView iconImage;
	private LinearLayout vipLayout;
	private TextView nameText;
	private TextView vipText;
	private TextView leaveText;
	private TextView idText;
	private TextView winText;
	private TextView rankText;
	private TextView fansText;
	private TextView shareCodeText;
	private TextView shareRewardText;

	private Gson gson;
	/**
	 * Null until the first successful type 0 response. Both showInviteInfo and the share button
	 * branch on that.
	 */
	private InviteInfo inviteInfo;

	/**
	 * Before any response, every agent row is hidden and the other texts keep their layout
	 * defaults. After a response, the four agent rows appear only when getIsAgent() returns 1; any
	 * other value, such as 0, hides them.
	 */
	private void showInviteInfo() {
		if (inviteInfo == null) {
			percentLayout.setVisibility(View.GONE);
			dayLayout.setVisibility(View.GONE);
			moneyWaitLayout.setVisibility(View.GONE);
			moneyAllLayout.setVisibility(View.GONE);
		} else {
			inviteCodeText.setText(inviteInfo.getInviteCode());
			limitText.setText(inviteInfo.getLimit());
			moneyText.setText(String.valueOf(inviteInfo.getInviteReward()));
			// The server's reward amount is inserted into the invitation message, so the tip
			// always matches the value shown in moneyText.
			tipText.setText("每邀请一个好友加入【一起抓霸吧】，Ta注册成功后，双方均可以获得"
					+ inviteInfo.getInviteReward() + "个霸币奖励哟，赶紧行动吧！");
			if (1 == inviteInfo.getIsAgent()) {
				percentLayout.setVisibility(View.VISIBLE);
				dayLayout.setVisibility(View.VISIBLE);
				moneyWaitLayout.setVisibility(View.VISIBLE);
				moneyAllLayout.setVisibility(View.VISIBLE);

				percentText.setText(String.valueOf(inviteInfo.getPercent()));
				dayText.setText(String.valueOf(inviteInfo.getDate()));
				moneyWaitText.setText(String.valueOf(inviteInfo.getMoneyWait()));
				moneyAllText.setText(String.valueOf(inviteInfo.getMoneyAll()));
			} else {
				percentLayout.setVisibility(View.GONE);
				dayLayout.setVisibility(View.GONE);
				moneyWaitLayout.setVisibility(View.GONE);
				moneyAllLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fills the share card from AppConfig.currentUser, which must be non-null here. The VIP row
	 * shows only for a VIP level other than 0. default_user is passed as both fallback images for
	 * the avatar load.
	 */
	private void showUserInfo() {
		nameText.setText(AppConfig.currentUser.getUserName());
		vipText.setText(String.valueOf(AppConfig.currentUser.getLevelVip()));
		leaveText.setText(AppConfig.currentUser.getLevelUser());
		idText.setText(AppConfig.currentUser.getUserId());
		winText.setText(String.valueOf(AppConfig.currentUser.getCountWin()));
		rankText.setText(String.valueOf(AppConfig.currentUser.getUserRank()));
		fansText.setText(String.valueOf(AppConfig.currentUser.getUserFans()));
		shareCodeText.setText(AppConfig.currentUser.getInviteCode());
		shareRewardText.setText(String.valueOf(AppConfig.currentUser
				.getInviteReward()));
		vipLayout
				.setVisibility(AppConfig.currentUser.getLevelVip() == 0 ? View.GONE
						: View.VISIBLE);
		VolleyManager.getInstance().displayFadeInImage(
				AppConfig.currentUser.getUserIcon(), iconImage,
				R.drawable.default_user, R.drawable.default_user);
	}

	/**
	 * 获取当前视图ID
	 */
	@Override
	public int getLayoutId() {
		return R.layout.fragment_mine_invite;
	}

	/**
	 * 接收刷新事件
	 */
	@Override
	public void onRefresh(int broadcastType, Bundle bundle) {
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
		// Draws the state before any load. Because inviteInfo is still null, the agent rows start
		// hidden while the share card already shows the cached user.
		showInviteInfo();
		showUserInfo();

		// 设置刷新控件
		refreshLayout.setEnabled(true);
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initViews(View view) {
		shareImage = (ImageView) view.findViewById(R.id.image_share);
		inviteCodeText = (TextView) view.findViewById(R.id.text_code);
		limitText = (TextView) view.findViewById(R.id.text_limit);
		moneyText = (TextView) view.findViewById(R.id.text_money);
		percentText = (TextView) view.findViewById(R.id.text_percent);
		dayText = (TextView) view.findViewById(R.id.text_day);
		moneyWaitText = (TextView) view.findViewById(R.id.text_moneyWait);
		moneyAllText = (TextView) view.findViewById(R.id.text_moneyAll);
		tipText = (TextView) view.findViewById(R.id.text_tip);
		percentLayout = (LinearLayout) view.findViewById(R.id.linear_percent);
		dayLayout = (LinearLayout) view.findViewById(R.id.linear_day);
		moneyWaitLayout = (LinearLayout) view
				.findViewById(R.id.linear_moneyWait);
		moneyAllLayout = (LinearLayout) view.findViewById(R.id.linear_moneyAll);
		refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_main);

		shareLayout = (RelativeLayout) view.findViewById(R.id.share_relative_share);
		iconImage = (ImageView) view.findViewById(R.id.share_image_icon);
		vipLayout = (LinearLayout) view.findViewById(R.id.share_linear_vip);
		nameText = (TextView) view.findViewById(R.id.share_text_name);
		vipText = (TextView) view.findViewById(R.id.share_text_vip);
		leaveText = (TextView) view.findViewById(R.id.share_text_leave);
		idText = (TextView) view.findViewById(R.id.share_text_id);
		winText = (TextView) view.findViewById(R.id.share_text_win);
		rankText = (TextView) view.findViewById(R.id.share_text_rank);
		fansText = (TextView) view.findViewById(R.id.share_text_fans);
		shareCodeText = (TextView) view.findViewById(R.id.share_text_code);
		shareRewardText = (TextView) view.findViewById(R.id.share_text_invite);
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// Only a top pull is handled, because this screen shows a single record rather than pages.
		if (SwipyRefreshLayoutDirection.TOP == direction) {
			loadDataSilently(0);
		}
	}

	@Override
	public void bindViews() {
		shareImage.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(this);
	}

	/**
	 * 数据加载前准备
	 */
	@Override
	public void onPreLoad(int loadType) {
		if (loadType == 0) {
			// The spinner starts here for type 0, and the response callback stops it.
			refreshLayout.setRefreshing(true);
		}
	}

	/**
	 * 后台加载数据
	 */
	@Override
	public void onLoadBackground(int loadType) {
		if (loadType == 0) {
			AccountApi.getInviteInfo(new ResponseCallback() {
				@Override
				public void onResponse(BaseInfo info) {
					// The spinner is stopped before the result is checked, so it ends on errors as
					// well.
					refreshLayout.setRefreshing(false);

					if (info.getCode() != 0) {
						DialogUtils.showToast(getActivity(),
								info.getMessage());
					} else {
						inviteInfo = gson.fromJson(info.getData(),
								InviteInfo.class);
						// Keeps the cached user in step with the server, so showUserInfo and other
						// screens show the new code and reward.
						AppConfig.currentUser.setInviteCode(inviteInfo
								.getInviteCode());
						AppConfig.currentUser.setInviteReward(inviteInfo
								.getInviteReward());
						UserDao.updateUser(AppConfig.currentUser);
						RefreshBroadcaster.notifyUserChanged();

						// Redraws both panels only after the user is updated, so the share card
						// reads the fresh invite code.
						showInviteInfo();
						showUserInfo();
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
		case R.id.image_share:
			// While a load is running, the user is only told to wait. Otherwise a new type 0 load
			// starts. Either way, nothing is shared on this tap.
			if (inviteInfo == null) {
				if (refreshLayout.isRefreshing()) {
					DialogUtils.showToast(getActivity(),
							"正在获取邀请码详情, 请稍候!");
				} else {
					DialogUtils.showToast(getActivity(),
							"重新获取邀请码详情, 请稍候!");
					loadDataSilently(0);
				}
				return;
			}
			DialogUtils.showShareDialog(getActivity(),
					new OnItemSelectListener() {
						@Override
						public void onSelect(int position) {
							// Position 0 passes true and any other position passes false to
							// WechatHelper.share. The card is captured at the moment an item is
							// selected.
							WechatHelper.share(getActivity(),
									position == 0,
									ImageUtil.captureView(shareLayout));
						}
					});
			break;
		}
	}
}
