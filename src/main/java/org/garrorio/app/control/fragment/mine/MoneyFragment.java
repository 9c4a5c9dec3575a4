/*
 * Shows the user's balance and a paged list of cash records split into two tabs, type 1 (earn) and
 * type 2 (cost). Pulling down runs load 0, which fetches page 1 of the requested tab and replaces
 * the list. Pulling up runs load 1, which fetches the next page of the current type and appends
 * it. page always holds the next page to fetch: onPreLoad resets it to 1 for a reload, and each
 * reply with rows increments it. The refresh layout's direction also serves as paging state: it is
 * BOTH while replies bring rows, and TOP once a reply is empty, which leaves only pull-down.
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
import org.garrorio.app.model.adapter2.MoneyAdapter;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.remote.AccountApi;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.util.DisplayUtil;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import org.garrorio.doll.R;

public class MoneyFragment extends BaseFragment implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

    /* basic data  */
    private GsonRecord gsonRecord;
    private Gson gson;
    /**
     * Built fresh by each successful reload and extended in place by load 1.
     */
    private List<RecordInfo> records;
    /**
     * type is the tab that was requested. currentType is the tab whose data is on screen, and it
     * changes only after a successful reload, so the tab highlight never gets ahead of the list;
     * a failed reload sets type back to it.
     */
    private int type, currentType, page;

    /* views */
    private TextView moneyText;
    private TextView earnTab;
    private TextView costTab;
    private RelativeLayout earnIndicator, costIndicator;
    private LinearLayout emptyLayout;
    private SwipyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /* adapter */
    private LinearLayoutManager layoutManager;
    private MoneyAdapter adapter;

    /**
     * Leaves the old text in place while no user is cached.
     */
    private void refreshMoney() {
        if (null != AppConfig.currentUser) {
            moneyText.setText(String.valueOf(AppConfig.currentUser.getUserMoney()));
        }
    }

    /**
     * The chosen tab gets white text and a visible indicator. The other gets gray text and an
     * INVISIBLE indicator, which keeps its layout space. A value other than 1 or 2 dims both.
     */
    private void updateTabs(int current) {
        earnTab.setTextColor(DisplayUtil.getColorValue(1 == current ? R.color.white : R.color.gray_button));
        costTab.setTextColor(DisplayUtil.getColorValue(2 == current ? R.color.white : R.color.gray_button));

        earnIndicator.setVisibility(1 == current ? View.VISIBLE : View.INVISIBLE);
        costIndicator.setVisibility(2 == current ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine_money;
    }

    @Override
    public void onPreLoad(int loadType) {
        // 0: reload from the first page
        if (loadType == 0) {
            // Only a reload resets the page; load 1 continues from whatever the last reply
            // advanced it to.
            page = 1;
            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {
        // 202: user info changed
        if (202 == broadcastType) {
            refreshMoney();
        }
    }

    @Override
    public void init(Bundle bundle) {
        gson = new Gson();
        // Both start on tab 1, so the first reload asks for type 1 records and the highlight
        // already matches.
        type = 1;
        currentType = 1;
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        refreshMoney();
        updateTabs(currentType);

        refreshLayout.setEnabled(true);
        // The empty view stays up until a reload returns at least one row.
        emptyLayout.setVisibility(View.VISIBLE);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new MoneyAdapter(inflater);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initViews(View rootView) {
        moneyText = (TextView) rootView.findViewById(R.id.text_money);

        earnTab = (TextView) rootView.findViewById(R.id.text_eran);
        costTab = (TextView) rootView.findViewById(R.id.text_cost);

        earnIndicator = (RelativeLayout) rootView.findViewById(R.id.relative_eran);
        costIndicator = (RelativeLayout) rootView.findViewById(R.id.relative_cost);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.linear_empty);
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipy_main);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_main);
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
        earnTab.setOnClickListener(this);
        costTab.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
        // 0: reload, 1: load more
        if (0 == loadType) {
            // Captures the tab so the callback can tell whether it was switched during the
            // request. Example: tap cost, then earn, before the cost reply arrives. That reply
            // sees type 1, not 2, and is ignored; only the earn reply updates the screen.
            final int requestType = type;
            AccountApi.getCashLog(requestType, page, new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo baseInfo) {
                    // The reply to a tab that was left before it came is dropped.
                    if (requestType != type) {
                        return;
                    }
                    refreshLayout.setRefreshing(false);
                    if (baseInfo.getCode() != 0) {
                        // Rolls the requested tab back on failure. Otherwise the onClick check
                        // would treat the failed tab as already chosen: after a failed switch to
                        // cost, a second tap on cost would do nothing.
                        type = currentType;
                        DialogUtils.showToast(getActivity(), baseInfo.getMessage());
                    } else {
                        currentType = type;
                        updateTabs(currentType);

                        gsonRecord = gson.fromJson(baseInfo.getData(), GsonRecord.class);
                        // Example: page 1 returns ten rows, so page becomes 2 and pull-up is
                        // allowed. Page 1 returns no rows, so page stays 1 and only pull-down
                        // remains.
                        if (null != gsonRecord.getInfoList() && !gsonRecord.getInfoList().isEmpty()) {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            page++;
                        } else {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        }
                        records = new ArrayList<>();
                        if (null != gsonRecord.getInfoList()) {
                            records.addAll(gsonRecord.getInfoList());
                        }
                        // The adapter receives the tab type together with the rows.
                        adapter.setItems(type, records);

                        if (null == records || records.isEmpty()) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else if (1 == loadType) {
            // Requests the current page of the current type. An empty page keeps the rows already
            // shown and only tells the user there is no more.
            AccountApi.getCashLog(type, page, new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo baseInfo) {
                    refreshLayout.setRefreshing(false);
                    if (baseInfo.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), baseInfo.getMessage());
                    } else {
                        gsonRecord = gson.fromJson(baseInfo.getData(), GsonRecord.class);
                        if (null != gsonRecord.getInfoList() && !gsonRecord.getInfoList().isEmpty()) {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            page++;
                        } else {
                            DialogUtils.showToast(getActivity(), "没有更多内容了!");
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        }
                        if (null != gsonRecord.getInfoList()) {
                            // Appends onto the list made by the last successful reload and hands
                            // the whole list back to the adapter.
                            records.addAll(gsonRecord.getInfoList());
                        }
                        adapter.setItems(type, records);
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
            case R.id.text_eran: {
                // Tapping the tab already requested does nothing. Otherwise type changes right
                // away, but the tab highlight follows only after the reload succeeds.
                if (type != 1) {
                    type = 1;
                    loadDataSilently(0);
                }
            }
            break;
            case R.id.text_cost: {
                // The same rule as the earn tab, for type 2.
                if (type != 2) {
                    type = 2;
                    loadDataSilently(0);
                }
            }
            break;
        }
    }
}
