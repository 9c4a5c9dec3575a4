/*
 * Shows a ranking of users for one of three periods as a paged, pull-to-refresh list whose rows
 * open other users' profiles. The week, month and all tabs choose periods 1, 2 and 3. period is
 * the tab currently lit, whose rows are shown, while pendingPeriod is the one asked for by the
 * latest tab tap. A type-0 load requests pendingPeriod, and only a successful, still-current reply
 * copies it into period and relights the tabs. Type-1 loads page further through period, and
 * onPreLoad resets page to 1 for type 0.
 */
package org.garrorio.app.control.fragment.social;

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
import org.garrorio.app.bean.GsonRank;
import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.DetailNavigator;
import org.garrorio.app.model.adapter3.ItemClickListener;
import org.garrorio.app.model.social.SocialRankAdapter;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.remote.SocialApi;
import org.garrorio.app.model.util.DisplayUtil;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import org.garrorio.doll.R;

/**
 * Description:排行榜
 */
public class RankListFragment extends BaseFragment implements View.OnClickListener,
        ItemClickListener, SwipyRefreshLayout.OnRefreshListener {
    /**周排行*/
    private TextView weekTab;
    /**月排行*/
    private TextView monthTab;
    /**总排行*/
    private TextView allTab;
    /**周排行*/
    private RelativeLayout weekLayout;
    /**月排行*/
    private RelativeLayout monthLayout;
    /**总排行*/
    private RelativeLayout allLayout;

    /**空页面*/
    private LinearLayout emptyLayout;
    /**下拉刷新*/
    private SwipyRefreshLayout refreshLayout;
    /**列表*/
    private RecyclerView recyclerView;
    /**布局管理器*/
    private LinearLayoutManager layoutManager;
    /**适配器*/
    private SocialRankAdapter adapter;

    /**Gson解析*/
    private Gson gson;
    /**数据解析*/
    private GsonRank rankData;
    /**用户列表*/
    private List<UserInfo> users;
    /**页码*/
    private int page;
    /**待选排行期限*/
    private int pendingPeriod;
    /**当前排行期限*/
    private int period;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_social_rank;
    }

    @Override
    public void init(Bundle bundle) {
        gson = new Gson();
        // Both start at 1, so the week tab is lit and nothing is pending before the first load.
        pendingPeriod = 1;
        period = 1;
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        // Lights the tab for period now so the header matches before any reply; like the lines
        // below, it needs initViews to have run first.
        updateTabs(period);
        refreshLayout.setEnabled(true);
        emptyLayout.setVisibility(View.VISIBLE);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SocialRankAdapter(inflater);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }

    @Override
    public void initViews(View view) {
        weekTab = (TextView) view.findViewById(R.id.text_week);
        monthTab = (TextView) view.findViewById(R.id.text_month);
        allTab = (TextView) view.findViewById(R.id.text_all);
        weekLayout = (RelativeLayout) view.findViewById(R.id.relative_week);
        monthLayout = (RelativeLayout) view.findViewById(R.id.relative_month);
        allLayout = (RelativeLayout) view.findViewById(R.id.relative_all);
        emptyLayout = (LinearLayout) view.findViewById(R.id.linear_empty);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_main);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_main);
    }

    @Override
    public void bindViews() {
        // Each tab tap goes to onClick, which switches on the view id.
        weekTab.setOnClickListener(this);
        monthTab.setOnClickListener(this);
        allTab.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
        if(loadType == 0) {
            // Frozen in a final local so the callback can compare it with pendingPeriod when the
            // reply lands. For example, with week lit, tapping month then all sends requests for 2
            // and 3. The reply for 2 finds pendingPeriod at 3 and is dropped, leaving the spinner,
            // page and list to the reply for 3.
            final int requestPeriod = pendingPeriod;
            SocialApi.getRankList(requestPeriod, page, new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo responseInfo) {
                    // The reply to a period that was left before it came is dropped.
                    if (requestPeriod != pendingPeriod) {
                        return;
                    }
                    // Reached only by the reply for the latest tab, so a dropped reply cannot stop
                    // the spinner early.
                    refreshLayout.setRefreshing(false);
                    if (responseInfo.getCode() != 0) {
                        // The pending choice falls back to the lit tab, keeping tabs,
                        // pendingPeriod and list in step.
                        pendingPeriod = period;
                        DialogUtils.showToast(getActivity(), responseInfo.getMessage());
                    } else {
                        // The lit tab moves only together with new rows, so the highlight matches
                        // the list.
                        period = pendingPeriod;
                        updateTabs(period);
                        rankData = gson.fromJson(responseInfo.getData(), GsonRank.class);
                        // No rows limits swiping to the top; rows allow both edges and advance
                        // page. For example, page 1 with rows sets page to 2 for the next bottom
                        // load.
                        if(rankData.getInfoList() == null || rankData.getInfoList().isEmpty()) {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        } else {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            page ++;
                        }
                        // Rebuilt so rows of the previous period or of earlier pages are not kept.
                        users =  new ArrayList<UserInfo>();
                        if(rankData.getInfoList() != null) {
                            users.addAll(rankData.getInfoList());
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
            // Uses period, the lit tab, so further pages extend the list on screen even while a
            // tab switch is pending.
            SocialApi.getRankList(period, page, new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo responseInfo) {
                    refreshLayout.setRefreshing(false);
                    if (responseInfo.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), responseInfo.getMessage());
                    } else {
                        rankData = gson.fromJson(responseInfo.getData(), GsonRank.class);
                        if(rankData.getInfoList() == null || rankData.getInfoList().isEmpty()) {
                            // Only bottom loads report that nothing more is left.
                            DialogUtils.showToast(getActivity(), "没有更多内容了!");
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        } else {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            page ++;
                        }
                        if(rankData.getInfoList() != null) {
                            // Appended after the existing rows, then the full list goes to the
                            // adapter again.
                            users.addAll(rankData.getInfoList());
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
            // Type 0 is the value that onClick and top swipes pass to loadDataSilently. For it,
            // page restarts at 1 and bottom swipes stay off until a reply has rows.
            page = 1;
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
        // BOTTOM arrives only after a reply with rows has set the direction to BOTH.
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            loadDataSilently(0);
        } else if (SwipyRefreshLayoutDirection.BOTTOM == direction) {
            loadDataSilently(1);
        }
    }

    @Override
    public void onItemClick(int position) {
        // A tap on the current user's own row does nothing; ids are compared with equals.
        if(!users.get(position).getUserId().equals(AppConfig.currentUser.getUserId())) {
            DetailNavigator.openUserProfile(users.get(position));
        }
    }

    @Override
    public void onItemLongClick(int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_week:
                // Tapping the tab already pending does not reload; a failed switch sets
                // pendingPeriod back to the lit tab, so either tab can be tapped again.
                if(pendingPeriod != 1) {
                    pendingPeriod = 1;
                    loadDataSilently(0);
                }
                break;
            case R.id.text_month:
                if(pendingPeriod != 2) {
                    pendingPeriod = 2;
                    loadDataSilently(0);
                }
                break;
            case R.id.text_all:
                if(pendingPeriod != 3) {
                    pendingPeriod = 3;
                    loadDataSilently(0);
                }
                break;
        }
    }

    /**设置排行期限按钮状态*/
    private void updateTabs(int shownPeriod) {
        // For 1, 2 or 3, exactly one tab turns white and the others gray; any other value leaves
        // all three gray.
        weekTab.setTextColor(DisplayUtil.getColorValue(shownPeriod == 1 ? R.color.white : R.color.gray_button));
        monthTab.setTextColor(DisplayUtil.getColorValue(shownPeriod == 2 ? R.color.white : R.color.gray_button));
        allTab.setTextColor(DisplayUtil.getColorValue(shownPeriod == 3 ? R.color.white : R.color.gray_button));
        // INVISIBLE rather than GONE keeps the hidden indicator layouts' space in the layout; a
        // value outside 1 to 3 hides all three.
        weekLayout.setVisibility(shownPeriod == 1 ? View.VISIBLE : View.INVISIBLE);
        monthLayout.setVisibility(shownPeriod == 2 ? View.VISIBLE : View.INVISIBLE);
        allLayout.setVisibility(shownPeriod == 3 ? View.VISIBLE : View.INVISIBLE);
    }
}
