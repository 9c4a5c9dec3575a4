/*
 * Shows one bag item that can be traded for coins and runs that trade. init parses the item and
 * the bag summary from the bundle's JSON, initViews finds the widgets, setupView fills them and
 * builds the result dialog, and bindViews then wires the listeners, so bindViews needs setupView
 * to have run or the dialog is still null. A pull from the top, or an exchange tap before any
 * detail has arrived, fetches a fresh item detail (load type 0) into refreshedDollInfo. The
 * exchange itself (load type 5) is offered only once that copy exists. A successful exchange
 * updates the stored user balance, broadcasts the changes and shows the dialog, and dismissing the
 * dialog closes the activity.
 */
package org.garrorio.app.control.fragment.mine;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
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

public class BagExchangeFragment extends BaseFragment implements DialogInterface.OnDismissListener,
        View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

    /* widget */
    private ImageView imageIcon;
    /**
     * Tapping this starts the exchange flow in onClick.
     */
    private ImageView imageExchange;
    private TextView textTitle;
    private TextView textCode;
    private TextView textCount;
    private TextView textNumber;
    private TextView textTotal;
    private TextView textTime;
    private TextView textExchange;
    private SwipyRefreshLayout refreshLayout;

    /* regain objects */
    private Gson gson;
    /**
     * Parsed from the bundle in init; only its dispatch and bag counts are shown.
     */
    private GsonBag bagInfo;
    /**
     * Item as passed in the bundle; its id keys every request, and its exchange value is shown
     * until a refresh succeeds.
     */
    private DollInfo dollInfo;
    /**
     * Server copy from the last successful refresh; it stays null until then, and being non-null
     * is what unlocks the exchange confirmation.
     */
    private DollInfo refreshedDollInfo;
    /**
     * Set from the exchange response; only its money is copied into the current user.
     */
    private UserInfo userInfo;

    /* dialog */
    private MaterialDialog dialog;
    /**
     * Content of the result dialog, inflated in initDialog: textSuccess shows the coin amount, and
     * the other three widgets each dismiss the dialog.
     */
    private View dialogView;
    private TextView textSuccess;
    private TextView textMoney;
    private ImageView imageConfirm;
    private ImageView imageCancel;

    /**
     * init dialog views
     */
    private void initDialog(LayoutInflater inflater) {
        // Inflated without a parent because it becomes the dialog's content rather than part of
        // the fragment layout.
        dialogView = inflater.inflate(R.layout.dialog_bag_exchange, null, false);
        textSuccess = (TextView) dialogView.findViewById(R.id.text_success);
        textMoney = (TextView) dialogView.findViewById(R.id.text_money);
        imageConfirm = (ImageView) dialogView.findViewById(R.id.image_confirm);
        imageCancel = (ImageView) dialogView.findViewById(R.id.image_cancel);

        // Draws the money text underlined, marking it as the tap target that opens the coins
        // screen in onClick.
        textMoney.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Any dismissal of this dialog reaches onDismiss, which closes the activity, so showing it
        // is the last step of a successful exchange.
        dialog = new MaterialDialog(getActivity());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        dialog.setBackgroundResource(android.R.color.transparent);
        dialog.setContentView(dialogView);
    }

    /**
     * refresh exchange money
     */
    private void refreshExchangeMoney() {
        // Before a refresh succeeds, the bundle's value is shown; afterwards the server value
        // replaces it. Called from setupView and again after each successful refresh.
        if (refreshedDollInfo == null) {
            textExchange.setText(String.valueOf(dollInfo.getMoneyExchange()));
        } else {
            textExchange.setText(String.valueOf(refreshedDollInfo.getMoneyExchange()));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine_bag_out;
    }

    @Override
    public void onPreLoad(int loadType) {
        // Only the refresh (type 0) shows the pull spinner; the exchange goes through
        // loadDataWithTip instead.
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
        // Both keys must hold JSON for their types; a missing key gives a null string, Gson then
        // returns null, and setupView would fail on it.
        bagInfo = gson.fromJson(bundle.getString("bag_info"), GsonBag.class);
        dollInfo = gson.fromJson(bundle.getString("doll_info"), DollInfo.class);
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        // Uses init's dollInfo and initViews' widgets, so both must have run before this.
        refreshExchangeMoney();

        textTitle.setText(dollInfo.getName());
        textCode.setText(dollInfo.getDollId());
        // Each entry stands for a single item, so the count is fixed at 1.
        textCount.setText(String.valueOf(1));
        // getTimeDue is a string of epoch milliseconds; a non-numeric value makes Long.parseLong
        // throw NumberFormatException.
        textTime.setText(DateFormats.dateTimeFormat.format(new Date(Long.parseLong(dollInfo.getTimeDue()))));
        textNumber.setText(String.valueOf(bagInfo.getCountDispatch()));
        textTotal.setText(String.valueOf(bagInfo.getCountBag()));

        // The same placeholder is used while the image loads and when loading fails.
        VolleyManager.getInstance().displayImage(dollInfo.getIconSmall(), imageIcon, R.drawable.default_mall_square,
                R.drawable.default_mall_square);

        // Creates the dialog that bindViews later gives a dismiss listener.
        initDialog(inflater);
        refreshLayout.setEnabled(true);
    }

    @Override
    public void initViews(View view) {
        imageIcon = (ImageView) view.findViewById(R.id.image_icon);
        imageExchange = (ImageView) view.findViewById(R.id.image_exchange);
        textTitle = (TextView) view.findViewById(R.id.text_title);
        textCode = (TextView) view.findViewById(R.id.text_code);
        textCount = (TextView) view.findViewById(R.id.text_count);
        textNumber = (TextView) view.findViewById(R.id.text_number);
        textTotal = (TextView) view.findViewById(R.id.text_total);
        textTime = (TextView) view.findViewById(R.id.text_time);
        textExchange = (TextView) view.findViewById(R.id.text_exchange);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipy_main);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top reloads; the bottom direction is ignored.
        if (SwipyRefreshLayoutDirection.TOP == direction) {
            loadDataSilently(0);
        }
    }

    @Override
    public void bindViews() {
        textMoney.setOnClickListener(this);
        imageConfirm.setOnClickListener(this);
        imageCancel.setOnClickListener(this);
        imageExchange.setOnClickListener(this);
        // The dialog must already exist from setupView's initDialog at this point.
        dialog.setOnDismissListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
        switch (loadType) {
            case 0: // refresh
                AccountApi.getUserItemDetail(dollInfo.getDollId(), new ResponseCallback() {
                    @Override
                    public void onResponse(BaseInfo response) {
                        // Stopped on both outcomes, so a failed refresh does not leave the spinner
                        // running.
                        refreshLayout.setRefreshing(false); // stop
                        // A non-zero code is an error: the server message is shown and
                        // refreshedDollInfo keeps its previous value.
                        if (response.getCode() != 0) {
                            DialogUtils.showToast(getActivity(), response.getMessage());
                        } else {
                            refreshedDollInfo = gson.fromJson(response.getData(), DollInfo.class);
                            refreshExchangeMoney();
                        }
                    }
                });
                break;
            case 5: // exchange
                AccountApi.refundUserItem(dollInfo.getDollId(), new ResponseCallback() {
                    @Override
                    public void onResponse(BaseInfo response) {
                        // Closes the tip dialog opened by loadDataWithTip before either outcome is
                        // handled.
                        DialogUtils.dismiss();
                        if (response.getCode() != 0) {
                            DialogUtils.showToast(getActivity(), response.getMessage());
                        } else {
                            // The new balance is written to the in-memory user, persisted through
                            // UserDao, then announced so the user and bag screens can reload.
                            userInfo = gson.fromJson(response.getData(), UserInfo.class);
                            AppConfig.currentUser.setUserMoney(userInfo.getUserMoney());
                            UserDao.updateUser(AppConfig.currentUser);
                            RefreshBroadcaster.notifyUserChanged();
                            RefreshBroadcaster.notifyBagChanged();
                            // refreshedDollInfo is non-null here because onClick offers the
                            // confirmation that starts this load only after a refresh has
                            // succeeded.
                            textSuccess.setText(String.valueOf(refreshedDollInfo.getMoneyExchange()));
                            dialog.show(false);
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
            case R.id.text_money:
                // Dismissing also triggers onDismiss, which closes the activity; the coins screen
                // is opened right after.
                dialog.dismiss();
                DetailNavigator.openMyCoins();
                break;
            // Confirm and cancel only dismiss, and onDismiss then closes the activity.
            case R.id.image_confirm:
                dialog.dismiss();
                break;
            case R.id.image_cancel:
                dialog.dismiss();
                break;
            case R.id.image_exchange:
                // Without a refreshed copy the exchange is not offered. If a refresh is running,
                // the user is asked to wait; otherwise a new refresh starts and the user must tap
                // again once it returns.
                if (refreshedDollInfo == null) {
                    if (refreshLayout.isRefreshing()) {
                        DialogUtils.showToast(getActivity(), "正在获取背包详情, 请稍候!");
                    } else {
                        DialogUtils.showToast(getActivity(), "重新获取背包详情, 请稍候!");
                        loadDataSilently(0);
                    }
                } else {
                    // The exchange runs only after the user confirms in the message dialog; the
                    // selected position is not checked.
                    DialogUtils.showMessageDialog(getActivity(), "是否确认将该物品兑换霸币?",
                            new OnItemSelectListener() {
                                @Override
                                public void onSelect(int position) {
                                    loadDataWithTip(5, "正在兑换");
                                }
                            });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Every dismissal path, including the confirm, cancel and money taps, ends the hosting
        // activity.
        exitActivity();
    }
}
