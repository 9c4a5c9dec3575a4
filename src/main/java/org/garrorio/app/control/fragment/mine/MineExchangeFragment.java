/*
 * Lets the user redeem an exchange code and browse a paged history of past redemptions in a
 * pull-to-refresh list. A top pull or a successful redemption runs load type 0, which resets page
 * to 1 and replaces the list. A bottom pull runs type 1, which appends the next page to the same
 * exchangeList, and pressing confirm runs type 5, which submits the code. The callbacks share
 * page, exchangeList and exchangeAdapter, and move page forward only after a non-empty page.
 * setupView uses the views found in initViews, so it must run after initViews.
 */
package org.garrorio.app.control.fragment.mine;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.ExchangeInfo;
import org.garrorio.app.bean.GsonExchange;
import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.model.adapter2.ExchangeAdapter;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.model.remote.AccountApi;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout.OnRefreshListener;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import org.garrorio.doll.R;

/**
 * 
 * 兑换页面
 */
public class MineExchangeFragment extends BaseFragment implements
		OnClickListener, OnRefreshListener {

	private ImageView confirmButton;
	private EditText codeInput;
	private LinearLayout emptyLayout;
	private SwipyRefreshLayout refreshLayout;

	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private ExchangeAdapter exchangeAdapter;

	private Gson gson;
	private UserInfo userInfo;
	private GsonExchange exchangeData;
	private List<ExchangeInfo> exchangeList;
	/**
	 * Captured from the input when confirm is pressed and read later by the type 5 request.
	 */
	private String exchangeCode; // 兑换码
	/**
	 * Next page to request. A type 0 load sets it to 1, and each non-empty response adds one; for
	 * example, after page 1 returns items it becomes 2, so a bottom pull asks for page 2.
	 */
	private int page; // 加载页数

	/**
	 * 获取当前视图ID
	 */
	@Override
	public int getLayoutId() {
		return R.layout.fragment_mine_exchange_input;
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
		// 设置刷新控件
		refreshLayout.setEnabled(true);
		// The empty view stays visible until a type 0 response reports at least one item.
		emptyLayout.setVisibility(View.VISIBLE);

		// 设置布局管理器
		layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		// 设置布局管理器
		recyclerView.setLayoutManager(layoutManager);

		// 设置适配器
		exchangeAdapter = new ExchangeAdapter(inflater);
		recyclerView.setAdapter(exchangeAdapter);
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initViews(View view) {
		confirmButton = (ImageView) view.findViewById(R.id.image_confirm);

		codeInput = (EditText) view.findViewById(R.id.edit_code);
		emptyLayout = (LinearLayout) view.findViewById(R.id.linear_empty);

		refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_main);

		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_main);
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// A top pull reloads from the first page (type 0), and a bottom pull fetches the next page
		// (type 1).
		if (SwipyRefreshLayoutDirection.TOP == direction) {
			loadDataSilently(0);
		} else if (SwipyRefreshLayoutDirection.BOTTOM == direction) {
			loadDataSilently(1);
		}
	}

	@Override
	public void bindViews() {
		confirmButton.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(this);
	}

	/**
	 * 数据加载前准备
	 */
	@Override
	public void onPreLoad(int loadType) {
		// Only a full reload resets paging and limits pulling to TOP while page 1 is in flight.
		// Type 1 keeps page as the last response left it.
		if (loadType == 0) {
			page = 1;
			refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
			refreshLayout.setRefreshing(true);
		}
	}

	/**
	 * 后台加载数据
	 */
	@Override
	public void onLoadBackground(int loadType) {
		if (loadType == 0) {
			AccountApi.getExchangeCodeLog(page, new ResponseCallback() {
				@Override
				public void onResponse(BaseInfo info) {
					// The spinner is stopped before the code is checked, so it also ends when the
					// server reports an error.
					refreshLayout.setRefreshing(false);

					if (info.getCode() != 0) {
						DialogUtils.showToast(getActivity(),
								info.getMessage());
					} else {
						exchangeData = gson.fromJson(info.getData(),
								GsonExchange.class);
						// An empty page limits pulling to TOP, since there is nothing more to
						// fetch. Otherwise BOTH enables the bottom pull and page advances to the
						// next one.
						if (exchangeData.getInfoList() == null
								|| exchangeData.getInfoList().isEmpty()) {
							refreshLayout
									.setDirection(SwipyRefreshLayoutDirection.TOP);
						} else {
							refreshLayout
									.setDirection(SwipyRefreshLayoutDirection.BOTH);
							page++;
						}
						// A new list is built each time, so a type 0 load shows only this first
						// page and drops anything appended before.
						exchangeList = new ArrayList<ExchangeInfo>();
						if (null != exchangeData.getInfoList()) {
							exchangeList.addAll(exchangeData.getInfoList());
						}
						exchangeAdapter.setItems(exchangeList);
						// The empty view is toggled from the list just built, which shows it when
						// the first page has no items.
						if (exchangeList == null || exchangeList.isEmpty()) {
							emptyLayout.setVisibility(View.VISIBLE);
						} else {
							emptyLayout.setVisibility(View.GONE);
						}
					}
				}
			});
		} else if (loadType == 1) {
			AccountApi.getExchangeCodeLog(page, new ResponseCallback() {
				@Override
				public void onResponse(BaseInfo info) {
					refreshLayout.setRefreshing(false);

					if (info.getCode() != 0) {
						DialogUtils.showToast(getActivity(),
								info.getMessage());
					} else {
						exchangeData = gson.fromJson(info.getData(),
								GsonExchange.class);
						if (exchangeData.getInfoList() == null
								|| exchangeData.getInfoList().isEmpty()) {
							// Uses the same direction rule as the first-page load, plus a toast
							// saying there is nothing more to load.
							DialogUtils.showToast(getActivity(),
									"没有更多内容了!");
							refreshLayout
									.setDirection(SwipyRefreshLayoutDirection.TOP);
						} else {
							refreshLayout
									.setDirection(SwipyRefreshLayoutDirection.BOTH);
							page++;
						}

						// Appends to the list created by the last type 0 load, then passes the
						// whole list to the adapter again.
						if (null != exchangeData.getInfoList()) {
							exchangeList.addAll(exchangeData.getInfoList());
						}
						exchangeAdapter.setItems(exchangeList);
					}
				}
			});
		} else if (loadType == 5) {
			AccountApi.exchangeCode(exchangeCode, new ResponseCallback() {
				@Override
				public void onResponse(BaseInfo info) {
					// Closes the dialog opened by loadDataWithTip before the result is reported,
					// for both error and success.
					DialogUtils.dismiss();

					if (info.getCode() != 0) {
						DialogUtils.showToast(getActivity(),
								info.getMessage());
					} else {
						userInfo = gson
								.fromJson(info.getData(), UserInfo.class);
						// Copies only money, score, magic and experience from the response onto
						// the shared current user. It then persists the user with UserDao and
						// notifies listeners through RefreshBroadcaster.
						AppConfig.currentUser.setUserMoney(userInfo
								.getUserMoney());
						AppConfig.currentUser.setUserScore(userInfo
								.getUserScore());
						AppConfig.currentUser.setUserMagic(userInfo
								.getUserMagic());
						AppConfig.currentUser.setUserExperience(userInfo
								.getUserExperience());
						UserDao.updateUser(AppConfig.currentUser);
						RefreshBroadcaster.notifyUserChanged();

						codeInput.setText("");
						DialogUtils.showToast(getActivity(),
								"获得奖励" + userInfo.getReward());
						// Reloads the history from page 1 so the new redemption shows up in the
						// list.
						loadDataSilently(0);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_confirm:
			AppConfig.hideSoftInput(codeInput);
			// Empty input is rejected with a toast and sends no request. Otherwise type 5 starts
			// with a submitting tip.
			exchangeCode = codeInput.getText().toString();
			if (TextUtils.isEmpty(exchangeCode)) {
				DialogUtils.showToast(getActivity(),
						"请输入兑换码!");
				return;
			}
			loadDataWithTip(5, "正在提交");
			break;
		}
	}
}
