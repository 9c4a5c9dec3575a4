/*
 * Shows the user's bag of dolls in a two-column grid, with tabs for filter 0 (all), 3 and 4. A tab
 * tap sets filterType and runs load type 0, which fetches pageIndex and replaces the list. On
 * success it copies the filter into appliedFilter, which drives the tab highlight. Pulling up runs
 * load type 1, which appends the next page to the same list. Pulling down or a type 404 broadcast
 * reloads the first page. An item tap opens a screen chosen by the doll's status.
 */
package org.garrorio.app.control.fragment.mine;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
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
import org.garrorio.app.bean.DollInfo;
import org.garrorio.app.bean.GsonBag;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.DetailNavigator;
import org.garrorio.app.model.adapter2.BagAdapter;
import org.garrorio.app.model.adapter3.ItemClickListener;
import org.garrorio.app.model.remote.AccountApi;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.util.DisplayUtil;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import org.garrorio.doll.R;

public class BagFragment extends BaseFragment implements View.OnClickListener,
        ItemClickListener, SwipyRefreshLayout.OnRefreshListener {

    // 分类进度栏
    private TextView allTab, sendTab, receiveTab;
    private RelativeLayout allTabLayout, sendTabLayout, receiveTabLayout;

    // 娃娃展示显示
    private LinearLayout emptyView;

    // 背包娃娃展示视图
    private SwipyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private BagAdapter adapter;

    private Gson gson;
    private GsonBag bag;
    private List<DollInfo> dolls;
    /**
     * filterType is the filter being requested. appliedFilter is the last one that loaded
     * successfully, and the tabs follow appliedFilter, so a failed load leaves them on the
     * previous filter and sets filterType back to it.
     */
    private int pageIndex, filterType, appliedFilter;

    /**
     * Highlights the tab matching type 0, 3 or 4. Any other value leaves every tab gray and every
     * marker layout invisible.
     */
    private void updateTabs(int type) {
        // 更新标记
        this.allTab.setTextColor(DisplayUtil.getColorValue(type == 0 ? R.color.white : R.color.gray_button));
        this.sendTab.setTextColor(DisplayUtil.getColorValue(3 == type ? R.color.white : R.color.gray_button));
        this.receiveTab.setTextColor(DisplayUtil.getColorValue(4 == type ? R.color.white : R.color.gray_button));

        this.allTabLayout.setVisibility(type == 0 ? View.VISIBLE : View.INVISIBLE);
        this.sendTabLayout.setVisibility(3 == type ? View.VISIBLE : View.INVISIBLE);
        this.receiveTabLayout.setVisibility(4 == type ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine_bag;
    }

    @Override
    public void onPreLoad(int loadType) {
        // For load type 0, pageIndex goes back to 1, only pull-down is allowed, and the spinner
        // starts.
        if (loadType == 0) {
            this.pageIndex = 1;
            this.refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            this.refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {
        // 重新加载背包
        switch (broadcastType) {
            // Only broadcast 404 is handled; it reloads under the current filterType.
            case 404:
                loadDataSilently(0);
                break;
        }
    }

    @Override
    public void init(Bundle bundle) {
        this.gson = new Gson();
        this.filterType = 0;
        this.appliedFilter = 0;
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        // 更新标签序列
        this.updateTabs(appliedFilter);

        // Pull To Refresh
        this.refreshLayout.setEnabled(true);

        // no dolls layout
        this.emptyView.setVisibility(View.VISIBLE);

        // RecyclerView & adapter
        this.layoutManager = new GridLayoutManager(getActivity(), 2);
        this.layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        this.adapter = new BagAdapter(inflater);
        this.recyclerView.setAdapter(adapter);
        this.adapter.setListener(this);
    }

    @Override
    public void initViews(View v) {
        this.allTab = (TextView) v.findViewById(R.id.text_all);
        this.sendTab = (TextView) v.findViewById(R.id.text_send);
        this.receiveTab = (TextView) v.findViewById(R.id.text_receive);

        this.allTabLayout = (RelativeLayout) v.findViewById(R.id.relative_all);
        this.sendTabLayout = (RelativeLayout) v.findViewById(R.id.relative_send);
        this.receiveTabLayout = (RelativeLayout) v.findViewById(R.id.relative_receive);

        this.emptyView = (LinearLayout) v.findViewById(R.id.linear_empty);
        this.refreshLayout = (SwipyRefreshLayout) v.findViewById(R.id.swipy_main);
        this.recyclerView = (RecyclerView) v.findViewById(R.id.recycler_main);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A pull from the top restarts from the first page, and a pull from the bottom appends the
        // next page.
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            loadDataSilently(0);

        } else if (SwipyRefreshLayoutDirection.BOTTOM == direction) {
            loadDataSilently(1);
        }
    }

    @Override
    public void bindViews() {
        this.allTab.setOnClickListener(this);
        this.sendTab.setOnClickListener(this);
        this.receiveTab.setOnClickListener(this);
        this.refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
        switch (loadType) {
            case 0:
                // The filter is captured when the request starts and compared with filterType when
                // the reply arrives. Example: tap tab 3, then tab 4 before the reply. The reply
                // for 3 now meets filterType 4 and is dropped, and the reply for 4 stops the
                // spinner.
                final int requestFilter = filterType;
                AccountApi.getBagInfo(requestFilter, this.pageIndex, new ResponseCallback() {
                    @Override
                    public void onResponse(BaseInfo info) {
                        // The reply to a filter that was left before it came is dropped.
                        if (requestFilter != filterType) {
                            return;
                        }
                        // Stop Refreshing
                        refreshLayout.setRefreshing(false);
                        // info code
                        if (info.getCode() != 0) {
                            // filterType goes back to the filter still shown, so the next tap on
                            // the failed tab is not skipped by onClick's same-filter check.
                            filterType = appliedFilter;
                            DialogUtils.showToast(getActivity(), info.getMessage());

                        } else {
                            // 更新标记序列
                            appliedFilter = filterType;
                            updateTabs(appliedFilter);

                            // 对背包数据的解析
                            bag = gson.fromJson(info.getData(), GsonBag.class);

                            // 当前页数不能超标
                            if (filterType == 0 || bag.getInfoList() == null ||
                                    bag.getInfoList().isEmpty()) {
                                refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                            } else {
                                refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                                pageIndex ++;
                            }

                            // 初始化展示数据
                            dolls = new ArrayList<>();
                            if (bag.getInfoList() != null) {
                                for (DollInfo doll : bag.getInfoList()) {
                                    // Items under filter 3 are forced to status 4, and items under
                                    // filter 4 to status 5. onItemClick then opens them as
                                    // delivery or received items, whatever status the server sent.
                                    if (3 == filterType) {
                                        doll.setStatus(DollInfo.STATUS_SEND);

                                    } else if (4 == filterType) {
                                        doll.setStatus(DollInfo.STATUS_RECEIVE);
                                    }

                                    dolls.add(doll);
                                }
                            }
                            adapter.setItems(dolls);

                            // 对标题栏更新计数器
                            if (filterType == 0) {
                                // The count label is only refreshed under filter 0. Example:
                                // counts 3 and 10 show as "背包（3/10）". Other tabs leave the last
                                // label in place.
                                allTab.setText("背包（" + bag.getCountDispatch()
                                        + "/" + bag.getCountBag() + "）");
                            }

                            // dolls was just created and so cannot be null here. The empty view
                            // shows whenever the first page has no items.
                            if (dolls == null || dolls.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);

                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                break;

            // 上拉加载更多
            case 1:
                // On failure only a toast appears. pageIndex and the list keep their values, so
                // the next pull-up asks for the same page again.
                AccountApi.getBagInfo(filterType, this.pageIndex, new ResponseCallback() {
                    @Override
                    public void onResponse(BaseInfo info) {
                        // Stop Refreshing
                        refreshLayout.setRefreshing(false);
                        // info code
                        if (info.getCode() != 0) {
                            DialogUtils.showToast(getActivity(), info.getMessage());

                        } else {
                            // 对背包数据的解析
                            bag = gson.fromJson(info.getData(), GsonBag.class);

                            // 当前页数不能超标
                            if (bag.getInfoList() == null ||
                                    bag.getInfoList().isEmpty()) {
                                // An empty page ends paging: pull-up is turned off and pageIndex
                                // stays where it was.
                                DialogUtils.showToast(getActivity(), "没有更多内容了!");
                                refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);

                            } else {
                                refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                                pageIndex ++;
                            }

                            // 追加展示数据
                            if (bag.getInfoList() != null) {
                                for (DollInfo doll : bag.getInfoList()) {
                                    // The same status rewrite as in load type 0, so appended items
                                    // route the same way in onItemClick.
                                    if (3 == filterType) {
                                        doll.setStatus(DollInfo.STATUS_SEND);

                                    } else if (4 == filterType) {
                                        doll.setStatus(DollInfo.STATUS_RECEIVE);
                                    }

                                    dolls.add(doll);
                                }
                            }
                            adapter.setItems(dolls);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onViewDestroyed() {

    }

    @Override
    public void onLoadFinished(int loadType) {

    }

    @Override
    public void onItemClick(int position) {
        // Routing is by status: 2 and 1 open with the whole bag, 3 opens the detail, 4 opens
        // delivery, and every other status (including 5) opens the received item.
        if (DollInfo.STATUS_OUT == dolls.get(position).getStatus()) {
            // bag is the most recently parsed page, so after a pull-up it holds that page's
            // GsonBag rather than the first one.
            DetailNavigator.openBagDoll(bag, dolls.get(position));

        } else if (DollInfo.STATUS_DISPATCH == dolls.get(position).getStatus()) {
            DetailNavigator.openBagItem(bag, dolls.get(position));

        } else if (DollInfo.STATUS_PEND == dolls.get(position).getStatus()) {
            DetailNavigator.openBagDollDetail(dolls.get(position));

        } else if (DollInfo.STATUS_SEND == dolls.get(position).getStatus()) {
            DetailNavigator.openDollDelivery(dolls.get(position));

        } else {
            DetailNavigator.openDollReceive(dolls.get(position));
        }
    }

    @Override
    public void onItemLongClick(int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_all:
                // Each tap sets filterType at once, before any reply; that is the value the load
                // callback compares against. Tapping the tab already in filterType does nothing.
                if (this.filterType != 0) {
                    this.filterType = 0;
                    loadDataSilently(0);
                }
                break;

            case R.id.text_send:
                if (this.filterType != 3) {
                    this.filterType = 3;
                    loadDataSilently(0);
                }
                break;

            case R.id.text_receive:
                if (this.filterType != 4) {
                    this.filterType = 4;
                    loadDataSilently(0);
                }
                break;
        }
    }

}
