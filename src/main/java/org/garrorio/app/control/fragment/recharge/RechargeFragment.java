/*
 * Screen for topping up a user's balance through WeChat Pay. It shows the current user's VIP level
 * and progress and a two-column grid of preset recharge options cached under the "recharge" key.
 * It also takes a typed amount, and a privilege dialog opens from the tip bar. A confirmed choice
 * starts numbered request 3, which creates the order and hands it to WeChat. Broadcast 306 then
 * starts request 5, which checks the order and retries through request 6. On success it copies the
 * new balance and VIP figures into AppConfig.currentUser, stores the refreshed option list and
 * broadcasts the user change.
 */
package org.garrorio.app.control.fragment.recharge;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.GsonLeave;
import org.garrorio.app.bean.RechargeInfo;
import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.bean.WechatPayInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.model.adapter3.ItemClickListener;
import org.garrorio.app.model.recharge.RechargeAdapter;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.prefs.PersonalStore;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.model.remote.PayApi;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.dialog.OnItemSelectListener;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.app.model.wechat.WechatHelper;
import org.garrorio.app.view.material.MaterialDialog;
import org.garrorio.app.view.seek.SignSeekBar;
import org.garrorio.doll.R;

/**
 * 充值
 */
public class RechargeFragment extends BaseFragment implements View.OnClickListener, ItemClickListener{
	/**头像*/
	private ImageView iconView;
	/**充值按钮*/
	private ImageView rechargeButtonView;
	/**名称*/
	private TextView nameView, vipView, leaveView, idView;
	/**VIP相关*/
	private TextView vipCurrentView, vipNextView, tipView;
	/**金额相关*/
	private TextView moneyView;
	/**VIP进度文字*/
	private TextView seekTextView;
	/**VIP进度条*/
	private SignSeekBar seekBar;
	/**充值金额*/
	private EditText moneyEditText;
	/**提示栏*/
	private LinearLayout tipLayout, vipLayout, vipNextLayout;
	/**列表展示*/
	private RecyclerView recyclerView;
	/**列表管理器*/
	private GridLayoutManager layoutManager;
	/**适配器*/
	private RechargeAdapter adapter;
	/**Gson*/
	private Gson gson;
	/**充值种类*/
	private List<RechargeInfo> rechargeList;
	/**特权详情*/
	private GsonLeave leaveInfo;
	/**
	 * Current-level privilege cells in the dialog, not the fragment layout; initDialog assigns
	 * them and request 2 fills them.
	 */
	private TextView leaveCurrentView, magicCurrentView, inviteCurrentView, moneyCurrentView, scoreCurrentView, bagCurrentView;
	/**
	 * Next-level privilege cells, filled only when the server says the level is not the top one.
	 */
	private TextView leaveNextView, magicNextView, inviteNextView, moneyNextView, scoreNextView, bagNextView;
	/**
	 * Holds the next-level column; request 2 hides it when isTop is 1.
	 */
	private LinearLayout nextLayout;
	/**
	 * Close button inside the dialog; bindViews registers this fragment on it, so initDialog must
	 * have run before bindViews.
	 */
	private ImageView cancelView;
	private MaterialDialog dialog;
	private View dialogView;
	/**充值序号*/
	private String rechargeId;
	/**充值金额（元）*/
	private String amount;
	/**微信支付信息*/
	private WechatPayInfo payInfo;
	/**
	 * Last user snapshot returned by request 5; its fields are copied into AppConfig.currentUser
	 * rather than replacing it.
	 */
	private UserInfo userInfo;
	/**支付结果查询次数*/
	private int queryCount;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_recharge;
	}

	@Override
	public void onPreLoad(int loadType) {
	}

	@Override
	public void onRefresh(int broadcastType, Bundle bundle) {
		// Broadcast 202 only redraws the header from AppConfig.currentUser and sends no request.
		if (broadcastType == 202){//更新数据
			refreshUserInfo();
		}else if (broadcastType == 306){//进入支付结果
			// Reset for each payment result so every payment gets its own three retries and does
			// not inherit the count of an earlier payment.
			queryCount = 0;
			loadDataWithTip(5, "正在确认支付结果");
		}
	}

	@Override
	public void init(Bundle bundle) {
		gson = new Gson();
		// Preset options come from the local store, not the network; request 5 rewrites this key
		// after each successful payment.
		rechargeList = gson.fromJson(PersonalStore.getInstance().get("recharge"), new TypeToken<List<RechargeInfo>>(){}.getType());
	}

	@Override
	public void setupView(LayoutInflater inflater) {
		// Needs the header views from initViews, so initViews has to have run already.
		refreshUserInfo();
		// Two columns stacked vertically, so six options give three rows.
		layoutManager = new GridLayoutManager(getActivity(), 2);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new RechargeAdapter(inflater);
		recyclerView.setAdapter(adapter);
		adapter.setListener(this);
		adapter.setItems(rechargeList);
		// The privilege dialog is built once here and reused for every request 2; the views share
		// fields with the fragment.
		initDialog(inflater);
	}

	@Override
	public void initViews(View view) {
		iconView = (ImageView) view.findViewById(R.id.image_icon);
		rechargeButtonView = (ImageView) view.findViewById(R.id.image_recharge);
		nameView = (TextView) view.findViewById(R.id.text_name);
		vipView = (TextView) view.findViewById(R.id.text_vip);
		leaveView = (TextView) view.findViewById(R.id.text_leave);
		idView = (TextView) view.findViewById(R.id.text_id);
		vipCurrentView = (TextView) view.findViewById(R.id.text_vipCurrent);
		vipNextView = (TextView) view.findViewById(R.id.text_vipNext);
		tipView = (TextView) view.findViewById(R.id.text_tip);
		moneyView = (TextView) view.findViewById(R.id.text_money);
		seekTextView = (TextView) view.findViewById(R.id.text_seek);
		seekBar = (SignSeekBar) view.findViewById(R.id.seek_main);
		moneyEditText = (EditText) view.findViewById(R.id.edit_money);
		tipLayout = (LinearLayout) view.findViewById(R.id.linear_tip);
		vipLayout = (LinearLayout) view.findViewById(R.id.linear_vip);
		vipNextLayout = (LinearLayout) view.findViewById(R.id.linear_vipNext);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_main);
	}

	@Override
	public void bindViews() {
		cancelView.setOnClickListener(this);
		tipLayout.setOnClickListener(this);
		rechargeButtonView.setOnClickListener(this);
	}

	@Override
	public void onLoadBackground(int loadType) {
		// Each branch handles one numbered request started by loadDataWithTip or loadDataSilently:
		// 2 loads privileges, 3 creates an order, 5 checks payment and 6 waits before checking
		// again.
		if (loadType == 2){
			PayApi.getVipLevelDetail(AppConfig.currentUser.getLevelVip(), new ResponseCallback() {
				@Override
				public void onResponse(BaseInfo info) {
					// Dismissed before the code check so the tip closes on both success and
					// failure.
					DialogUtils.dismiss();
					if (info.getCode() == 0){
						leaveInfo = gson.fromJson(info.getData(), GsonLeave.class);
						leaveCurrentView.setText(String.valueOf(AppConfig.currentUser.getLevelVip()));
						magicCurrentView.setText(String.valueOf(leaveInfo.getCurrentInfo().getCountMagic()));
						inviteCurrentView.setText(String.valueOf(leaveInfo.getCurrentInfo().getCountInvite()));
						moneyCurrentView.setText(String.valueOf(leaveInfo.getCurrentInfo().getMoneyInvite()));
						scoreCurrentView.setText(String.valueOf(leaveInfo.getCurrentInfo().getScoreEduction()));
						bagCurrentView.setText(String.valueOf(leaveInfo.getCurrentInfo().getCountBag()));
						// At the top level only the current column is filled; otherwise the next
						// level is shown as current plus one, e.g. level 2 shows 3.
						if (1 == leaveInfo.getIsTop()){
							nextLayout.setVisibility(View.GONE);
						}else {
							nextLayout.setVisibility(View.VISIBLE);
							leaveNextView.setText(String.valueOf(AppConfig.currentUser.getLevelVip() + 1));
							magicNextView.setText(String.valueOf(leaveInfo.getNextInfo().getCountMagic()));
							inviteNextView.setText(String.valueOf(leaveInfo.getNextInfo().getCountInvite()));
							moneyNextView.setText(String.valueOf(leaveInfo.getNextInfo().getMoneyInvite()));
							scoreNextView.setText(String.valueOf(leaveInfo.getNextInfo().getScoreEduction()));
							bagNextView.setText(String.valueOf(leaveInfo.getNextInfo().getCountBag()));
						}
						// Shown only after a successful load; it stays open until the cancel view
						// or a touch outside closes it.
						dialog.show(false);
					}else {
						DialogUtils.showToast(getActivity(), info.getMessage());
					}
				}
			});
		}else if (loadType == 3){
			// An empty rechargeId marks a typed amount; a preset sends its own id with the amount
			// in yuan.
			PayApi.createWxOrder(rechargeId, amount, new ResponseCallback() {
				@Override
				public void onResponse(BaseInfo info) {
					DialogUtils.dismiss();
					if (info.getCode() == 0){
						payInfo = gson.fromJson(info.getData(), WechatPayInfo.class);
						// Hands the server-signed order to the WeChat client. The result comes
						// back later through onRefresh with broadcast 306.
						WechatHelper.pay(getActivity(), payInfo);
					}else {
						DialogUtils.showToast(getActivity(), info.getMessage());
					}
				}
			});
		}else if (loadType == 5){
			// Uses the order number stored by request 3, so payInfo must already be set when
			// broadcast 306 arrives. Otherwise this dereferences null.
			PayApi.sendWxPay(payInfo.getOrderNumber(), new ResponseCallback() {
				@Override
				public void onResponse(BaseInfo info) {
					// The tip is dismissed only on success or after the last retry, so it stays up
					// through the whole retry chain.
					if (info.getCode() == 0){
						DialogUtils.dismiss();
						userInfo = gson.fromJson(info.getData(), UserInfo.class);
						// Only these six fields are copied, so other fields of the current user
						// keep their old values.
						AppConfig.currentUser.setUserMoney(userInfo.getUserMoney());
						AppConfig.currentUser.setUserMagic(userInfo.getUserMagic());
						AppConfig.currentUser.setUserTicket(userInfo.getUserTicket());
						AppConfig.currentUser.setLevelVip(userInfo.getLevelVip());
						AppConfig.currentUser.setRechargeUser(userInfo.getRechargeUser());
						AppConfig.currentUser.setRechargeVip(userInfo.getRechargeVip());
						// Persisted and broadcast before the list update, so other screens see the
						// new balance at once.
						UserDao.updateUser(AppConfig.currentUser);
						RefreshBroadcaster.notifyUserChanged();
						// The server returns a fresh option list with the user, which replaces
						// both the cache and the grid.
						rechargeList = userInfo.getRechargeList();
						PersonalStore.getInstance().put("recharge", gson.toJson(rechargeList));
						adapter.setItems(rechargeList);
						// amount still holds the value chosen before the order was made, e.g. "30"
						// gives a success message for 30 yuan.
						DialogUtils.showToast(getActivity(), "您已成功充值" + amount + "元!");
					}else{
						if (queryCount < 3){
							loadDataSilently(6);
						}else{
							DialogUtils.dismiss();
							DialogUtils.showToast(getActivity(), info.getMessage());
						}
					}
				}
			});
		}else if (loadType == 6){
			// Each pass through request 6 counts one payment-status retry; with the queryCount
			// check in request 5, request 5 runs at most four times (the first plus three retries)
			// before the failure message is shown.
			queryCount++;
			// Three retries at 2000 ms each add about six seconds of waiting before the failure
			// message.
			SystemClock.sleep(2000);
			loadDataSilently(5);
		}
	}

	@Override
	public void onLoadFinished(int loadType) {

	}

	@Override
	public void onViewDestroyed() {

	}

	@Override
	public void onItemClick(int position) {
		// The keyboard is hidden so the confirm dialog is not covered.
		AppConfig.hideSoftInput(moneyEditText);
		// Stored in fields because request 3 reads rechargeId and amount later, after the user
		// confirms.
		rechargeId = rechargeList.get(position).getRechargeId();
		amount = String.valueOf(rechargeList.get(position).getRmb());
		DialogUtils.showMessageDialog(getActivity(), "是否确认充值" + amount + "元?", new OnItemSelectListener() {
			@Override
			public void onSelect(int which) {
				loadDataWithTip(3, "正在获取充值信息");
			}
		});
	}

	@Override
	public void onItemLongClick(int position) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.linear_tip:
				AppConfig.hideSoftInput(moneyEditText);
				// Request 2 opens the privilege dialog only after the server answers with code 0.
				loadDataWithTip(2, "正在获取VIP特权");
				break;
			case R.id.image_recharge:
				AppConfig.hideSoftInput(moneyEditText);
				// The raw text is kept, so "007" passes the check and goes out as "007". The
				// nine-digit limit keeps parseInt below Integer.MAX_VALUE, so it cannot throw.
				amount = moneyEditText.getText().toString();
				// Rejects empty input, text that is not a whole number of up to nine digits, and
				// values at or below zero.
				if (!amount.matches("\\d{1,9}") || Integer.parseInt(amount) <= 0){
					DialogUtils.showToast(getActivity(), "请输入大于零的金额!");
				}else {
					// Clears any id left from an earlier preset click, so the typed amount is not
					// sent with a preset's id.
					rechargeId = "";
					DialogUtils.showMessageDialog(getActivity(), "是否确认充值" + amount + "元?", new OnItemSelectListener() {
						@Override
						public void onSelect(int which) {
							loadDataWithTip(3, "正在获取充值信息");
						}
					});
				}
				break;
			case R.id.image_cancel:
				// Only the close button dismisses the dialog from code; the dialog itself is set
				// to close on an outside touch.
				dialog.dismiss();
				break;
		}
	}

	private void initDialog(LayoutInflater inflater) {
		// Inflated without a parent because the dialog becomes its container through
		// setContentView.
		dialogView = inflater.inflate(R.layout.dialog_recharge, null, false);
		leaveCurrentView = (TextView) dialogView.findViewById(R.id.text_leaveCurrent);
		magicCurrentView = (TextView) dialogView.findViewById(R.id.text_magicCurrent);
		inviteCurrentView = (TextView) dialogView.findViewById(R.id.text_inviteCurrent);
		moneyCurrentView = (TextView) dialogView.findViewById(R.id.text_moneyCurrent);
		scoreCurrentView = (TextView) dialogView.findViewById(R.id.text_scoreCurrent);
		bagCurrentView = (TextView) dialogView.findViewById(R.id.text_bagCurrent);
		leaveNextView = (TextView) dialogView.findViewById(R.id.text_leaveNext);
		magicNextView = (TextView) dialogView.findViewById(R.id.text_magicNext);
		inviteNextView = (TextView) dialogView.findViewById(R.id.text_inviteNext);
		moneyNextView = (TextView) dialogView.findViewById(R.id.text_moneyNext);
		scoreNextView = (TextView) dialogView.findViewById(R.id.text_scoreNext);
		bagNextView = (TextView) dialogView.findViewById(R.id.text_bagNext);
		nextLayout = (LinearLayout) dialogView.findViewById(R.id.linear_next);
		cancelView = (ImageView) dialogView.findViewById(R.id.image_cancel);
		dialog = new MaterialDialog(getActivity());
		// Touching outside closes the dialog, while setCancelable(false) turns off the other ways
		// to cancel it.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(false);
		dialog.setBackgroundResource(android.R.color.transparent);
		dialog.setContentView(dialogView);
	}

	/**
	 * Reads only AppConfig.currentUser and does nothing when it is null, so the header keeps its
	 * layout defaults.
	 */
	private void refreshUserInfo(){
		if (AppConfig.currentUser != null){
			nameView.setText(AppConfig.currentUser.getUserName());
			vipView.setText(String.valueOf(AppConfig.currentUser.getLevelVip()));
			leaveView.setText(AppConfig.currentUser.getLevelUser());
			idView.setText(AppConfig.currentUser.getUserId());
			vipCurrentView.setText(String.valueOf(AppConfig.currentUser.getLevelVip()));
			// Equal totals count as top level. For example, 500 of 500 shows the top-level tip and
			// hides the next-level box, while 300 of 500 shows "200 more" and level + 1.
			if (AppConfig.currentUser.getRechargeUser() == AppConfig.currentUser.getRechargeVip()){
				vipNextLayout.setVisibility(View.INVISIBLE);
				tipView.setText("您已升级到最高级别VIP！");
			}else {
				vipNextLayout.setVisibility(View.VISIBLE);
				vipNextView.setText(String.valueOf(AppConfig.currentUser.getLevelVip() + 1));
				tipView.setText("离下一级别VIP只需要继续充值" + (AppConfig.currentUser.getRechargeVip() - AppConfig.currentUser.getRechargeUser()) + "霸币，努力吧少年！");
			}
			moneyView.setText(String.valueOf(AppConfig.currentUser.getUserMoney()));
			// Users at VIP level 0 see no VIP badge at all.
			vipLayout.setVisibility(AppConfig.currentUser.getLevelVip() == 0?View.GONE:View.VISIBLE);
			VolleyManager.getInstance().displayImage(AppConfig.currentUser.getUserIcon(), iconView, R.drawable.default_user, R.drawable.default_user);
			seekTextView.setText(AppConfig.currentUser.getRechargeUser() + "/" + AppConfig.currentUser.getRechargeVip());
			// With UNSPECIFIED specs of size 0, measure gives the text's natural width, e.g. the
			// width of "300/500", which the seek bar uses as its label width.
			int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			seekTextView.measure(widthMeasureSpec, heightMeasureSpec);
			int measuredWidth = seekTextView.getMeasuredWidth();
			// Disabled so the bar only displays progress and cannot be dragged.
			seekBar.setEnabled(false);
			// Maximum and step count both equal rechargeVip, so each step is one unit of recharge
			// and progress sits at rechargeUser, e.g. 300 of 500 steps.
			seekBar.getConfigBuilder().setMin(0).setMax(AppConfig.currentUser.getRechargeVip())
					.setProgress(AppConfig.currentUser.getRechargeUser())
					.setSteps(AppConfig.currentUser.getRechargeVip())
					.setText("/" + AppConfig.currentUser.getRechargeVip())
					.setTextWidth(measuredWidth)
					.apply();
		}
	}
}
