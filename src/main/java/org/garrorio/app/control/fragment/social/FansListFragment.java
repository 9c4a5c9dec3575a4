/*
 * Lists the users returned by SocialApi.getFollowers in a paged, pull-to-refresh list, and opens
 * the profile of any tapped user other than the current one. A top swipe calls loadDataSilently(0)
 * and a bottom swipe calls loadDataSilently(1). onPreLoad resets page to 1 for type 0, and
 * onLoadBackground then replaces users for type 0 or appends to it for type 1. Both load paths and
 * onItemClick share the users and page fields, and onItemClick indexes the same list the adapter
 * was last given.
 */
package org.garrorio.app.control.fragment.social;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.GsonFollow;
import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.DetailNavigator;
import org.garrorio.app.model.adapter3.ItemClickListener;
import org.garrorio.app.model.social.SocialFansAdapter;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.remote.SocialApi;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import org.garrorio.doll.R;

/**
 * Description:我的粉丝
 */
public class FansListFragment extends BaseFragment implements ItemClickListener,
        SwipyRefreshLayout.OnRefreshListener {
    /**空页面*/
    private LinearLayout emptyLayout;
    /**下拉刷新*/
    private SwipyRefreshLayout refreshLayout;
    /**列表*/
    private RecyclerView recyclerView;
    /**布局管理器*/
    private LinearLayoutManager layoutManager;
    /**适配器*/
    private SocialFansAdapter adapter;

    /**Gson解析*/
    private Gson gson;
    /**数据解析*/
    private GsonFollow followData;
    /**用户列表*/
    private List<UserInfo> users;
    /**页码*/
    private int page;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_social_fans;
    }

    /**
     * Built once and reused to parse every followers reply.
     */
    @Override
    public void init(Bundle bundle) {
        gson = new Gson();
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        // Needs initViews to have run first, because the views used here are only assigned there.
        refreshLayout.setEnabled(true);
        // The placeholder stays up until a type-0 load returns at least one user.
        emptyLayout.setVisibility(View.VISIBLE);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SocialFansAdapter(inflater);
        recyclerView.setAdapter(adapter);
        // Row taps come back to onItemClick with a position into users.
        adapter.setListener(this);
    }

    @Override
    public void initViews(View view) {
        emptyLayout = (LinearLayout) view.findViewById(R.id.linear_empty);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_main);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_main);
    }

    @Override
    public void bindViews() {
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
        if(loadType == 0) {
            SocialApi.getFollowers(page, new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo responseInfo) {
                    // Cleared before the result is checked, so the spinner stops on failure too.
                    refreshLayout.setRefreshing(false);
                    // A non-zero code only shows the server message; users, page and the adapter
                    // stay as they were.
                    if (responseInfo.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), responseInfo.getMessage());
                    } else {
                        followData = gson.fromJson(responseInfo.getData(), GsonFollow.class);
                        // An empty or missing page limits swiping to the top, so no further bottom
                        // load is asked for. Otherwise both edges work and page moves on: after
                        // onPreLoad sets 1 and page 1 has rows, the next bottom swipe requests
                        // page 2.
                        if(followData.getInfoList() == null || followData.getInfoList().isEmpty()) {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        } else {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            page ++;
                        }
                        // A new list, so a reload from page 1 drops the rows fetched from later
                        // pages.
                        users =  new ArrayList<UserInfo>();
                        if(followData.getInfoList() != null) {
                            users.addAll(followData.getInfoList());
                        }
                        adapter.setItems(users);
                        if (users != null && !users.isEmpty()) {
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } else if(loadType == 1) {
            // Requests the page that the last non-empty reply advanced to.
            SocialApi.getFollowers(page, new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo responseInfo) {
                    refreshLayout.setRefreshing(false);
                    if (responseInfo.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), responseInfo.getMessage());
                    } else {
                        followData = gson.fromJson(responseInfo.getData(), GsonFollow.class);
                        if(followData.getInfoList() == null || followData.getInfoList().isEmpty()) {
                            // Only this path says there is nothing more; an empty reload shows the
                            // placeholder instead.
                            DialogUtils.showToast(getActivity(), "没有更多内容了!");
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        } else {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            page ++;
                        }
                        if(followData.getInfoList() != null) {
                            // Appends to the list from the last type-0 load, then passes the whole
                            // list to the adapter again.
                            users.addAll(followData.getInfoList());
                        }
                        adapter.setItems(users);
                    }
                }
            });
        }
    }

    @Override
    public void onLoadFinished(int loadType) {

    }

    @Override
    public void onPreLoad(int loadType) {
        if(loadType == 0) {
            page = 1;
            // Bottom swipes stay off until a reply shows there are rows.
            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onViewDestroyed() {

    }

    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {

    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // BOTTOM can only arrive once a non-empty reply has set the direction to BOTH.
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            loadDataSilently(0);
        } else if (SwipyRefreshLayoutDirection.BOTTOM == direction) {
            loadDataSilently(1);
        }
    }

    @Override
    public void onItemClick(int position) {
        // The current user's own row does nothing; ids are compared with equals, so they match by
        // value.
        if(!users.get(position).getUserId().equals(AppConfig.currentUser.getUserId())) {
            DetailNavigator.openUserProfile(users.get(position));
        }
    }

    @Override
    public void onItemLongClick(int position) {

    }
}
