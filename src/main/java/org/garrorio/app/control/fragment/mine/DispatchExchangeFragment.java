/*
 * Shows one bag item and lets the user either trade it for coins or go on to request its delivery.
 * init decodes the bag and the item from bundle JSON. Load type 0 then fetches the item's current
 * detail into refreshedDollInfo, and both actions wait until that detail exists, starting a fetch
 * if none is running. Exchanging asks for confirmation and runs load type 5, which writes the
 * returned money onto the shared current user. It then shows a success dialog, and dismissing that
 * dialog broadcasts a bag change. Applying needs a contact name on the detail, otherwise it offers
 * the address list.
 */
package org.garrorio.app.control.fragment.mine;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Date;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.DollInfo;
import org.garrorio.app.bean.GsonBag;
import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.DetailNavigator;
import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.model.remote.AccountApi;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.dialog.OnItemSelectListener;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.model.load.volley.toolbox.VolleyManager;
import org.garrorio.app.model.util.DateFormats;
import org.garrorio.app.view.material.MaterialDialog;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import org.garrorio.doll.R;

public class DispatchExchangeFragment extends BaseFragment implements DialogInterface.OnDismissListener,
        View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

    private ImageView iconView;
    private ImageView exchangeButton;
    private ImageView applyButton;

    private TextView titleText;
    private TextView codeText;
    private TextView countText;
    private TextView numberText;
    private TextView totalText;
    private TextView timeText;
    private TextView exchangeText;

    private SwipyRefreshLayout refreshLayout;

    private Gson gson;
    private GsonBag bagInfo;
    private DollInfo dollInfo;
    /**
     * Stays null until the first successful detail load; it gates both action buttons and, once
     * set, supplies the shown price.
     */
    private DollInfo refreshedDollInfo;

    private UserInfo userInfo;

    private MaterialDialog dialog;
    private View dialogView;

    private TextView successText;
    /**
     * Underlined link inside the success dialog that leads to the coins screen.
     */
    private TextView moneyText;

    private ImageView confirmButton;
    private ImageView cancelButton;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine_bag_dispatch;
    }

    @Override
    public void onPreLoad(int loadType) {
        // Only the detail load shows the spinner; its response clears it.
        if (loadType == 0) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {
        switch (broadcastType) {
            // Broadcast 403 triggers a fresh load of this item's detail.
            case 403:
                loadDataSilently(0);
                break;

            case 404:
                exitActivity();
                break;
        }
    }

    @Override
    public void init(Bundle bundle) {
        gson = new Gson();
        bagInfo = gson.fromJson(bundle.getString("bag_info"), GsonBag.class);
        dollInfo = gson.fromJson(bundle.getString("doll_info"), DollInfo.class);
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        // Before any detail arrives, the price comes from the item passed in.
        refreshPrice();

        titleText.setText(dollInfo.getName());
        codeText.setText(dollInfo.getDollId());
        // Always 1, since the screen handles a single item.
        countText.setText(String.valueOf(1));
        // timeDue must be a numeric string of epoch milliseconds, or Long.parseLong throws.
        timeText.setText(DateFormats.dateTimeFormat.format(new Date(Long.parseLong(dollInfo.getTimeDue()))));
        numberText.setText(String.valueOf(bagInfo.getCountDispatch()));
        totalText.setText(String.valueOf(bagInfo.getCountBag()));

        VolleyManager.getInstance().displayImage(dollInfo.getIconSmall(), iconView,
                R.drawable.default_mall_square, R.drawable.default_mall_square);

        // The dialog's text and buttons are assigned here, and bindViews needs them.
        setupExchangeDialog(inflater);

        refreshLayout.setEnabled(true);
    }

    @Override
    public void initViews(View view) {
        iconView = (ImageView) view.findViewById(R.id.image_icon);
        exchangeButton = (ImageView) view.findViewById(R.id.image_exchange);
        applyButton = (ImageView) view.findViewById(R.id.image_apply);

        titleText = (TextView) view.findViewById(R.id.text_title);
        codeText = (TextView) view.findViewById(R.id.text_code);
        countText = (TextView) view.findViewById(R.id.text_count);
        numberText = (TextView) view.findViewById(R.id.text_number);
        totalText = (TextView) view.findViewById(R.id.text_total);
        timeText = (TextView) view.findViewById(R.id.text_time);
        exchangeText = (TextView) view.findViewById(R.id.text_exchange);

        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_main);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top reloads; other directions do nothing.
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            loadDataSilently(0);
        }
    }

    @Override
    public void bindViews() {
        // moneyText and the dialog buttons come from setupExchangeDialog, so bindViews must run
        // after setupView.
        moneyText.setOnClickListener(this);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        exchangeButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        dialog.setOnDismissListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
        if (loadType == 0) {
            AccountApi.getUserItemDetail(dollInfo.getDollId(), new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo baseInfo) {
                    // The spinner stops before the code check, so a failed load does not leave it
                    // running.
                    refreshLayout.setRefreshing(false);
                    if (baseInfo.getCode() == 0) {
                        refreshedDollInfo = gson.fromJson(baseInfo.getData(), DollInfo.class);
                        // The detail reply lacks the id and express type, so both are copied from
                        // the item passed in. The delivery screen needs them for its merge rule
                        // and for the ids it sends.
                        refreshedDollInfo.setDollId(dollInfo.getDollId());
                        refreshedDollInfo.setExpressType(dollInfo.getExpressType());

                        // The exchange price shown switches from the passed-in item to the fresh
                        // detail.
                        refreshPrice();
                    } else {
                        DialogUtils.showToast(getActivity(), baseInfo.getMessage());
                    }
                }
            });
        } else if (loadType == 5) {
            AccountApi.refundUserItem(dollInfo.getDollId(), new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo baseInfo) {
                    DialogUtils.dismiss();
                    if (baseInfo.getCode() == 0) {
                        userInfo = gson.fromJson(baseInfo.getData(), UserInfo.class);

                        // Only the money balance is copied from the reply before the user is
                        // saved.
                        AppConfig.currentUser.setUserMoney(userInfo.getUserMoney());

                        UserDao.updateUser(AppConfig.currentUser);

                        RefreshBroadcaster.notifyUserChanged();

                        // The amount comes from the refreshed detail, which the exchange button
                        // required before it allowed the request.
                        successText.setText(String.valueOf(refreshedDollInfo.getMoneyExchange()));
                        dialog.show(false);
                    } else {
                        DialogUtils.showToast(getActivity(), baseInfo.getMessage());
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_money:
                dialog.dismiss();
                DetailNavigator.openMyCoins();
                break;

            case R.id.image_confirm:
                dialog.dismiss();
                break;

            case R.id.image_cancel:
                dialog.dismiss();
                break;

            case R.id.image_exchange:
                // Without detail, a load already running gets only a wait message. Otherwise a new
                // load 0 starts and the user must tap again once it finishes.
                if (refreshedDollInfo == null) {
                    if (refreshLayout.isRefreshing()) {
                        DialogUtils.showToast(getActivity(), "正在获取背包详情, 请稍候!");
                    } else {
                        DialogUtils.showToast(getActivity(), "重新获取背包详情, 请稍候!");
                        loadDataSilently(0);
                    }
                } else {
                    DialogUtils.showMessageDialog(getActivity(), "是否确认将该物品兑换霸币?",
                            new OnItemSelectListener() {
                                @Override
                                public void onSelect(int position) {
                                    loadDataWithTip(5, "正在兑换");
                                }
                            });
                }
                break;

            case R.id.image_apply:
                if (refreshedDollInfo == null) {
                    if (refreshLayout.isRefreshing()) {
                        DialogUtils.showToast(getActivity(), "正在获取背包详情, 请稍候!");
                    } else {
                        DialogUtils.showToast(getActivity(), "重新获取背包详情, 请稍候!");
                        loadDataSilently(0);
                    }
                } else {
                    // An empty contact name on the detail is treated as having no default address.
                    if (TextUtils.isEmpty(refreshedDollInfo.getContactName())) {
                        DialogUtils.showMessageDialog(getActivity(), "您尚未设置默认地址, 是否前去设置",
                                new OnItemSelectListener() {
                                    @Override
                                    public void onSelect(int position) {
                                        DetailNavigator.openAddressList();
                                    }
                                });
                    } else {
                        // The refreshed detail is passed on with its id and express type already
                        // copied in from the original item.
                        DetailNavigator.openDeliveryApply(bagInfo, refreshedDollInfo);
                    }
                }
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        RefreshBroadcaster.notifyBagChanged();
    }

    private void setupExchangeDialog(LayoutInflater inflater) {
        dialogView = inflater.inflate(R.layout.dialog_bag_exchange, null, false);

        successText = (TextView) dialogView.findViewById(R.id.text_success);
        moneyText = (TextView) dialogView.findViewById(R.id.text_money);
        confirmButton = (ImageView) dialogView.findViewById(R.id.image_confirm);
        cancelButton = (ImageView) dialogView.findViewById(R.id.image_cancel);

        moneyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        dialog = new MaterialDialog(getActivity());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setBackgroundResource(android.R.color.transparent);
        dialog.setContentView(dialogView);
    }

    private void refreshPrice() {
        // Falls back to the passed-in item's price until a detail load has succeeded.
        if (refreshedDollInfo == null) {
            exchangeText.setText(String.valueOf(dollInfo.getMoneyExchange()));
        } else {
            exchangeText.setText(String.valueOf(refreshedDollInfo.getMoneyExchange()));
        }
    }
}
