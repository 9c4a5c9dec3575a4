/*
 * Lists the user's grab records under two tabs, all (type 0) and success (type 1), with paging by
 * pull-to-refresh. A tab tap or top pull starts a first-page load: onPreLoad resets page and shows
 * the spinner, then onLoadBackground calls AccountApi.getMyGrabLog, and its callback parses the
 * reply with Gson, rebuilds recordList and hands it to RecordAdapter. A bottom pull fetches the
 * next page and appends it to recordList. The click handler, refresh listener and callbacks share
 * type, loadedType and page, where page holds the next page to request.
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
import org.garrorio.app.model.adapter2.RecordAdapter;
import org.garrorio.app.model.remote.AccountApi;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.util.DisplayUtil;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import org.garrorio.doll.R;

public class MineRecordFragment extends BaseFragment implements
		View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

	private TextView allText, successText;
	private RelativeLayout allContainer, successContainer;
	private LinearLayout emptyLayout;
	private SwipyRefreshLayout refreshLayout;
	private RecyclerView recyclerView;

	private LinearLayoutManager layoutManager;
	private RecordAdapter adapter;

	private Gson gson;

	private GsonRecord recordData;
	private List<RecordInfo> recordList;

	/**
	 * type is the tab requested, and loadedType is the tab whose data is on screen. They differ
	 * while a tab switch is loading.
	 */
	private int type, page, loadedType;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_mine_record;
	}

	/**
	 * Only a first-page load (type 0) resets state here: page returns to 1, and bottom pulls stay
	 * off until a reply with rows turns them back on.
	 */
	@Override
	public void onPreLoad(int loadType) {
		if (0 == loadType) {
			page = 1;
			refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
			refreshLayout.setRefreshing(true);
		}
	}

	@Override
	public void onRefresh(int broadcastType, Bundle bundle) {

	}

	@Override
	public void init(Bundle bundle) {
		// type
		gson = new Gson();
		type = 0;
		loadedType = 0;
	}

	/**
	 * Uses the views from initViews, so that must run first; the empty view stays visible until a
	 * reply with rows hides it.
	 */
	@Override
	public void setupView(LayoutInflater layoutInflater) {
		// tabs
		updateTabs(loadedType);

		// refresh
		refreshLayout.setEnabled(true);

		// record
		emptyLayout.setVisibility(View.VISIBLE);
		layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new RecordAdapter(layoutInflater);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void initViews(View contentView) {
		// tabs
		allText = (TextView) contentView.findViewById(R.id.text_all);
		successText = (TextView) contentView.findViewById(R.id.text_success);
		allContainer = (RelativeLayout) contentView
				.findViewById(R.id.relative_all);
		successContainer = (RelativeLayout) contentView
				.findViewById(R.id.relative_success);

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
		allText.setOnClickListener(this);
		successText.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void onLoadBackground(int loadType) {
		if (0 == loadType) {
			// Captured because a tab tap can change type while the request is in flight; the
			// callback compares it with type to spot a stale reply.
			final int requestType = type;
			AccountApi.getMyGrabLog(null, requestType, page, new ResponseCallback() {
				@Override
				public void onResponse(BaseInfo response) {
					// The reply to a tab that was left before it came is dropped.
					if (requestType != type) {
						return;
					}
					// A dropped reply leaves the spinner running for the newer request to stop.
					refreshLayout.setRefreshing(false);
					// On a non-zero code the list, page and tabs are left as they were, the
					// requested tab goes back to the one shown, and the message is shown.
					if (0 != response.getCode()) {
						type = loadedType;
						DialogUtils.showToast(getActivity(),
								response.getMessage());
					} else {
						// get type
						loadedType = type;

						// tabs
						updateTabs(loadedType);

						// record data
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
							// Example: page 1 comes back with rows, so page becomes 2, bottom
							// pulls are allowed, and the next append asks for page 2.
							page++;
						}

						// record
						recordList = new ArrayList<RecordInfo>();
						// A new list replaces the old one, so rows of the previous tab are not
						// kept; a null list in the reply gives an empty list.
						if (null != recordData.getInfoList()) {
							recordList.addAll(recordData.getInfoList());
						}
						adapter.setItems(recordList);
						if (null == recordList || recordList.isEmpty()) {
							emptyLayout.setVisibility(View.VISIBLE);
						} else {
							emptyLayout.setVisibility(View.GONE);
						}
					}
				}
			});
		} else if (1 == loadType) {
			// Appends to recordList, which a successful first-page reply must have created first,
			// since here only a reply with rows turns bottom pulls on.
			AccountApi.getMyGrabLog(null, type, page, new ResponseCallback() {
				@Override
				public void onResponse(BaseInfo response) {
					refreshLayout.setRefreshing(false);
					// On a non-zero code only the spinner stops, so page is unchanged and the next
					// bottom pull retries the same page.
					if (0 != response.getCode()) {
						DialogUtils.showToast(getActivity(),
								response.getMessage());
					} else {
						// record data
						recordData = gson.fromJson(response.getData(),
								GsonRecord.class);

						// refresh
						if (null == recordData.getInfoList()
								|| recordData.getInfoList().isEmpty()) {
							// No rows means the end was reached: the toast says so, bottom pulls
							// turn off and page stays, leaving a top pull to reload.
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
							recordList.addAll(recordData.getInfoList());
						}
						adapter.setItems(recordList);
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
	 * Uses its parameter, which shadows the field: tab 0 makes the all label white and its
	 * container visible, tab 1 does the same for success, and the other tab turns gray with an
	 * invisible container.
	 */
	private void updateTabs(int loadedType) {
		allText.setTextColor(DisplayUtil
				.getColorValue(0 == loadedType ? R.color.white
						: R.color.gray_button));
		successText
				.setTextColor(DisplayUtil
						.getColorValue(1 == loadedType ? R.color.white
								: R.color.gray_button));
		allContainer
				.setVisibility(0 == loadedType ? View.VISIBLE
						: View.INVISIBLE);
		successContainer
				.setVisibility(1 == loadedType ? View.VISIBLE
						: View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Tapping the tab already requested does nothing; otherwise type changes before the load
		// so the request uses the new tab, while loadedType and the highlight stay on the old tab
		// until the reply succeeds.
		switch (v.getId()) {
		case R.id.text_success: // success list
			if (1 != type) {
				type = 1;
				loadDataSilently(0);
			}
			break;
		case R.id.text_all: // all list
			if (0 != type) {
				type = 0;
				loadDataSilently(0);
			}
			break;
		}
	}

}
