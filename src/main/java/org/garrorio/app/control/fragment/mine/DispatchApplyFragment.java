/*
 * Lets the user request delivery for a bag item, optionally merging other items from the same bag
 * into one shipment, and shows what postage it will cost. init decodes the bag and the chosen item
 * from bundle JSON. The chosen item always heads selectedDolls, and every other bag item goes into
 * selectableDolls for the add dialog. The dialog toggles check flags on selectableDolls, and
 * confirming rebuilds selectedDolls from them, after which balances and postage are redrawn.
 * Sending joins the selected ids and compares the user's money with postagePrice. After the user
 * confirms, load type 5 posts the request and copies the returned balances onto the shared current
 * user.
 */
package org.garrorio.app.control.fragment.mine;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.DollInfo;
import org.garrorio.app.bean.GsonBag;
import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.route.RefreshBroadcaster;
import org.garrorio.app.model.adapter3.ItemClickListener;
import org.garrorio.app.model.adapter2.BagApplyAdapter;
import org.garrorio.app.model.adapter2.BagApplyDialogAdapter;
import org.garrorio.app.model.config.AppConfig;
import org.garrorio.app.model.userdata.UserDao;
import org.garrorio.app.model.remote.AccountApi;
import org.garrorio.app.model.dialog.DialogUtils;
import org.garrorio.app.model.dialog.OnItemSelectListener;
import org.garrorio.app.model.load.volley.toolbox.ResponseCallback;
import org.garrorio.app.view.material.MaterialDialog;
import org.garrorio.doll.R;

