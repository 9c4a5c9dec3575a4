/*
 * Shows the user's saved addresses in a pull-to-refresh list and runs the delete and set-default
 * actions for a chosen row. Load type 0 fetches the list from the account API and passes it to the
 * adapter, and an empty-state view is shown or hidden to match. That load runs on a pull from the
 * top and on broadcast 403, and onPreLoad shows the spinner for it. The public row methods take a
 * row index and store it in selectedIndex, which load types 3 and 5 read when they run. A
 * successful delete or set-default announces an address change instead of editing the list in
 * place.
 */
package org.garrorio.app.control.fragment.mine;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.AddressInfo;
import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.GsonAddress;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.DetailNavigator;
import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.model.adapter2.AddressAdapter;
import org.garrorio.app.model.remote.AccountApi;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.dialog.OnItemSelectListener;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import org.garrorio.doll.R;

public class AddressListFragment extends BaseFragment implements View.OnClickListener,
        SwipyRefreshLayout.OnRefreshListener {

    private ImageView addressImage;
    private LinearLayout emptyLayout;
    private SwipyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private AddressAdapter adapter;

    private Gson gson;

    private GsonAddress gsonAddress;
    /**
     * Replaced as a whole on each successful load. The row actions index into it, so an index is
     * only valid for the list currently shown.
     */
    private List<AddressInfo> addressList;
    /**
     * Row index shared between the confirm methods and the delete and set-default loads. It is
     * written before the dialog opens and read when the load runs.
     */
    private int selectedIndex;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine_address;
    }

    @Override
    public void onPreLoad(int loadType) {
        if (loadType == 0) {
            // Places the refresh indicator at the top before showing it for the list load.
            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {
        // Only broadcast type 403 reloads the list; every other type is ignored.
        if (broadcastType == 403) {
            loadDataSilently(0);
        }
    }

    @Override
    public void init(Bundle bundle) {
        gson = new Gson();
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        refreshLayout.setEnabled(true);
        // The empty view starts out visible and is hidden only when a load returns at least one
        // address.
        emptyLayout.setVisibility(View.VISIBLE);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AddressAdapter(this, inflater);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initViews(View mainView) {
        addressImage = (ImageView) mainView.findViewById(R.id.image_address);
        emptyLayout = (LinearLayout) mainView.findViewById(R.id.linear_empty);
        refreshLayout = (SwipyRefreshLayout) mainView.findViewById(R.id.swipy_main);
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_main);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top reloads the list; a pull from the bottom does nothing here.
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            loadDataSilently(0);
        }
    }

    @Override
    public void bindViews() {
        addressImage.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
        if (loadType == 0) {
            AccountApi.getAddressList(new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo info) {
                    // The spinner stops on both success and failure. On failure the adapter keeps
                    // its previous rows.
                    refreshLayout.setRefreshing(false);
                    if (info.getCode() != 0) {
                        DialogUtils.showToast(getActivity(), info.getMessage());
                    } else {
                        // When the parse returns null, addressList stays a new empty list rather
                        // than null, and the empty view is shown.
                        gsonAddress = gson.fromJson(info.getData(), GsonAddress.class);
                        addressList = new ArrayList<>();
                        if (gsonAddress != null) {
                            addressList.addAll(gsonAddress.getInfoList());
                        }
                        adapter.setAddresses(addressList);
                        // addressList is never null at this point, so only emptiness decides which
                        // view is shown.
                        if (addressList != null && !addressList.isEmpty()) {
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } else if (loadType == 3) {
            // remove the selected address
            AccountApi.removeAddress(addressList.get(selectedIndex).getAddressId(),
                    new ResponseCallback() {
                        @Override
                        public void onResponse(BaseInfo info) {
                            // The local list is left as it is. Success only announces the change,
                            // and the list reloads only if that leads back to load type 0.
                            DialogUtils.dismiss();
                            if (info.getCode() != 0) {
                                DialogUtils.showToast(getActivity(), info.getMessage());
                            } else {
                                RefreshBroadcaster.notifyAddressChanged();
                            }
                        }
                    });
        } else if (loadType == 5) {
            // make the selected address the default one
            AccountApi.setDefaultAddress(addressList.get(selectedIndex).getAddressId(),
                    new ResponseCallback() {
                        @Override
                        public void onResponse(BaseInfo info) {
                            // Handled the same way as a delete: an error shows the server message,
                            // and success announces the change.
                            DialogUtils.dismiss();
                            if (info.getCode() != 0) {
                                DialogUtils.showToast(getActivity(), info.getMessage());
                            } else {
                                RefreshBroadcaster.notifyAddressChanged();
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
     * Stores the row index first, because the delete load reads selectedIndex only when it runs
     * after the user confirms.
     */
    public void confirmDelete(int index) {
        selectedIndex = index;
        DialogUtils.showMessageDialog(getActivity(), "是否确认删除该地址?", new OnItemSelectListener() {
            @Override
            public void onSelect(int index) {
                loadDataWithTip(3, "正在删除");
            }
        });
    }

    /**
     * Opens the edit screen with that row's AddressInfo. No load runs here.
     */
    public void editAddress(int index) {
        selectedIndex = index;
        DetailNavigator.openAddressEdit(addressList.get(selectedIndex));
    }

    /**
     * Works like confirmDelete, but confirming starts load type 5, which makes that row's address
     * the default.
     */
    public void confirmSetDefault(int index) {
        selectedIndex = index;
        DialogUtils.showMessageDialog(getActivity(), "是否确认将该地址设为默认地址?", new OnItemSelectListener() {
            @Override
            public void onSelect(int index) {
                loadDataWithTip(5, "正在设置");
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The add button opens the add screen. A new address appears here only after the list
            // reloads.
            case R.id.image_address:
                DetailNavigator.openAddressAdd();
                break;
        }
    }
}
