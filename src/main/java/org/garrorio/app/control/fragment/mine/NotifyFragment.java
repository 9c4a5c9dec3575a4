/*
 * Lists the user's system notices in pages and lets the user mark one or all as read or delete
 * one. Loads 0 and 1 page the list in the same way as a pull-to-refresh feed: onPreLoad resets
 * page to 1 for a reload, and each reply with rows moves it on by one. The adapter calls back into
 * this fragment with a row index, which selectedPosition keeps for loads 2 and 5. Each successful
 * change is applied to the local notifies list, pushed to the adapter and announced as a notices
 * change, without fetching the list again.
 */
package org.garrorio.app.control.fragment.mine;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.GsonNotify;
import org.garrorio.app.bean.NotifyInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.model.adapter2.NotifyAdapter;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.remote.AccountApi;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import org.garrorio.doll.R;

public class NotifyFragment extends BaseFragment implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

    /* basic data  */
    private GsonNotify notifyRecord;
    private Gson gson;
    /**
     * Created by load 0; loads 1, 2, 3 and 5 and toggleCheck all work on this same list.
     */
    private List<NotifyInfo> notifies;
    /**
     * page is the next page to request; selectedPosition is the adapter row that load 2 or load 5
     * will act on.
     */
    private int page, selectedPosition;

    /* views */
    private RelativeLayout readAllButton;
    private LinearLayout emptyLayout;
    private SwipyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /* adapter */
    private LinearLayoutManager layoutManager;
    private NotifyAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine_notify;
    }

    @Override
    public void onPreLoad(int loadType) {
        // 0: reload from the first page
        if (loadType == 0) {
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
        gson = new Gson();
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        // The read-all button belongs to the activity layout; this fragment makes it visible and
        // binds its click.
        readAllButton.setVisibility(View.VISIBLE);

        refreshLayout.setEnabled(true);
        emptyLayout.setVisibility(View.VISIBLE);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        // Passing the fragment lets the adapter call toggleCheck and requestDelete.
        adapter = new NotifyAdapter(this, inflater);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initViews(View rootView) {
        // Looked up in the activity, not in this fragment's root view, so the host layout must
        // contain it.
        readAllButton = (RelativeLayout) getActivity().findViewById(R.id.relative_read);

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
        readAllButton.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
        // 0: reload, 1: load more, 2: mark one read, 3: mark all read, 5: delete one
        if (0 == loadType) {
            AccountApi.getSystemMessages(page, new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo baseInfo) {
                    // The spinner stops before the code is checked, so it also ends on an error.
                    refreshLayout.setRefreshing(false);
                    if (baseInfo.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), baseInfo.getMessage());
                    } else {
                        notifyRecord = gson.fromJson(baseInfo.getData(), GsonNotify.class);
                        // Example: page 1 has eight notices, so page becomes 2 and pull-up is
                        // allowed. An empty or unparsable reply leaves page at 1 and allows only
                        // pull-down.
                        if (null == notifyRecord || notifyRecord.getInfoList().isEmpty()) {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        } else {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            page++;
                        }
                        // Each reload builds a new list, so rows from pages fetched earlier are
                        // dropped.
                        notifies = new ArrayList<>();
                        if (null != notifyRecord) {
                            notifies.addAll(notifyRecord.getInfoList());
                        }
                        adapter.setItems(notifies);

                        if (null == notifies || notifies.isEmpty()) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else if (1 == loadType) {
            AccountApi.getSystemMessages(page, new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo baseInfo) {
                    refreshLayout.setRefreshing(false);
                    if (baseInfo.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), baseInfo.getMessage());
                    } else {
                        notifyRecord = gson.fromJson(baseInfo.getData(), GsonNotify.class);
                        if (null == notifyRecord || notifyRecord.getInfoList().isEmpty()) {
                            DialogUtils.showToast(getActivity(), "没有更多内容了!");
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        } else {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            page++;
                        }
                        if (null != notifyRecord) {
                            // Appends to the list built by the last reload, so load 1 needs load 0
                            // to have run first.
                            notifies.addAll(notifyRecord.getInfoList());
                        }
                        adapter.setItems(notifies);
                    }
                }
            });
        } else if (2 == loadType) {
            // The notice object is fetched before the request, so the callback updates that object
            // even if the list changes meanwhile.
            final NotifyInfo notify = notifies.get(selectedPosition);
            AccountApi.readMessage(notify.getNotifyId(), new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo baseInfo) {
                    // A failed mark-read shows nothing and leaves the notice unread.
                    if (baseInfo.getCode() == 0) {
                        // Only the local read flag of the notice sent is changed; the list is not
                        // reloaded from the server.
                        notify.setIsRead(1);
                        adapter.setItems(notifies);

                        RefreshBroadcaster.notifyNoticesChanged();
                    }
                }
            });
        } else if (3 == loadType) {
            AccountApi.readAllMessages(new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo baseInfo) {
                    if (baseInfo.getCode() == 0) {
                        // Every loaded notice is marked read locally, since the server marked them
                        // all.
                        for (int i = 0; i < notifies.size(); i++) {
                            notifies.get(i).setIsRead(1);
                        }
                        adapter.setItems(notifies);

                        RefreshBroadcaster.notifyNoticesChanged();
                    }
                }
            });
        } else if (5 == loadType) {
            // Takes the notice object the same way as load 2. The tip opened by requestDelete is
            // dismissed on either outcome.
            final NotifyInfo notify = notifies.get(selectedPosition);
            AccountApi.removeMessage(notify.getNotifyId(), new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo baseInfo) {
                    DialogUtils.dismiss();
                    if (baseInfo.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), baseInfo.getMessage());
                    } else {
                        // Removes the notice that was sent, wherever its row is now.
                        notifies.remove(notify);
                        adapter.setItems(notifies);

                        RefreshBroadcaster.notifyNoticesChanged();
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

    /**
     * Flips the row's check flag and redraws. If the notice is still unread, it also marks it read
     * on the server through load 2. Example: tapping unread row 3 sets selectedPosition to 3 and
     * starts load 2. Tapping row 3 again after a successful reply only flips the flag, since its
     * read flag is now 1.
     */
    public void toggleCheck(int position) {
        notifies.get(position).setCheck(!notifies.get(position).isCheck());
        adapter.setItems(notifies);

        if (notifies.get(position).getIsRead() == 0) {
            selectedPosition = position;
            loadDataSilently(2);
        }
    }

    /**
     * Called from the adapter. The row index is stored for load 5, which shows a tip while it
     * deletes.
     */
    public void requestDelete(int position) {
        selectedPosition = position;
        loadDataWithTip(5, "正在删除");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relative_read: {
                // Mark-all runs only after a reload has produced at least one notice.
                if (null == notifies || notifies.isEmpty()) {
                } else {
                    loadDataSilently(3);
                }
            }
            break;
        }
    }
}
