/*
 * Shows the user's score and the score history under two tabs, earned (type 1) and cost (type 2),
 * with paging by pull-to-refresh. A tab tap or top pull starts a first-page load: onPreLoad sets
 * page to 1 and shows the spinner, onLoadBackground calls AccountApi.getScoreLog, and the callback
 * parses the reply with Gson into a fresh recordList for ScoreAdapter; a bottom pull appends the
 * next page instead. The score header is read from AppConfig.currentUser at setup and again on
 * broadcast 202. The click handler, refresh listener and callbacks share type, loadedType and
 * page.
 */
package org.garrorio.app.control.fragment.mine;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.GsonRecord;
import org.garrorio.app.bean.RecordInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.model.adapter2.ScoreAdapter;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.remote.AccountApi;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.util.DisplayUtil;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import org.garrorio.doll.R;

public class MineScoreFragment extends BaseFragment implements
		View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

	private TextView scoreText, earnText, costText;
	private RelativeLayout earnContainer, costContainer;
	private LinearLayout emptyLayout;
	private SwipyRefreshLayout refreshLayout;
	private RecyclerView recyclerView;

	private LinearLayoutManager layoutManager;
	private ScoreAdapter adapter;

	private Gson gson;

	private GsonRecord recordData;
	private List<RecordInfo> recordList;

	private int type, page, loadedType;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_mine_score;
	}

	@Override
	public void onPreLoad(int loadType) {
		// An append load (type 1) keeps page; only a first-page load starts over from page 1 with
		// bottom pulls off.
		if (0 == loadType) {
			page = 1;
			refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
			refreshLayout.setRefreshing(true);
		}
	}

	/**
	 * When no user is set, the score text keeps whatever it showed before.
	 */
	private void updateScore() {
		if (null != AppConfig.currentUser)
			scoreText.setText(String
					.valueOf(AppConfig.currentUser.getUserScore()));
	}

	/**
	 * Only broadcast type 202 is handled, by re-reading the score from AppConfig.currentUser; the
	 * list is not reloaded.
	 */
	@Override
	public void onRefresh(int broadcastType, Bundle bundle) {
		// score changed
		if (202 == broadcastType) {
			updateScore();
		}
	}

	@Override
	public void init(Bundle bundle) {
		// type
		gson = new Gson();
		// The earned tab is the default; tab 0 is not used here, and updateTabs would highlight
		// neither tab for it.
		type = 1;
		loadedType = 1;
	}

	@Override
	public void setupView(LayoutInflater layoutInflater) {
		// score
		updateScore();

		// tabs
		updateTabs(loadedType);

		// refresh
		refreshLayout.setEnabled(true);

		// record
		emptyLayout.setVisibility(View.VISIBLE);
		layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new ScoreAdapter(layoutInflater);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void initViews(View contentView) {
		// score
		scoreText = (TextView) contentView.findViewById(R.id.text_score);

		// tabs
		earnText = (TextView) contentView.findViewById(R.id.text_eran);
		costText = (TextView) contentView.findViewById(R.id.text_cost);
		earnContainer = (RelativeLayout) contentView
				.findViewById(R.id.relative_eran);
		costContainer = (RelativeLayout) contentView
				.findViewById(R.id.relative_cost);

		// empty
		emptyLayout = (LinearLayout) contentView
				.findViewById(R.id.linear_empty);

		// refresh
		refreshLayout = (SwipyRefreshLayout) contentView
				.findViewById(R.id.swipy_main);

		// recycler
		recyclerView = (RecyclerView) contentView
				.findViewById(R.id.recycler_main);
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if (SwipyRefreshLayoutDirection.TOP == direction) {
			loadDataSilently(0);
		} else if (SwipyRefreshLayoutDirection.BOTTOM == direction) {
			loadDataSilently(1);
		}
	}

	@Override
	public void bindViews() {
		earnText.setOnClickListener(this);
		costText.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void onLoadBackground(int loadType) {
		if (0 == loadType) {
			// load
			final int requestType = type;
			// Sends the tab read when the request starts; the callback compares it with type,
			// which a later tap may have changed.
			AccountApi.getScoreLog(requestType, page, new ResponseCallback() {
				@Override
				public void onResponse(BaseInfo response) {
					// The reply to a tab that was left before it came is dropped.
					if (requestType != type) {
						return;
					}
					refreshLayout.setRefreshing(false);
					// A failed reply moves the requested tab back to the one on screen and keeps
					// its rows and page.
					if (0 != response.getCode()) {
						type = loadedType;
						DialogUtils.showToast(getActivity(),
								response.getMessage());
					} else {
						// get type
						loadedType = type;

						// tabs
						updateTabs(loadedType);

						// score data
						recordData = gson.fromJson(response.getData(),
								GsonRecord.class);

						// refresh
						if (null == recordData.getInfoList()
								|| recordData.getInfoList().isEmpty()) {
							refreshLayout
									.setDirection(SwipyRefreshLayoutDirection.TOP);
						} else {
							refreshLayout
									.setDirection(SwipyRefreshLayoutDirection.BOTH);
							// Example: a first page with rows moves page from 1 to 2 and allows
							// bottom pulls, so the next append asks for page 2.
							page++;
						}

						// record
						recordList = new ArrayList<RecordInfo>();
						if (null != recordData.getInfoList()) {
							recordList.addAll(recordData.getInfoList());
						}
						// The tab goes to the adapter with the rows; it equals loadedType here
						// because the stale check passed and loadedType was just set from it.
						adapter.setItems(type, recordList);
						if (null == recordList || recordList.isEmpty()) {
							emptyLayout.setVisibility(View.VISIBLE);
						} else {
							emptyLayout.setVisibility(View.GONE);
						}
					}
				}
			});
		} else if (1 == loadType) {
			// load
			AccountApi.getScoreLog(type, page, new ResponseCallback() {
				@Override
				public void onResponse(BaseInfo response) {
					// On a non-zero code only the spinner stops and page stays, so the next bottom
					// pull retries the same page.
					refreshLayout.setRefreshing(false);
					if (0 != response.getCode()) {
						DialogUtils.showToast(getActivity(),
								response.getMessage());
					} else {
						// score data
						recordData = gson.fromJson(response.getData(),
								GsonRecord.class);

						// refresh
						if (null == recordData.getInfoList()
								|| recordData.getInfoList().isEmpty()) {
							// Zero rows ends paging: after the toast, bottom pulls are off and
							// page is unchanged until a top pull or tab tap reloads from page 1.
							DialogUtils.showToast(getActivity(), "没有更多内容了!");
							refreshLayout
									.setDirection(SwipyRefreshLayoutDirection.TOP);
						} else {
							refreshLayout
									.setDirection(SwipyRefreshLayoutDirection.BOTH);
							page++;
						}

						// append
						if (null != recordData.getInfoList()) {
							// Needs recordList from a successful first-page reply, since bottom
							// pulls are only turned on by a reply with rows.
							recordList.addAll(recordData.getInfoList());
						}
						adapter.setItems(type, recordList);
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

	/**
	 * The parameter shadows the field: tab 1 whitens the earned label and shows its container, tab
	 * 2 does so for cost, and the other tab goes gray with an invisible container.
	 */
	private void updateTabs(int loadedType) {
		earnText.setTextColor(DisplayUtil
				.getColorValue(1 == loadedType ? R.color.white
						: R.color.gray_button));
		costText.setTextColor(DisplayUtil
				.getColorValue(2 == loadedType ? R.color.white
						: R.color.gray_button));
		earnContainer
				.setVisibility(1 == loadedType ? View.VISIBLE
						: View.INVISIBLE);
		costContainer
				.setVisibility(2 == loadedType ? View.VISIBLE
						: View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// A tap on the tab already requested is ignored; otherwise type changes first so the load
		// requests the new tab, and the highlight waits until loadedType follows on success.
		switch (v.getId()) {
		case R.id.text_eran: // earned list
			if (1 != type) {
				type = 1;
				loadDataSilently(0);
			}
			break;
		case R.id.text_cost: // cost list
			if (2 != type) {
				type = 2;
				loadDataSilently(0);
			}
			break;
		}
	}

}
