/*
 * Lists mall items in a two-column grid with pull-down reload and pull-up paging. A type-0 load
 * resets pageIndex to 1 and replaces dollList, while a type-1 load appends the next page. Each
 * response also sets the empty view and whether the bottom pull is offered. Broadcasts patch one
 * item's inventory in place or refresh the shown score. Tapping an item opens its details only
 * when the user's VIP level reaches the item's requirement.
 */
package org.garrorio.app.control.fragment.mall;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.DollInfo;
import org.garrorio.app.bean.GsonMall;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.DetailNavigator;
import org.garrorio.app.model.adapter3.ItemClickListener;
import org.garrorio.app.model.mall.MallAdapter;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.remote.ItemApi;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import org.garrorio.doll.R;

/**
 * Lists the mall items in a grid, loaded page by page.
 */
public class MallFragment extends BaseFragment implements ItemClickListener,
        SwipyRefreshLayout.OnRefreshListener {

    private Gson gson;
    private GridLayoutManager layoutManager;
    private MallAdapter adapter;
    /**
     * Next page to request. onPreLoad(0) resets it to 1, and it increases after each non-empty
     * page. For example, a reload asks for page 1, gets items and moves to 2, so the next pull-up
     * asks for page 2.
     */
    private int pageIndex;
    private DollInfo updatedDoll;
    private GsonMall mallData;
    /**
     * Null until the first successful reload. Each reload builds a new list, and paging adds to
     * it.
     */
    private List<DollInfo> dollList;
    private TextView scoreText;
    private LinearLayout emptyView;
    private SwipyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private void updateScore() {
        if (AppConfig.currentUser != null) {
            scoreText.setText(String.valueOf(AppConfig.currentUser.getUserScore()));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mall;
    }

    @Override
    public void onPreLoad(int loadType) {
        if (loadType == 0) {
            pageIndex = 1;
            // Only the top pull is offered until a reload returns items, so paging cannot start
            // before dollList exists.
            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {
        // 202: show the user's score again, 401: take over a changed doll inventory
        switch (broadcastType) {
            case 202:
                updateScore();
                break;

            case 401:
                // Matches by id and copies only the inventory into the first match. It is ignored
                // when no list has loaded or no id matches.
                updatedDoll = gson.fromJson(bundle.getString("doll_info"), DollInfo.class);
                if (dollList != null) {
                    for (int i = 0; i < dollList.size(); i++) {
                        if (dollList.get(i).getDollId().equals(updatedDoll.getDollId())) {
                            dollList.get(i).setInventory(updatedDoll.getInventory());
                            adapter.setDolls(dollList);
                            break;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void init(Bundle bundle) {
        gson = new Gson();
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        updateScore();
        refreshLayout.setEnabled(true);
        // The empty view shows until a load returns items.
        emptyView.setVisibility(View.VISIBLE);

        // Two columns, scrolling vertically.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter receives this fragment both in its constructor and as its click listener.
        adapter = new MallAdapter(this, inflater);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }

    @Override
    public void initViews(View parentView) {
        scoreText = (TextView) parentView.findViewById(R.id.text_score);
        emptyView = (LinearLayout) parentView.findViewById(R.id.linear_empty);
        refreshLayout = (SwipyRefreshLayout) parentView.findViewById(R.id.swipy_main);
        recyclerView = (RecyclerView) parentView.findViewById(R.id.recycler_main);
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
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
        // 0: reload from the first page, 1: append the next page
        if (loadType == 0) {
            ItemApi.getMallItems(pageIndex, new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo result) {
                    refreshLayout.setRefreshing(false);
                    if (result.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), result.getMessage());
                    } else {
                        mallData = gson.fromJson(result.getData(), GsonMall.class);
                        // A non-empty page turns on the bottom pull for the next page. An empty
                        // one leaves only reload.
                        if (mallData.getInfoList() != null
                                && !mallData.getInfoList().isEmpty()) {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            pageIndex++;
                        } else {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        }

                        // A fresh list replaces the old one, so a reload drops the pages loaded
                        // before it.
                        dollList = new ArrayList<>();
                        if (mallData.getInfoList() != null) {
                            dollList.addAll(mallData.getInfoList());
                        }
                        adapter.setDolls(dollList);

                        if (dollList != null && !dollList.isEmpty()) {
                            // The grid fills its parent when there are items and wraps its content
                            // otherwise, switched together with the empty view's visibility.
                            recyclerView.getLayoutParams().height =
                                    ViewGroup.LayoutParams.MATCH_PARENT;
                            emptyView.setVisibility(View.GONE);
                        } else {
                            recyclerView.getLayoutParams().height =
                                    ViewGroup.LayoutParams.WRAP_CONTENT;
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } else if (loadType == 1) {
            ItemApi.getMallItems(pageIndex, new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo result) {
                    refreshLayout.setRefreshing(false);
                    if (result.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), result.getMessage());
                    } else {
                        mallData = gson.fromJson(result.getData(), GsonMall.class);
                        if (mallData.getInfoList() != null
                                && !mallData.getInfoList().isEmpty()) {
                            // An empty page keeps pageIndex, shows a no-more-content toast and
                            // turns the bottom pull off.
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            pageIndex++;
                        } else {
                            DialogUtils.showToast(getActivity(), "没有更多内容了!");
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        }

                        if (mallData.getInfoList() != null) {
                            // Appends to the list created by the last reload and hands the same
                            // list to the adapter again.
                            dollList.addAll(mallData.getInfoList());
                        }
                        adapter.setDolls(dollList);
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
    public void onItemClick(int index) {
        // Compares getVipLeave with the user's VIP level. For example, an item needing 3 is
        // refused to a level-2 user, while equal levels pass.
        if (dollList.get(index).getVipLeave() > AppConfig.currentUser.getLevelVip()) {
            DialogUtils.showToast(getActivity(), "您的VIP等级不足!");
        } else {
            DetailNavigator.openDollInfo(dollList.get(index));
        }
    }

    @Override
    public void onItemLongClick(int index) {
    }

}
