/*
 * Shows a shipped bag item with its send time, contact and courier details, and lets the user copy
 * the tracking number or confirm receipt. After init, initViews and setupView fill the static
 * fields, load type 0 fetches the detail into refreshedDollInfo, and refreshShippingInfo renders
 * it. Both copy and sign require that refreshed copy, since the sign request (load type 5) sends
 * its tracking number. A successful sign broadcasts a bag change, and a broadcast of type 404
 * closes the activity.
 */
package org.garrorio.app.control.fragment.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Date;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.DollInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.DetailNavigator;
import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.model.remote.AccountApi;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.dialog.OnItemSelectListener;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.app.model.util.DateFormats;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import org.garrorio.doll.R;

public class BagSendFragment extends BaseFragment implements View.OnClickListener,
        SwipyRefreshLayout.OnRefreshListener {

    /* widget */
    private ImageView imageIcon;
    /**
     * Tapping this starts the confirm-receipt flow in onClick.
     */
    private ImageView imageReceive;
    private ImageView imageCustomer;
    private ImageView imageCopy;
    private TextView textTitle;
    private TextView textCode;
    private TextView textCount;
    private TextView textTime;
    private TextView textName;
    private TextView textPhone;
    private TextView textAddress;
    private TextView textExpress;
    private TextView textExpressCode;
    private SwipyRefreshLayout refreshLayout;

    /* regain objects */
    private Gson gson;
    /**
     * Item from the bundle; its id keys the detail request and is copied onto each refreshed copy.
     */
    private DollInfo dollInfo;
    /**
     * Null until a refresh succeeds; copy and sign both check it first.
     */
    private DollInfo refreshedDollInfo;
    /**
     * Taken from the activity in init, so init needs the fragment to be attached.
     */
    private ClipboardManager clipboardManager;
    private ClipData clipData;

    /**
     * refresh shipping info views
     */
    private void refreshShippingInfo() {
        // Skips the update until a refresh has succeeded, so setupView can call it first.
        if (refreshedDollInfo != null) {
            // getTimeSend must be a numeric epoch-millisecond string, or Long.parseLong throws.
            textTime.setText(DateFormats
                    .dateTimeFormat.format(new Date(Long.parseLong(refreshedDollInfo.getTimeSend()))));
            textName.setText(refreshedDollInfo.getContactName());
            textPhone.setText(refreshedDollInfo.getContactPhone());
            textAddress.setText(refreshedDollInfo.getContactAddress());
            textExpress.setText(refreshedDollInfo.getExpress());
            textExpressCode.setText(refreshedDollInfo.getExpressCode());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine_bag_send;
    }

    @Override
    public void onPreLoad(int loadType) {
        // Only the refresh (type 0) shows the spinner; the sign request (type 5) does not touch
        // it.
        switch (loadType) {
            case 0:
                refreshLayout.setRefreshing(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {
        // Only broadcast type 404 is handled, by closing the hosting activity; every other type is
        // ignored.
        switch (broadcastType) {
            case 404:
                exitActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void init(Bundle bundle) {
        gson = new Gson();
        // A missing key yields a null string, Gson returns null, and setupView would fail on
        // dollInfo.
        dollInfo = gson.fromJson(bundle.getString("doll_info"), DollInfo.class);
        clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        refreshShippingInfo();

        textTitle.setText(dollInfo.getName());
        textCode.setText(dollInfo.getDollId());
        // Each entry is a single item, so the count is fixed at 1.
        textCount.setText(String.valueOf(1));

        VolleyManager.getInstance().displayImage(dollInfo.getIconSmall(), imageIcon, R.drawable.default_mall_square,
                R.drawable.default_mall_square);

        refreshLayout.setEnabled(true);
    }

    @Override
    public void initViews(View view) {
        imageIcon = (ImageView) view.findViewById(R.id.image_icon);
        imageReceive = (ImageView) view.findViewById(R.id.image_receive);
        imageCustomer = (ImageView) view.findViewById(R.id.image_customer);
        imageCopy = (ImageView) view.findViewById(R.id.image_copy);
        textTitle = (TextView) view.findViewById(R.id.text_title);
        textCode = (TextView) view.findViewById(R.id.text_code);
        textCount = (TextView) view.findViewById(R.id.text_count);
        textTime = (TextView) view.findViewById(R.id.text_time);
        textName = (TextView) view.findViewById(R.id.text_name);
        textPhone = (TextView) view.findViewById(R.id.text_phone);
        textAddress = (TextView) view.findViewById(R.id.text_address);
        textExpress = (TextView) view.findViewById(R.id.text_express);
        textExpressCode = (TextView) view.findViewById(R.id.text_expressCode);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_main);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top reloads.
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            loadDataSilently(0);
        }
    }

    @Override
    public void bindViews() {
        imageReceive.setOnClickListener(this);
        imageCustomer.setOnClickListener(this);
        imageCopy.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
        switch (loadType) {
            case 0: // refresh
                AccountApi.getUserItemDetail(dollInfo.getDollId(), new ResponseCallback() {
                    @Override
                    public void onResponse(BaseInfo response) {
                        // Stopped on both outcomes so the spinner never hangs after an error.
                        refreshLayout.setRefreshing(false); // stop
                        // A non-zero code shows the server message and leaves the earlier
                        // refreshed copy unchanged.
                        if (response.getCode() != 0) {
                            DialogUtils.showToast(getActivity(), response.getMessage());
                        } else {
                            // The id the request used is then set on the parsed copy, whatever the
                            // response contained.
                            refreshedDollInfo = gson.fromJson(response.getData(), DollInfo.class);
                            // set doll id
                            refreshedDollInfo.setDollId(dollInfo.getDollId());
                            // refresh shipping info view
                            refreshShippingInfo();
                        }
                    }
                });
                break;
            case 5: // sign
                // refreshedDollInfo is non-null here because image_receive offers the confirmation
                // only after a refresh has succeeded; the courier number, not the item id, is what
                // gets sent.
                AccountApi.signExpress(refreshedDollInfo.getExpressCode(), new ResponseCallback() {
                    @Override
                    public void onResponse(BaseInfo response) {
                        // Dismisses any dialog DialogUtils has open before the outcome is shown.
                        DialogUtils.dismiss();
                        if (response.getCode() != 0) {
                            DialogUtils.showToast(getActivity(), response.getMessage());
                        } else {
                            DialogUtils.showToast(getActivity(), "您已成功签收!");
                            // The fragment stays open here; in this class it closes only when a
                            // type-404 broadcast reaches onRefresh.
                            RefreshBroadcaster.notifyBagChanged();
                        }
                    }
                });
                break;
            default:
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_customer:
                DetailNavigator.openCustomerService();
                break;
            case R.id.image_copy:
                // Without a refreshed copy there is no tracking number. A running refresh means
                // the user is asked to wait; otherwise a new refresh starts and the user taps
                // again later.
                if (refreshedDollInfo == null) {
                    if (refreshLayout.isRefreshing()) {
                        DialogUtils.showToast(getActivity(), "正在获取背包详情, 请稍候!");
                    } else {
                        DialogUtils.showToast(getActivity(), "重新获取背包详情, 请稍候!");
                        loadDataSilently(0);
                    }
                } else {
                    // The label describes the clip and the text is the tracking number; setting it
                    // replaces the clipboard's content.
                    clipData = ClipData.newPlainText("expressCode", refreshedDollInfo.getExpressCode());
                    clipboardManager.setPrimaryClip(clipData);
                    DialogUtils.showToast(getActivity(), "单号已经复制到剪贴板!");
                }
                break;
            case R.id.image_receive:
                // Same guard as for copying, because the sign request needs refreshedDollInfo's
                // courier number.
                if (refreshedDollInfo == null) {
                    if (refreshLayout.isRefreshing()) {
                        DialogUtils.showToast(getActivity(), "正在获取背包详情, 请稍候!");
                    } else {
                        DialogUtils.showToast(getActivity(), "重新获取背包详情, 请稍候!");
                        loadDataSilently(0);
                    }
                } else {
                    // Signing starts only after the user confirms; the selected position is not
                    // checked.
                    DialogUtils.showMessageDialog(getActivity(), "是否确认签收?", new OnItemSelectListener() {
                        @Override
                        public void onSelect(int position) {
                            loadDataSilently(5);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }
}