public class DispatchApplyFragment extends BaseFragment implements View.OnClickListener,
        ItemClickListener {

    private ImageView sendButton;

    private TextView nameText;
    private TextView phoneText;
    private TextView addressText;
    private TextView couponText;
    private TextView moneyText;
    private TextView moneyEductionText;
    private TextView scoreText;
    private TextView scoreEductionText;
    private TextView postageText;
    private TextView postageEductionText;
    private EditText remarkEdit;
    private LinearLayout addLayout;
    private LinearLayout moneyEductionLayout;
    private LinearLayout scoreEductionLayout;
    private LinearLayout postageEductionLayout;

    private RecyclerView mainRecycler;
    private LinearLayoutManager mainLayoutManager;
    private BagApplyAdapter mainAdapter;

    private Gson gson;
    private GsonBag bagInfo;
    private DollInfo dollInfo;
    /**
     * Items to ship: index 0 is always the item passed in, followed by the extras confirmed in the
     * dialog, in selectableDolls order.
     */
    private List<DollInfo> selectedDolls;

    private UserInfo userInfo;

    /**
     * Coins the request will cost, written only by refreshPostage and read by the send check
     * before the request is offered.
     */
    private int postagePrice;

    private MaterialDialog dialog;
    private View dialogView;

    private ImageView confirmButton;
    private ImageView cancelButton;

    private RecyclerView dialogRecycler;
    private LinearLayoutManager dialogLayoutManager;
    private BagApplyDialogAdapter dialogAdapter;

    /**
     * Other bag items offered in the dialog; their check flags hold the dialog's pending choice
     * until confirm copies the checked ones into selectedDolls.
     */
    private List<DollInfo> selectableDolls;
    /**
     * Recounted from the check flags on every click that tries to check an item, so it never
     * carries a stale total between clicks.
     */
    private int checkedCount;

    private String remark;
    /**
     * Built on send and read later by load type 5, so it must be set before that load runs.
     */
    private StringBuffer dollIds;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine_bag_dispatch_apply;
    }

    @Override
    public void onPreLoad(int loadType) {
    }

    @Override
    public void onRefresh(int broadcastType, Bundle bundle) {
        switch (broadcastType) {
            // Broadcast 202 means assets may have changed, so the balances are redrawn. Postage is
            // recalculated too, since it depends on tickets and points.
            case 202:
                refreshUserAssets();
                refreshPostage();
                break;

            case 404:
                exitActivity();
                break;
        }
    }

    @Override
    public void init(Bundle bundle) {
        gson = new Gson();
        // Both bundle keys are needed; the loop below dereferences the decoded bag and item.
        bagInfo = gson.fromJson(bundle.getString("bag_info"), GsonBag.class);
        dollInfo = gson.fromJson(bundle.getString("doll_info"), DollInfo.class);

        selectedDolls = new ArrayList<>();
        selectedDolls.add(dollInfo);

        selectableDolls = new ArrayList<>();
        // Items are matched by id, so any bag entry sharing the chosen item's id is kept out of
        // the dialog.
        for (DollInfo info : bagInfo.getInfoList()) {
            if (!dollInfo.getDollId().equals(info.getDollId())) {
                selectableDolls.add(info);
            }
        }
    }

    @Override
    public void setupView(LayoutInflater inflater) {
        nameText.setText(dollInfo.getContactName());
        phoneText.setText(dollInfo.getContactPhone());
        addressText.setText(dollInfo.getContactAddress());

        moneyEductionText.setText(String.valueOf(dollInfo.getExpressMoney()));
        scoreEductionText.setText(String.valueOf(dollInfo.getExpressScoreEduction()));

        // This postage text is provisional; refreshPostage below overwrites it with the computed
        // price or the free-shipping note.
        postageText.setText(String.valueOf(dollInfo.getExpressMoney()));
        postageEductionText.setText(String.valueOf(dollInfo.getExpressScoreEduction()));

        mainLayoutManager = new LinearLayoutManager(getActivity());
        mainLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mainRecycler.setLayoutManager(mainLayoutManager);
        mainAdapter = new BagApplyAdapter(inflater);
        mainRecycler.setAdapter(mainAdapter);

        // At this point the list holds only the chosen item.
        mainAdapter.setItems(selectedDolls);

        refreshUserAssets();
        refreshPostage();
        // setupDialog assigns confirmButton, cancelButton and dialogAdapter, which bindViews and
        // onItemClick rely on.
        setupDialog(inflater);
    }

    @Override
    public void initViews(View view) {
        sendButton = (ImageView) view.findViewById(R.id.image_send);

        nameText = (TextView) view.findViewById(R.id.text_name);
        phoneText = (TextView) view.findViewById(R.id.text_phone);
        addressText = (TextView) view.findViewById(R.id.text_address);
        couponText = (TextView) view.findViewById(R.id.text_coupon);
        moneyText = (TextView) view.findViewById(R.id.text_money);
        moneyEductionText = (TextView) view.findViewById(R.id.text_moneyEduction);
        scoreText = (TextView) view.findViewById(R.id.text_score);
        scoreEductionText = (TextView) view.findViewById(R.id.text_scoreEduction);
        postageText = (TextView) view.findViewById(R.id.text_postage);
        postageEductionText = (TextView) view.findViewById(R.id.text_postageEduction);
        remarkEdit = (EditText) view.findViewById(R.id.edit_remark);

        addLayout = (LinearLayout) view.findViewById(R.id.linear_add);
        moneyEductionLayout = (LinearLayout) view.findViewById(R.id.linear_moneyEduction);
        scoreEductionLayout = (LinearLayout) view.findViewById(R.id.linear_scoreEduction);
        postageEductionLayout = (LinearLayout) view.findViewById(R.id.linear_postageEduction);

        mainRecycler = (RecyclerView) view.findViewById(R.id.recycler_main);
    }

    @Override
    public void bindViews() {
        addLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // These buttons belong to the dialog view, so they exist only after setupView has run
        // setupDialog; bindViews must come after it.
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onLoadBackground(int loadType) {
        if (loadType == 5) {
            // Load type 5 is started only from the send confirmation, using the dollIds and remark
            // captured when send was tapped.
            AccountApi.applyExpress(dollIds.toString(), remark, new ResponseCallback() {
                @Override
                public void onResponse(BaseInfo baseInfo) {
                    DialogUtils.dismiss();
                    if (baseInfo.getCode() == 0) {
                        // The reply's data carries the user's new balances; only ticket, money and
                        // score are copied onto the shared current user before it is saved.
                        userInfo = gson.fromJson(baseInfo.getData(), UserInfo.class);

                        AppConfig.currentUser.setUserTicket(userInfo.getUserTicket());
                        AppConfig.currentUser.setUserMoney(userInfo.getUserMoney());
                        AppConfig.currentUser.setUserScore(userInfo.getUserScore());

                        UserDao.updateUser(AppConfig.currentUser);

                        // The user and bag broadcasts make listening screens reload the
                        // changed user data and bag.
                        RefreshBroadcaster.notifyUserChanged();

                        RefreshBroadcaster.notifyBagChanged();
                    } else {
                        // On a non-zero code, only the server's message is shown; nothing local
                        // changes.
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
    public void onItemClick(int position) {
        // Rules run in order: same express type as the chosen item, then dispatchable status, then
        // the count limit. Any failure returns before the flag is touched.
        if (dollInfo.getExpressType() != selectableDolls.get(position).getExpressType()) {
            DialogUtils.showToast(getActivity(), "发货地不同, 不能合并发货!");
            return;
        }

        if (DollInfo.STATUS_DISPATCH != selectableDolls.get(position).getStatus()) {
            DialogUtils.showToast(getActivity(), "非可配送货品, 不能合并发货!");
            return;
        }

        // The limit applies only when checking; unchecking is always allowed. With 4 extras
        // already checked a fifth is refused, so a shipment holds at most the chosen item plus 4.
        if (!selectableDolls.get(position).isCheck()) {
            checkedCount = 0;
            for (DollInfo info : selectableDolls) {
                if (info.isCheck()) {
                    checkedCount++;
                }
            }

            if (checkedCount >= 4) {
                DialogUtils.showToast(getActivity(), "最多只能添加4个货品!");
                return;
            }
        }

        selectableDolls.get(position).setCheck(!selectableDolls.get(position).isCheck());
        // The whole list is pushed again along with the chosen item, so the row shows its new
        // flag.
        dialogAdapter.setItems(dollInfo, selectableDolls);
    }

    @Override
    public void onItemLongClick(int position) {
    }

    @Override
    public void onViewDestroyed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_add:
                AppConfig.hideSoftInput(remarkEdit);
                // The chosen item was left out in init, so an empty list means the bag had nothing
                // else to merge.
                if (selectableDolls.isEmpty()) {
                    DialogUtils.showToast(getActivity(), "您只有一个货品可申请配送!");
                } else {
                    // Flags are reset to match selectedDolls, which discards toggles left behind
                    // by a cancelled dialog. Each selectable item is compared with every selected
                    // one.
                    for (int i = 0; i < selectableDolls.size(); i++) {
                        selectableDolls.get(i).setCheck(false);

                        for (DollInfo d : selectedDolls) {
                            if (selectableDolls.get(i).getDollId().equals(d.getDollId())) {
                                selectableDolls.get(i).setCheck(true);
                            }
                        }
                    }

                    dialogAdapter.setItems(dollInfo, selectableDolls);
                    dialog.show(false);
                }
                break;

            case R.id.image_send:
                AppConfig.hideSoftInput(remarkEdit);

                remark = remarkEdit.getText().toString();

                // Doll ids are sent joined by "|"
                dollIds = new StringBuffer();
                for (DollInfo info : selectedDolls) {
                    if (!TextUtils.isEmpty(dollIds.toString())) {
                        dollIds.append("|");
                    }
                    dollIds.append(info.getDollId());
                }

                // Postage is compared with the cached money. When it is short, the dialog's action
                // broadcasts notifyJumpClose with 2 instead of sending.
                if (AppConfig.currentUser.getUserMoney() < postagePrice) {
                    DialogUtils.showMessageDialog(getActivity(), "您的霸币不足以支付邮费, 是否前去充值", new OnItemSelectListener() {
                        @Override
                        public void onSelect(int position) {
                            RefreshBroadcaster.notifyJumpClose(2);
                        }
                    });
                } else {
                    DialogUtils.showMessageDialog(getActivity(), "是否确认申请配送?", new OnItemSelectListener() {
                        @Override
                        public void onSelect(int position) {
                            loadDataSilently(5);
                        }
                    });
                }
                break;

            case R.id.image_confirm:
                // A new list replaces the old one, so the adapter gets a fresh list with the
                // chosen item first.
                selectedDolls = new ArrayList<>();

                selectedDolls.add(dollInfo);
                for (DollInfo info : selectableDolls) {
                    if (info.isCheck()) {
                        selectedDolls.add(info);
                    }
                }

                mainAdapter.setItems(selectedDolls);

                // Postage must be redrawn because the size of selectedDolls decides free shipping.
                refreshUserAssets();
                refreshPostage();
                dialog.dismiss();
                break;

            // Cancel leaves the flags as toggled; the next open of the dialog resets them from
            // selectedDolls.
            case R.id.image_cancel:
                dialog.dismiss();
                break;
        }
    }

    private void refreshUserAssets() {
        // Without a current user the balance texts keep whatever they showed before.
        if (AppConfig.currentUser != null) {
            couponText.setText(String.valueOf(AppConfig.currentUser.getUserTicket()));
            moneyText.setText(String.valueOf(AppConfig.currentUser.getUserMoney()));
            scoreText.setText(String.valueOf(AppConfig.currentUser.getUserScore()));
        }
    }

    // Two or more items ship free; otherwise a coupon covers postage, then points reduce it.
    private void refreshPostage() {
        // For example, the chosen item plus one extra gives size 2, so postage is 0 and every
        // deduction row is hidden.
        if (selectedDolls.size() > 1) {
            postagePrice = 0;
            moneyEductionLayout.setVisibility(View.GONE);
            scoreEductionLayout.setVisibility(View.GONE);
            postageEductionLayout.setVisibility(View.GONE);
            postageText.setText("两件及以上免运费");
        } else if (AppConfig.currentUser.getUserTicket() > 0) {
            postagePrice = 0;
            moneyEductionLayout.setVisibility(View.VISIBLE);
            scoreEductionLayout.setVisibility(View.GONE);
            postageEductionLayout.setVisibility(View.GONE);
            postageText.setText(postagePrice + "霸币");
        } else if (AppConfig.currentUser.getUserScore() >= dollInfo.getExpressScoreEduction()) {
            postagePrice = dollInfo.getExpressMoney() - dollInfo.getExpressScoreEduction();
            moneyEductionLayout.setVisibility(View.GONE);
            scoreEductionLayout.setVisibility(View.VISIBLE);
            postageEductionLayout.setVisibility(View.VISIBLE);
            postageText.setText(postagePrice + "霸币");
        } else {
            // Single item, no ticket and too few points: the full expressMoney is charged, e.g. 10
            // coins with no deduction rows shown.
            postagePrice = dollInfo.getExpressMoney();
            moneyEductionLayout.setVisibility(View.GONE);
            scoreEductionLayout.setVisibility(View.GONE);
            postageEductionLayout.setVisibility(View.GONE);
            postageText.setText(postagePrice + "霸币");
        }
    }

    private void setupDialog(LayoutInflater inflater) {
        // The view is inflated without a parent because the dialog becomes its container below.
        dialogView = inflater.inflate(R.layout.dialog_bag_apply, null, false);

        confirmButton = (ImageView) dialogView.findViewById(R.id.image_confirm);
        cancelButton = (ImageView) dialogView.findViewById(R.id.image_cancel);
        dialogRecycler = (RecyclerView) dialogView.findViewById(R.id.recycler_dialog);

        dialogLayoutManager = new LinearLayoutManager(getActivity());
        dialogLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        dialogRecycler.setLayoutManager(dialogLayoutManager);
        dialogAdapter = new BagApplyDialogAdapter(inflater);
        dialogRecycler.setAdapter(dialogAdapter);
        // Row clicks in the dialog are routed to onItemClick, which enforces the merge rules.
        dialogAdapter.setListener(DispatchApplyFragment.this);

        dialog = new MaterialDialog(getActivity());
        // The back key closes the dialog but a touch outside does not. Either way, selections are
        // applied only through confirm.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setBackgroundResource(android.R.color.transparent);
        dialog.setContentView(dialogView);
    }
}
