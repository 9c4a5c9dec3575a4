/*
 * Shows a received bag item with its receive time, contact details and courier tracking, and lets
 * the user copy the tracking number. init parses the item and fetches the clipboard service, and
 * initViews and setupView fill the static fields. The received details appear only after load type
 * 0 succeeds and refreshReceiveInfo renders refreshedDollInfo. Copying needs that refreshed copy;
 * without it, a tap either asks the user to wait for a running refresh or starts a new one.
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
import org.garrorio.app.model.remote.AccountApi;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.app.model.util.DateFormats;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import org.garrorio.doll.R;

public class BagReceiveFragment extends BaseFragment implements View.OnClickListener,
        SwipyRefreshLayout.OnRefreshListener {

    /* widget */
    private ImageView imageIcon;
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
     * Last successfully fetched detail; null until a refresh succeeds, and the copy action depends
     * on it.
     */
    private DollInfo refreshedDollInfo;
    /**
     * Taken from the activity in init, so init needs the fragment to be attached.
     */
    private ClipboardManager clipboardManager;
    /**
     * Holds the last clip built in onClick; each copy replaces it.
     */
    private ClipData clipData;

    /**
     * refresh receive info views
     */
    private void refreshReceiveInfo() {
        // Skips the update until a refresh has succeeded, so setupView can call it first.
        if (refreshedDollInfo != null) {
            // getTimeReceive must be a numeric epoch-millisecond string, or Long.parseLong throws.
            textTime.setText(DateFormats.dateTimeFormat.format(new Date(Long.parseLong(refreshedDollInfo
                    .getTimeReceive()))));
            textName.setText(refreshedDollInfo.getContactName());
            textPhone.setText(refreshedDollInfo.getContactPhone());
            textAddress.setText(refreshedDollInfo.getContactAddress());
            textExpress.setText(refreshedDollInfo.getExpress());
            textExpressCode.setText(refreshedDollInfo.getExpressCode());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine_bag_receive;
    }
	
	@Override
    public void onPreLoad(int loadType) {
        // Only the refresh (type 0) exists; it shows the pull spinner until the response arrives.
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
        // do nothing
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
        refreshReceiveInfo();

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
                        // refreshed copy, if any, unchanged.
                        if (response.getCode() != 0) {
                            DialogUtils.showToast(getActivity(), response.getMessage());
                        } else {
                            // The id the request used is then set on the parsed copy, whatever the
                            // response contained.
                            refreshedDollInfo = gson.fromJson(response.getData(), DollInfo.class);
                            // set doll id
                            refreshedDollInfo.setDollId(dollInfo.getDollId());
                            // refresh receive info view
                            refreshReceiveInfo();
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
                // The tracking number comes only from a refreshed copy. If none exists, a running
                // refresh means the user is asked to wait; otherwise a new refresh starts and the
                // user taps again later.
                if (refreshedDollInfo == null) {
                    if (refreshLayout.isRefreshing()) {
                        DialogUtils.showToast(getActivity(), "正在获取背包详情, 请稍候!");
                    } else {
                        DialogUtils.showToast(getActivity(), "重新获取背包详情, 请稍候!");
                        loadDataSilently(0);
                    }
                } else {
                    // The label describes the clip and the text is the tracking number; setting it
                    // replaces whatever was on the clipboard.
                    clipData = ClipData.newPlainText("expressCode", refreshedDollInfo.getExpressCode());
                    clipboardManager.setPrimaryClip(clipData);
                    DialogUtils.showToast(getActivity(), "单号已经复制到剪贴板!");
                }
                break;
            default:
                break;
        }
    }
}
